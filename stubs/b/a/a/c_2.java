package b.a.a;

import de.greenrobot.event.EventBus;

/**
 * Stand-in for the event bus class under its short library name: it hands every call on to
 * greenrobot EventBus's default bus.
 */
public final class c_2 {
    private static final c_2 INSTANCE = new c_2();

    public static c_2 a() {
        return INSTANCE;
    }

    public void a(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public boolean b(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public void c(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /** Posts an event to the registered subscribers. */
    public void d(Object event) {
        EventBus.getDefault().post(event);
    }
}
