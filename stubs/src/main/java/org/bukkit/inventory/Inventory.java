package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

// Stand-in for the server API's inventory: a titled row of slots.
public class Inventory {
	private final InventoryType type;
	private final String title;
	private final ItemStack[] items;
	
	public Inventory(InventoryType type, int size, String title){
		this.type = type;
		this.title = title;
		this.items = new ItemStack[size];
	}
	
	public InventoryType getType(){
		return type;
	}
	
	public ItemStack[] getContents(){
		return items.clone();
	}
	
	// A shorter array empties the slots past its end
	public void setContents(ItemStack[] contents){
		for(int i = 0; i < items.length; i++){
			items[i] = i < contents.length ? contents[i] : null;
		}
	}
	
	public void setItem(int slot, ItemStack item){
		items[slot] = item;
	}
	
	// The title and each filled slot as slot=typeId:durability:amount
	public String toString(){
		StringBuilder s = new StringBuilder(title + ":");
		for(int i = 0; i < items.length; i++){
			if(items[i] != null){
				s.append(" " + i + "=" + items[i]);
			}
		}
		return s.toString();
	}
}
