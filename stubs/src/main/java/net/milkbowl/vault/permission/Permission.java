package net.milkbowl.vault.permission;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

// Stand-in for Vault's permission service: an online player's own permissions answer; an offline player holds none.
public class Permission {
	public boolean has(String world, String player, String node){
		Player p = Bukkit.getPlayer(player);
		return p != null && p.hasPermission(node);
	}
	
	public boolean has(World world, String player, String node){
		return has(world.getName(), player, node);
	}
}
