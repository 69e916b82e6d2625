package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

// Stand-in for the server API's online player.
public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private final World world;
	private final Set<String> permissions = new HashSet<String>();
	private boolean op;
	private ItemStack itemInHand = new ItemStack(Material.AIR.getId(), 0, (short) 0);
	private Inventory openInventory;
	
	public Player(Server server, String name, World world){
		this.server = server;
		this.name = name;
		this.world = world;
	}
	
	public String getName(){
		return name;
	}
	
	public World getWorld(){
		return world;
	}
	
	public boolean isOp(){
		return op;
	}
	
	public void setOp(boolean op){
		this.op = op;
	}
	
	// Nodes match without regard to case, and an operator holds every node
	public boolean hasPermission(String node){
		return op || permissions.contains(node.toLowerCase());
	}
	
	public void addPermission(String node){
		permissions.add(node.toLowerCase());
	}
	
	public ItemStack getItemInHand(){
		return itemInHand;
	}
	
	public void setItemInHand(ItemStack item){
		itemInHand = item;
	}
	
	public Inventory getOpenInventory(){
		return openInventory;
	}
	
	// Closes the inventory already open, then opens this one once the open event has run
	public void openInventory(Inventory inventory){
		closeInventory();
		openInventory = inventory;
		server.getPluginManager().callEvent(new InventoryOpenEvent(this, inventory));
		server.print(name + " opens " + inventory);
	}
	
	// The player closes the open inventory, if any, firing its close event
	public void closeInventory(){
		if(openInventory != null){
			server.getPluginManager().callEvent(new InventoryCloseEvent(this, openInventory));
			server.print(name + " closes " + openInventory);
			openInventory = null;
		}
	}
	
	public void sendMessage(String message){
		server.print(name + ": " + message);
	}
}
