// Stand-in for Ably (io.ably:ably-java) Message: one published message.
package io.ably.lib.types;

public class Message {
    public String name;
    public Object data;
    /** Milliseconds since the epoch at which the hub accepted it. */
    public long timestamp;
    /** The connection that published it. */
    public String connectionId;

    @Override
    public String toString() {
        return "{Message name=" + name + " data=" + data + " timestamp=" + timestamp + " connectionId=" + connectionId + "}";
    }
}
