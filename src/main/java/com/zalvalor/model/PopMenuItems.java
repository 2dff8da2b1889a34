/*
 * Wraps one menu entry name in a public, mutable field.
 */
package com.zalvalor.model;

public class PopMenuItems {
    public String name;

    public PopMenuItems(String name) {
        this.name = name;
    }
}
