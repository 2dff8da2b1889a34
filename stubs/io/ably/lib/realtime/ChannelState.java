// Stand-in for Ably (io.ably:ably-java) ChannelState: the states a channel passes through here.
package io.ably.lib.realtime;

public enum ChannelState {
    initialized,
    attached
}
