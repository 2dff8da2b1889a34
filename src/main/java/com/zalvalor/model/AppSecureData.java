/*
 * Holds a single string, appData, behind a plain getter and setter.
 */
package com.zalvalor.model;

public class AppSecureData {
    private String appData;

    public String getAppData() {
        return appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }
}
