/*
 * Holds one error reported by an API call as three strings (an exception key, its data and an id),
 * each set by the constructor and read or replaced through plain getters and setters.
 */
package com.zalvalor.trackn;

public class ApiErrorModel {
    public ApiErrorModel(String exceptionKey, String data, String id){
        setExceptionKey(exceptionKey);
        setData(data);
        setId(id);
    }

    private String exceptionKey;

    public String getExceptionKey() {
        return exceptionKey;
    }

    public void setExceptionKey(String exceptionKey) {
        this.exceptionKey = exceptionKey;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
