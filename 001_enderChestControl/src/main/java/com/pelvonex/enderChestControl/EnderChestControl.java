/*
 * Keeps each player's ender chest contents in a YAML file keyed by player name, as one dash-joined
 * string of typeId:durability:amount entries. Opening a real ender chest loads that string into
 * the inventory, and closing it writes the string back. Right-clicking an ender chest block
 * records the clicker's name against the block's coordinates in a second YAML file. Holding an eye
 * of ender, or running the command with a name, instead opens a separate inventory built from that
 * player's stored string. viewingChest ties each such inventory to its owner so closing it saves
 * the edits under the owner's name; Vault supplies the permission checks and the optional charges.
 */
package com.pelvonex.enderChestControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class EnderChestControl extends JavaPlugin implements Listener
{
	/**
	 * Viewer to the owner name whose stored contents they have open; an entry is added when the
	 * copy opens and removed on close after writing back.
	 */
	public Map<Player, String> viewingChest = new HashMap<Player, String>();
	/**
	 * Players who ran denyview; their next ender chest right-click marks that block unviewable and
	 * takes them out of this list.
	 */
	public List<Player> viewPlayers = new ArrayList<Player>();
	public Permission perms;
	public Economy econ;
	
	/**
	 * Slot count for the viewing inventories, matching a standard ender chest.
	 */
	public static final int SIZE = 27;
	
	public YamlConfiguration players;
	public YamlConfiguration chests;
	
	public void onEnable()
	{
		if(!getDataFolder().exists())
			getDataFolder().mkdir();
		
		File conf = new File(getDataFolder(), ".players.yml");
		File chest = new File(getDataFolder(), ".chests.yml");
		
		// Both files are created when either is missing; createNewFile leaves an existing file as
		// it is.
		if(!conf.exists() || !chest.exists())
		{
			try
			{
				conf.createNewFile();
				chest.createNewFile();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		players = YamlConfiguration.loadConfiguration(conf);
		chests = YamlConfiguration.loadConfiguration(chest);
                
                // The keys read later are "use economy", "cost" and "view cost".
                getConfig().options().copyDefaults(true);
                saveConfig();
		
		setupPerms();
		setupEconomy();
		
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	private boolean setupPerms()
	{
        // onEnable ignores the result; perms is used for the world-scoped checks in
        // onPlayerInteract.
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        perms = rsp.getProvider();
        if (perms != null)
            return true;
        else
            return false;
    }
	
	public boolean setupEconomy()
	{
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		// With no economy provider econ stays null; it is read only while "use economy" is on
		econ = rsp == null ? null : rsp.getProvider();
		
		if(econ != null)
		{
			return true;
		}
		else
			return false;
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e)
	{
		// Only right-clicks on ender chest blocks are handled.
		if(e.getAction().equals(Action.RIGHT_CLICK_BLOCK))
		{
			Block b = e.getClickedBlock();
			
			if(b.getType().equals(Material.ENDER_CHEST))
			{
				Player p = e.getPlayer();
				
				// A pending denyview comes before the permission and payment checks, and the event
				// is cancelled so the chest does not open.
				if(viewPlayers.contains(p))
				{
					chests.set(getConftext(b), "unviewable");
					
					try
					{
						chests.save(new File(getDataFolder(), ".chests.yml"));
					}
					catch(IOException e1)
					{
						e1.printStackTrace();
					}
					
					p.sendMessage("§a[EnderChestControl] Set chest to deny view.");
					viewPlayers.remove(p);
					
					e.setCancelled(true);
					return;
				}
				
				// Checked against the player's current world by name; ops pass regardless.
				if(!perms.has(p.getWorld().getName(), p.getName(), "enderchestcontrol.use") && !p.isOp())
				{
					e.setCancelled(true);
					p.sendMessage("§c[EnderChestControl] You don't have permission to use enderchests in this world.");
					
					return;
				}
				
				if(getConfig().getBoolean("use economy") && !p.hasPermission("enderchestcontrol.ignorepay"))
		    	{
		    		double toSubtract = getConfig().getDouble("cost");
		    	
		    		double mon = econ.getBalance(p.getName());
		    		
		    		// With balance 10 and cost 10 the result is 0 and the player pays; with
		    		// balance 5 the result is -5 and the open is refused.
		    		if(mon - toSubtract < 0)
		    		{
		    			e.setCancelled(true);
		    			p.sendMessage("§c[EnderChestControl] You don't have enough money to use an enderchest");
		    			
		    			return;
		    		}
		    		
					econ.withdrawPlayer(p.getName(), toSubtract);
					p.sendMessage("§e[EnderChestControl] " + toSubtract + " was withdrawn from your money for using an enderchest.");
		    	}
				
				// Eye of ender means viewing another's chest; cancelling keeps the clicker's own
				// chest from opening. A paying viewer is charged both "cost" above and "view cost"
				// below.
				if(p.getItemInHand().getType().equals(Material.EYE_OF_ENDER))
				{
					e.setCancelled(true);
					
					// Same key that getConftext builds.
					String player = chests.getString("c" + b.getLocation().getX() + "_" + b.getLocation().getY() + "_" + b.getLocation().getZ());
					
					if(!perms.has(p.getWorld(), p.getName(), "enderchestcontrol.view") && !p.isOp())
					{
						p.sendMessage("§c[EnderChestControl] You don't have permission to view other's enderchests.");
						return;
					}
					
					if(player == null)
					{
						p.sendMessage("§c[EnderChestControl] No one has viewed this before.");
						return;
					}
					
					if(player.equalsIgnoreCase("unviewable"))
					{
						p.sendMessage("§c[EnderChestControl] Sorry, you can't view this enderchests.");
						return;
					}
					
					if(getConfig().getBoolean("use economy") && !p.hasPermission("enderchestcontrol.ignorepay"))
			    	{
			    		double toSubtract = getConfig().getDouble("view cost");
			    	
			    		double mon = econ.getBalance(p.getName());
			    		
			    		if(mon - toSubtract < 0)
			    		{
			    			e.setCancelled(true);
			    			p.sendMessage("§c[EnderChestControl] You don't have enough money to use an enderchest");
			    			
			    			return;
			    		}
			    		
						econ.withdrawPlayer(p.getName(), toSubtract);
						p.sendMessage("§e[EnderChestControl] " + toSubtract + " was withdrawn from your money for using an enderchest.");
			    	}
					
					// Titled with the owner's name; the viewingChest entry lets onInventoryClose
					// save edits back under that name.
					Inventory i = getServer().createInventory(null, SIZE, player);
					i.setContents(getContents(getInvString(player)));
					
					p.openInventory(i);
					
					p.sendMessage("§c[EnderChestControl] Viewing " + player + "'s enderchest.");
					
					viewingChest.put(p, player);
					return;
				}
				
				// Normal open: the clicker is recorded as this block's last user. A chest marked
				// unviewable still opens, but its record is kept unchanged.
				String player = chests.getString(getConftext(b));
				
				if(player != null)
				{
					if(player.equalsIgnoreCase("unviewable"))
					{
							return;
					}
				}
				
				
				chests.set(getConftext(b), p.getName());
				
				try
				{
					chests.save(new File(getDataFolder(), ".chests.yml"));
				}
				catch(IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * getX returns a double, so a block at 10, 64, -3 gives the key "c10.0_64.0_-3.0".
	 */
	public String getConftext(Block b)
	{
		return "c" + b.getLocation().getX() + "_" + b.getLocation().getY() + "_" + b.getLocation().getZ();
	}
	
	@EventHandler
	public void onInventoryOpen(InventoryOpenEvent e)
	{
		// Stored contents replace the inventory's when the player has an entry.
		if(e.getInventory().getType().equals(InventoryType.ENDER_CHEST))
		{
			if(playerOnConfig(e.getPlayer().getName()))
				e.getInventory().setContents(getContents(getInvString(e.getPlayer().getName())));
		}
	}
	
	@EventHandler
	public void onInventoryClose(InventoryCloseEvent e)
	{
		if(e.getInventory().getType().equals(InventoryType.ENDER_CHEST))
		{
			String finString = "";
			ItemStack[] itms = e.getInventory().getContents();
			
			// Empty slots are skipped, so slot positions are lost. A separator is added before
			// every item except slot 0, so if slot 0 is empty the string starts with "-"; for
			// example "-1:0:5" later splits into an empty entry and one item at index 1.
			for(int i = 0; i < e.getInventory().getContents().length; i++)
			{
				if(itms[i] != null)
				{
					String par = parseIntoItem(itms[i]);
					if(i == 0)
						finString += par;
					else
						finString += "-" + par;
				}
			}
			
			// Saved under the name of the player who closed it.
			setInvString(e.getPlayer().getName(), finString);
		}
		else
		{
			// Other inventory types are saved only when they are viewing copies tracked in
			// viewingChest.
			if(viewingChest.containsKey(e.getPlayer()))
			{
				String finString = "";
				
				ItemStack[] itms = e.getInventory().getContents();
				
				for(int i = 0; i < e.getInventory().getContents().length; i++)
				{
					if(itms[i] != null)
					{
						String par = parseIntoItem(itms[i]);
						if(i == 0)
							finString += par;
						else
							finString += "-" + par;
					}
				}
				
				setInvString(viewingChest.get(e.getPlayer()), finString);
				
				viewingChest.remove(e.getPlayer());
			}
		}
	}
	
	/**
	 * Null when the player has no entry.
	 */
	public String getInvString(String p)
	{
		return players.getString(p);
	}
	
	/**
	 * Each write saves the whole file at once.
	 */
	public void setInvString(String p, String itm)
	{
		players.set(p, itm);
		
		try
		{
			players.save(new File(getDataFolder(), ".players.yml"));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean playerOnConfig(String p)
	{
		if(getInvString(p) != null)
			return true;
		else
			return false;
	}
	
	public ItemStack[] getContents(String conts)
	{
		// No stored entry gives an empty chest
		if(conts == null)
			return new ItemStack[0];
		
		// An empty string splits into one empty entry, giving a one-slot array holding null.
		String[] splitConts = conts.split("-");
		
		ItemStack[] itms = new ItemStack[splitConts.length];
		
		for(int i = 0; i < splitConts.length; i++)
		{
			// Empty entries come from empty chests or a leading separator
			if(splitConts[i].isEmpty())
				continue;
			itms[i] = parseItem(splitConts[i]);
		}
		
		return itms;
	}
	
	// Serialized as typeId:durability:amount
	public String parseIntoItem(ItemStack i)
	{
		return i.getTypeId() + ":" + i.getDurability() + ":" + i.getAmount();
	}
	
	public ItemStack parseItem(String item)
	{
		// Fields come in the order id, durability, amount, while the constructor takes type,
		// amount, durability; "1:0:5" gives type 1, amount 5, durability 0. A malformed entry
		// throws.
		String[] splitItem = item.split(":");
		
		return new ItemStack(parse(splitItem[0]), parse(splitItem[2]), Short.parseShort(splitItem[1]));
	}
	
	public int parse(String toParse)
	{
		return Integer.parseInt(toParse);
	}
	
	public boolean onCommand(CommandSender sender, Command command, String lable, String[] args)
	{
		if(command.getName().equalsIgnoreCase("enderchest"))
		{
			if(!(sender instanceof Player))
			{
				sender.sendMessage("§c[EnderChestControl] §cYou must be ingame to acess this command.");
				return true;
			}
			
			Player p = (Player)sender;
			
			if(args.length < 1)
			{
				p.sendMessage("§c[EnderChestControl] §c/enderchest <player> OR /enderchest denyview");
				return true;
			}
			
			// denyview only arms the next right-click; the marking happens in onPlayerInteract.
			if(args[0].equalsIgnoreCase("denyview"))
			{
				if(!p.hasPermission("enderchestcontrol.denyview"))
				{
					p.sendMessage("§c[EnderChestControl] §cYou don't have permission to do this.");
					return true;
				}
				else
				{
					viewPlayers.add(p);
					p.sendMessage("§9[EnderChestControl] Right click an enderchest to deny view it.");
					
					return true;
				}
			}
			
			if(!p.hasPermission("EnderChestControl.adminview"))
			{
				p.sendMessage("§c[EnderChestControl] §cYou don't have permission to do this.");
				return true;
			}
			
			String player = args[0];
			
			// An online match replaces the typed name with the exact one; when no player matches,
			// getPlayer returns null and the caught exception leaves the typed name.
			try
			{
				Player onlinePlayer = Bukkit.getPlayer(player);
				player = onlinePlayer.getName();
			}
			catch(NullPointerException e)
			{
				
			}
			
			// Only names with a stored entry can be opened.
			if(!playerOnConfig(player))
			{
				p.sendMessage("§c[EnderChestControl] " + player + " does not exist, or doesn't have anything in his enderchest.");
				return true;
			}
			
			Inventory i = getServer().createInventory(null, SIZE, player);
			i.setContents(getContents(getInvString(player)));
			
			p.openInventory(i);
			
			p.sendMessage("§c[EnderChestControl] Viewing " + player + "'s enderchest.");
			
			viewingChest.put(p, player);
			
			return true;
		}
		
		return false;
	}
}
