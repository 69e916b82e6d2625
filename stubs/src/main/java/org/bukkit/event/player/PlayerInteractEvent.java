package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

// Stand-in for the server API's event of a player clicking a block.
public class PlayerInteractEvent extends Event {
	private final Action action;
	private final Block block;
	
	public PlayerInteractEvent(Player player, Action action, Block block){
		super(player);
		this.action = action;
		this.block = block;
	}
	
	public Action getAction(){
		return action;
	}
	
	public Block getClickedBlock(){
		return block;
	}
}
