/*
 * A plain holder for one popup row: setters fill it and getters read it back, and every string
 * starts as "" so a field that is never set reads as empty rather than null.
 */
package com.zalvalor.model;

/**
 * A row of the push-notification popup. imageLogo is a drawable resource id.
 */
public class PushNotification {
    /**
     * receivingDateTime is kept as the text it was given; nothing here parses it.
     */
    private String id = "", message = "", type = "", receivingDateTime = "";
    /**
     * Stays 0 until setImageLogo is called.
     */
    private int imageLogo;

    public void setId(String id) {
        this.id = id;
    }

    public int getImageLogo() {
        return imageLogo;
    }

    public void setImageLogo(int imageLogo) {
        this.imageLogo = imageLogo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReceivingDateTime() {
        return receivingDateTime;
    }

    public void setReceivingDateTime(String receivingDateTime) {
        this.receivingDateTime = receivingDateTime;
    }
}
