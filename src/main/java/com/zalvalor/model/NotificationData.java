package com.zalvalor.model;

/**
 * One stored server notification in the notification list: its text and when it came.
 */
public class NotificationData {
    private final String notifyTitle, date;

    public NotificationData(String notifyTitle, String date) {
        this.notifyTitle = notifyTitle;
        this.date = date;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public String getDate() {
        return date;
    }
}
