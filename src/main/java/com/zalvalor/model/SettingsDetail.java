package com.zalvalor.model;

/**
 * Fields are package-private, so classes in com.zalvalor.model can read and write them without the
 * accessors. response starts true, detailVisible starts false, and the strings start as "".
 */
public class SettingsDetail {
    String name = "";
    boolean response = true;
    boolean detailVisible = false;
    String buttonText = "";
    String detailString = "";
    String title = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public boolean isDetailVisible() {
        return detailVisible;
    }

    public void setDetailVisible(boolean detailVisible) {
        this.detailVisible = detailVisible;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getDetailString() {
        return detailString;
    }

    public void setDetailString(String detailString) {
        this.detailString = detailString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
