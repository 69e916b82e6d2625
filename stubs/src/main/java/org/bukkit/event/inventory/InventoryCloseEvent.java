package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

// Stand-in for the server API's event of a player closing an inventory.
public class InventoryCloseEvent extends InventoryEvent {
	public InventoryCloseEvent(Player player, Inventory inventory){
		super(player, inventory);
	}
}
