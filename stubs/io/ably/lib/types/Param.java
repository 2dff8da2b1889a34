// Stand-in for Ably (io.ably:ably-java) Param: a key and value for a query such as history.
package io.ably.lib.types;

public class Param {
    public final String key;
    public final String value;

    public Param(String key, Object value) {
        this.key = key;
        this.value = String.valueOf(value);
    }
}
