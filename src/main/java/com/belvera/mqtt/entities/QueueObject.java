package com.belvera.mqtt.entities;

/**
 * A message waiting in MQTTEngine's send queue until the first connection, with the topics to
 * publish it on.
 */
public class QueueObject {

    private Object msg;
    private String[] topics;

    public QueueObject(Object msg, String[] topics) {
        this.msg = msg;
        // The array is kept as passed, not copied, so the caller must not reuse it for another
        // message.
        this.topics = topics;
    }

    public Object getMsg() {
        return msg;
    }

    public String[] getTopics() {
        return topics;
    }
}
