/*
 * Mutable settings bean: fields are filled through setters after the no-argument constructor and
 * returned unchanged by getters, without validation.
 */
package com.belvera.mqtt;

/**
 * Broker address, client id, optional credentials and the topic filters to subscribe to.
 * A null username or password means no authentication.
 */
public class MQTTConfig {

    private String brokerAddress;
    /**
     * Stays 0 until setBrokerPort is called; any int is accepted.
     */
    private int brokerPort;
    private String id;
    private String username;
    private String password;
    /**
     * Starts empty, so filters that were never set read as zero filters rather than null;
     * setTopicFilter stores the caller's array itself, so later changes to that array show through
     * the getter.
     */
    private String[] topicFilter = new String[]{};

    public MQTTConfig() {
    }

    public String getBrokerAddress() {
        return brokerAddress;
    }

    public void setBrokerAddress(String brokerAddress) {
        this.brokerAddress = brokerAddress;
    }

    public int getBrokerPort() {
        return brokerPort;
    }

    public void setBrokerPort(int brokerPort) {
        this.brokerPort = brokerPort;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String[] getTopicFilter() {
        return topicFilter;
    }

    public void setTopicFilter(String[] topicFilter) {
        this.topicFilter = topicFilter;
    }

}
