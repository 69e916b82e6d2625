package org.bukkit.event.inventory;

// Stand-in for the server API's kinds of inventory.
public enum InventoryType {
	ENDER_CHEST, CHEST
}
