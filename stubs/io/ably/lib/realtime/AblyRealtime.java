// Stand-in for Ably (io.ably:ably-java) AblyRealtime: a client of the in-process channel hub (see Channel), since the Ably service can't be reached.
package io.ably.lib.realtime;

import io.ably.lib.types.AblyException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AblyRealtime {
    private static final AtomicInteger CONNECTIONS = new AtomicInteger();

    public final Channels channels = new Channels();
    /** Stamped on every message this client publishes. */
    final String connectionId;

    public AblyRealtime(String key) throws AblyException {
        if (key == null || key.isEmpty()) {
            throw new AblyException("No authentication information provided");
        }
        connectionId = "connection-" + CONNECTIONS.incrementAndGet();
    }

    public final class Channels {
        private final Map<String, Channel> byName = new HashMap<>();

        /** This client's channel of that name, made on first use. */
        public synchronized Channel get(String name) {
            Channel channel = byName.get(name);
            if (channel == null) {
                channel = new Channel(AblyRealtime.this, name);
                byName.put(name, channel);
            }
            return channel;
        }
    }
}
