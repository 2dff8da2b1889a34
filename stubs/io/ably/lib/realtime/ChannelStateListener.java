// Stand-in for Ably (io.ably:ably-java) ChannelStateListener: told when a channel changes state.
package io.ably.lib.realtime;

public interface ChannelStateListener {
    void onChannelStateChanged(ChannelStateChange stateChange);

    class ChannelStateChange {
        public final ChannelState previous;
        public final ChannelState current;

        ChannelStateChange(ChannelState previous, ChannelState current) {
            this.previous = previous;
            this.current = current;
        }
    }
}
