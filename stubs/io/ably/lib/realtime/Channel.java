// Stand-in for Ably (io.ably:ably-java) Channel: a channel of an in-process hub shared by every AblyRealtime in this JVM; publish records the message and hands it, on the publisher's thread, to the subscribers of every attached channel of that name.
package io.ably.lib.realtime;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.Message;
import io.ably.lib.types.PaginatedResult;
import io.ably.lib.types.Param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel {
    /** Channel name, then everything published on it and every client channel of that name. */
    private static final Map<String, Shared> HUB = new HashMap<>();

    private static final class Shared {
        final List<Message> messages = new ArrayList<>();
        final List<Channel> members = new ArrayList<>();
    }

    public final String name;
    public volatile ChannelState state = ChannelState.initialized;

    private final AblyRealtime client;
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ChannelStateListener> attachedListeners = new CopyOnWriteArrayList<>();
    /** How many messages the channel held when this one attached; history with untilAttach stops there. */
    private int attachSerial;

    Channel(AblyRealtime client, String name) {
        this.client = client;
        this.name = name;
        synchronized (HUB) {
            shared(name).members.add(this);
        }
    }

    private static Shared shared(String name) {
        Shared shared = HUB.get(name);
        if (shared == null) {
            shared = new Shared();
            HUB.put(name, shared);
        }
        return shared;
    }

    public interface MessageListener {
        void onMessage(Message message);
    }

    public void attach() throws AblyException {
        synchronized (this) {
            if (state == ChannelState.attached) {
                return;
            }
            synchronized (HUB) {
                attachSerial = shared(name).messages.size();
            }
            state = ChannelState.attached;
        }
        ChannelStateListener.ChannelStateChange change =
                new ChannelStateListener.ChannelStateChange(ChannelState.initialized, ChannelState.attached);
        for (ChannelStateListener listener : attachedListeners) {
            listener.onChannelStateChanged(change);
        }
    }

    /** Listens for every message on the channel, attaching it. */
    public void subscribe(MessageListener listener) throws AblyException {
        listeners.add(listener);
        attach();
    }

    public void unsubscribe() {
        listeners.clear();
    }

    /** Calls the listener each time the channel enters the given state; only attached occurs here. */
    public void on(ChannelState state, ChannelStateListener listener) {
        if (state == ChannelState.attached) {
            attachedListeners.add(listener);
        }
    }

    /** Stops calling the listener on state changes. */
    public void off(ChannelStateListener listener) {
        attachedListeners.remove(listener);
    }

    public void publish(String name, Object data) throws AblyException {
        Message message = new Message();
        message.name = name;
        message.data = data;
        message.connectionId = client.connectionId;
        List<Channel> receivers;
        synchronized (HUB) {
            Shared shared = shared(this.name);
            message.timestamp = System.currentTimeMillis();
            shared.messages.add(message);
            receivers = new ArrayList<>(shared.members);
        }
        for (Channel receiver : receivers) {
            if (receiver.state != ChannelState.attached) {
                continue;
            }
            for (MessageListener listener : receiver.listeners) {
                try {
                    listener.onMessage(message);
                } catch (RuntimeException e) {
                    // As Ably does, a failing listener does not stop delivery to the others.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Published messages, newest first, one page of at most 100. Params: start and end (ms, inclusive),
     * untilAttach ("true": only messages from before this channel attached; it must be attached).
     */
    public PaginatedResult<Message> history(Param[] params) throws AblyException {
        long start = 0;
        long end = Long.MAX_VALUE;
        boolean untilAttach = false;
        try {
            for (Param param : params) {
                if (param.key.equals("start")) {
                    start = Long.parseLong(param.value);
                } else if (param.key.equals("end")) {
                    end = Long.parseLong(param.value);
                } else if (param.key.equals("untilAttach")) {
                    untilAttach = Boolean.parseBoolean(param.value);
                }
            }
        } catch (NumberFormatException e) {
            throw new AblyException("Invalid history parameter: " + e.getMessage());
        }
        if (untilAttach && state != ChannelState.attached) {
            throw new AblyException("option untilAttach requires the channel to be attached");
        }
        List<Message> found = new ArrayList<>();
        synchronized (HUB) {
            List<Message> messages = shared(name).messages;
            int last = untilAttach ? attachSerial : messages.size();
            for (int i = last - 1; i >= 0 && found.size() < 100; i--) {
                Message message = messages.get(i);
                if (message.timestamp >= start && message.timestamp <= end) {
                    found.add(message);
                }
            }
        }
        return new PaginatedResult<>(found.toArray(new Message[0]));
    }
}
