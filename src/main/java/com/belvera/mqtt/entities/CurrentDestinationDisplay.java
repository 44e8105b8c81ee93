package com.belvera.mqtt.entities;

/**
 * Text currently shown on the destination display.
 */
public class CurrentDestinationDisplay {

    private String text;

    public CurrentDestinationDisplay(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // A null text prints as the word null, after the leading newline.
        String data = "" +
                "\ntext: " + text + ""
                ;

        return data;
    }

    /**
     * Returns the display text; it is written to JSON as "text".
     */
    public String getName() {
        return text;
    }
}
