package org.bukkit.event;

// Stand-in for the server API's mark of a class that holds event handlers.
public interface Listener {
}
