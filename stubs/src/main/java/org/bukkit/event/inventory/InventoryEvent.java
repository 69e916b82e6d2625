package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

// Stand-in for the server API's event about a player's open inventory.
public class InventoryEvent extends Event {
	private final Inventory inventory;
	
	public InventoryEvent(Player player, Inventory inventory){
		super(player);
		this.inventory = inventory;
	}
	
	public Inventory getInventory(){
		return inventory;
	}
}
