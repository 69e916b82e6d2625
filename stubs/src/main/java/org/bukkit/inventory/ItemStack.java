package org.bukkit.inventory;

import org.bukkit.Material;

// Stand-in for the server API's stack of items, by type id.
public class ItemStack {
	private final int type;
	private final int amount;
	private final short durability;
	
	public ItemStack(int type, int amount, short durability){
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}
	
	public int getTypeId(){
		return type;
	}
	
	public short getDurability(){
		return durability;
	}
	
	public int getAmount(){
		return amount;
	}
	
	// The material of the type id, or null where no material is known for it
	public Material getType(){
		return Material.getMaterial(type);
	}
	
	public String toString(){
		return type + ":" + durability + ":" + amount;
	}
}
