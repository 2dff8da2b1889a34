package com.zalvalor.trackn;

/**
 * Holds one error entry: an exception key, a data value and an id. The constructor sets all three
 * through the setters.
 */
public class ApiErrorModel {
    public ApiErrorModel(String exceptionKey, String data1, String id){
        setExceptionKey(exceptionKey);
        setData1(data1);
        setId(id);
    }

    private String exceptionKey;

    public String getExceptionKey() {
        return exceptionKey;
    }

    public void setExceptionKey(String exceptionKey) {
        this.exceptionKey = exceptionKey;
    }

    private String data1;

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
