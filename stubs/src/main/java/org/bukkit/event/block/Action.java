package org.bukkit.event.block;

// Stand-in for the server API's kind of click.
public enum Action {
	RIGHT_CLICK_BLOCK
}
