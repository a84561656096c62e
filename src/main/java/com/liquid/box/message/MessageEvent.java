package com.liquid.box.message;

/**
 * General bus message. Codes in use: 2 switches HomeActivity to the page whose key is the
 * message; 6 reports that the video player finished a round (the message holds the extra).
 */
public class MessageEvent {
    public int messageCode;
    public String message;

    public MessageEvent(int messageCode, String message) {
        this.messageCode = messageCode;
        this.message = message;
    }
}
