// Stand-in for the Bukkit server API: base of all events.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    public Event() { this(false); }
    public Event(boolean isAsync) { this.async = isAsync; }
    public String getEventName() { return getClass().getSimpleName(); }
    public abstract HandlerList getHandlers();
    /** True for events fired off the main thread. */
    public final boolean isAsynchronous() { return async; }
}
