// Stand-in for Ably (io.ably:ably-java) AblyException: the checked exception the Ably calls declare.
package io.ably.lib.types;

public class AblyException extends Exception {
    public AblyException(String message) {
        super(message);
    }
}
