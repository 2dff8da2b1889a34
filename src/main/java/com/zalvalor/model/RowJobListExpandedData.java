package com.zalvalor.model;

/**
 * One "label : value" row of an expanded job card, e.g. "Job Ref." and its number.
 */
public class RowJobListExpandedData {
    private String name = "", value = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
