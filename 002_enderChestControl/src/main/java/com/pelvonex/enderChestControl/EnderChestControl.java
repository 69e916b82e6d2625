/*
 * Keeps each player's ender chest contents as text in .players.yml and adds ender chest signs,
 * paid access and viewing of other players' chests. Opening a real ender chest loads the stored
 * entry into it, and closing any ender chest or a plugin-made inventory writes the contents back
 * under a player name. Each ender chest block also records in .chests.yml the last player who
 * clicked it, and an eye-of-ender click reads that name to open their stored items. The
 * viewingChest map ties each plugin-made inventory to the name it saves under until it closes, and
 * viewPlayers holds players waiting to mark a chest as unviewable.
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
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class EnderChestControl extends JavaPlugin implements Listener {
	
	/**
	 * Maps a viewer to the player name whose stored entry their open plugin-made inventory is
	 * written back to; onInventoryClose removes the mapping.
	 */
	public Map<Player, String> viewingChest = new HashMap<Player, String>();
	/**
	 * Players who ran /enderchest denyview and have not yet right-clicked an ender chest.
	 */
	public List<Player> viewPlayers = new ArrayList<Player>();
	
	public Permission perms;
	public Economy econ;
	
	/**
	 * Slot count of each inventory this plugin creates, matching an ender chest.
	 */
	public static final int SIZE = 27;
	
	/**
	 * Stored contents per player name, as written by onInventoryClose; chests maps coordinate keys
	 * to the last user's name or "unviewable".
	 */
	public YamlConfiguration players;
	public YamlConfiguration chests;
	
	public void onEnable(){
		try {
            Metrics metrics = new Metrics(this);
            System.out.println(metrics.start());
        } catch (IOException e) {
           e.printStackTrace();
        }
		// The data folder must exist before the two files inside it can be created.
		if(!getDataFolder().exists()){
			getDataFolder().mkdir();
		}
		File conf = new File(getDataFolder(), ".players.yml");
		File chest = new File(getDataFolder(), ".chests.yml");
		// createNewFile leaves an existing file alone, so creating both when only one is missing
		// keeps the other's data.
		if(!conf.exists() || !chest.exists()){
			try {
				conf.createNewFile();
				chest.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		players = YamlConfiguration.loadConfiguration(conf);
		chests = YamlConfiguration.loadConfiguration(chest);
		// copyDefaults(true) followed by saveConfig writes any default values into the saved
		// config, where the cost settings read below live.
		getConfig().options().copyDefaults(true);
		saveConfig();
		setupPerms();
		setupEconomy();
		// Listeners are registered last, after the files and Vault providers they read are loaded.
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	private boolean setupPerms()
    {
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        // This Vault permission provider answers each per-world use and view check below.
        perms = rsp.getProvider();
        return perms != null;
    }
	
	public boolean setupEconomy()
    {
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        // With no economy provider econ stays null; it is read only while "use economy" is on.
        econ = rsp == null ? null : rsp.getProvider();
        return econ != null;
    }
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e){
		if(e.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
			Block b = e.getClickedBlock();
			// Three sign materials are accepted, and the first line must carry the blue colour
			// code that onSignEdit writes.
			if(b.getType().equals(Material.WALL_SIGN)||b.getType().equals(Material.SIGN_POST)||b.getType().equals(Material.SIGN)){
				Sign s = (Sign) b.getState();
				if(s.getLine(0).equalsIgnoreCase("§9[EnderChest]")){
					Player p = e.getPlayer();
					// The sign opens a fresh inventory filled from the clicker's own stored entry,
					// not from any ender chest block.
					Inventory i = getServer().createInventory(null, SIZE, "Ender Chest");
					try{
						// With no stored entry the chest opens empty; a malformed entry throws
						// NumberFormatException and leaves it empty too.
						i.setContents(getContents(getInvString(e.getPlayer().getName())));
					}catch(NumberFormatException e1){
					}
					// Permission is checked per world through Vault, and operators skip the check;
					// on refusal the loaded inventory is never opened.
					if(!perms.has(p.getWorld().getName(), p.getName(), "enderchestcontrol.use")) {
						if(p.isOp() == false){
							e.setCancelled(true);
							p.sendMessage("§c[EnderChestControl] You don't have permission to use enderchests in this world.");
							return;
						}
					}
					if(getConfig().getBoolean("use economy") && !p.hasPermission("enderchestcontrol.ignorepay")){
						double toSubtract = getConfig().getDouble("cost");
						double mon = econ.getBalance(p.getName());
						// Charging needs balance minus cost to be at least zero: with cost 5, a
						// balance of 5 pays and leaves 0, while 4.99 is refused and the click
						// cancelled.
						if(mon - toSubtract >= 0){
							econ.withdrawPlayer(p.getName(), toSubtract);
							p.sendMessage("§e[EnderChestControl] " + toSubtract + " was withdrawn from your money for using an enderchest.");
						}
						else{
							e.setCancelled(true);
							p.sendMessage("§c[EnderChestControl] You don't have enough money to use an enderchest");
							return;
						}
					}
					e.getPlayer().openInventory(i);
					// Mapping the player to their own name makes onInventoryClose save this
					// inventory, which is not of ender chest type, back to their entry.
					viewingChest.put(e.getPlayer(), e.getPlayer().getName());
					return;
				}
			}
			if(b.getType().equals(Material.ENDER_CHEST)){
				Player p = e.getPlayer();
				// The denyview mode is used up by the next ender chest click, which opens nothing and
				// is not charged.
				if(viewPlayers.contains(p)){
					// Marking the chest "unviewable" blocks eye-of-ender views of it and stops
					// later clicks from recording a user.
					chests.set(getConftext(b), "unviewable");
					try {
						chests.save(new File(getDataFolder(), ".chests.yml"));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					p.sendMessage("§a[EnderChestControl] Set chest to deny view.");
					viewPlayers.remove(p);
					e.setCancelled(true);
					return;
				}
				if(!perms.has(p.getWorld().getName(), p.getName(), "enderchestcontrol.use")) {
					if(p.isOp() == false){
						e.setCancelled(true);
						p.sendMessage("§c[EnderChestControl] You don't have permission to use enderchests in this world.");
						return;
					}
				}
				// This use cost is charged before the eye-of-ender branch, so a view pays "cost"
				// and then "view cost".
				if(getConfig().getBoolean("use economy") && !p.hasPermission("enderchestcontrol.ignorepay")){
					double toSubtract = getConfig().getDouble("cost");
					double mon = econ.getBalance(p.getName());
					if(mon - toSubtract >= 0){
						econ.withdrawPlayer(p.getName(), toSubtract);
						p.sendMessage("§e[EnderChestControl] " + toSubtract + " was withdrawn from your money for using an enderchest.");
					}
					else{
						e.setCancelled(true);
						p.sendMessage("§c[EnderChestControl] You don't have enough money to use an enderchest");
						return;
					}
				}
				if(p.getItemInHand().getType().equals(Material.EYE_OF_ENDER)){
					// Cancelling keeps the real ender chest from opening, so only the viewed
					// inventory appears.
					e.setCancelled(true);
					// Same key that getConftext builds; it holds the name of the last player
					// recorded at this chest.
					String player = chests.getString("c" + b.getLocation().getX() + "_" + b.getLocation().getY() + "_" + b.getLocation().getZ());
					if(!perms.has(p.getWorld(), p.getName(), "enderchestcontrol.view") && p.isOp() == false){
						p.sendMessage("§c[EnderChestControl] You don't have permission to view other's enderchests.");
						return;
					}
					if(player == null){
						p.sendMessage("§c[EnderChestControl] No one has viewed this before.");
						return;
					}
					if(player.equalsIgnoreCase("unviewable")){
						p.sendMessage("§c[EnderChestControl] Sorry, you can't view this enderchests.");
						return;
					}
					if(getConfig().getBoolean("use economy") && !p.hasPermission("enderchestcontrol.ignorepay")){
						double toSubtract = getConfig().getDouble("view cost");
						double mon = econ.getBalance(p.getName());
						if(mon - toSubtract >= 0){
							econ.withdrawPlayer(p.getName(), toSubtract);
							p.sendMessage("§e[EnderChestControl] " + toSubtract + " was withdrawn from your money for using an enderchest.");
						}
						else{
							e.setCancelled(true);
							p.sendMessage("§c[EnderChestControl] You don't have enough money to use an enderchest");
							return;
						}
					}
					// The title is the viewed player's name, and viewingChest makes closing it
					// overwrite that player's stored entry with the viewer's edits.
					Inventory i = getServer().createInventory(null, SIZE, player);
					i.setContents(getContents(getInvString(player)));
					p.openInventory(i);
					p.sendMessage("§c[EnderChestControl] Viewing " + player + "'s enderchest.");
					viewingChest.put(p, player);
					return;
				}
				// Every other ender chest right-click records the clicker as the chest's user, which
				// the eye-of-ender view reads later. An "unviewable" mark is never overwritten.
				String player = chests.getString(getConftext(b));
				if(player != null){
					if(player.equalsIgnoreCase("unviewable")){
						return;
					}
				}
				chests.set(getConftext(b), p.getName());
				try {
					chests.save(new File(getDataFolder(), ".chests.yml"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	// Config key of an ender chest, built from its block coordinates
	public String getConftext(Block b){
		// Coordinates are doubles, so the block at 10, 64, -3 gives "c10.0_64.0_-3.0";
		// YamlConfiguration treats each dot as a path separator and stores the entry nested, which
		// still matches because reads and writes use the same key.
		return "c" + b.getLocation().getX() + "_" + b.getLocation().getY() + "_" + b.getLocation().getZ();
	}
	
	@EventHandler
	public void onSignEdit(SignChangeEvent e){
		Player p = e.getPlayer();
		// Only a first line of "[EnderChest]", ignoring case, becomes a plugin sign; without
		// makesign the edit is cancelled.
		if(e.getLine(0).equalsIgnoreCase("[EnderChest]")){
			if(!p.hasPermission("enderchestcontrol.makesign")){
				p.sendMessage("§c[EnderChestControl] You don't have permission to do this.");
				e.setCancelled(true);
				return;
			}
			// The colour prefix written here is the text onPlayerInteract looks for.
			e.setLine(0, "§9[EnderChest]");
			p.sendMessage("§a[EnderChestControl] Added EnderChest sign.");
		}
	}
	
	@EventHandler
	public void onInventoryOpen(InventoryOpenEvent e){
		if(e.getInventory().getType().equals(InventoryType.ENDER_CHEST)){
			try{
				// With no stored entry the block's own contents stay showing, and the first close
				// creates an entry from them.
				if(playerOnConfig(e.getPlayer().getName())){
					e.getInventory().setContents(getContents(getInvString(e.getPlayer().getName())));
				}
			}catch(NumberFormatException e1){
			}
		}
	}
	
	@EventHandler
	public void onInventoryClose(InventoryCloseEvent e){
		if(e.getInventory().getType().equals(InventoryType.ENDER_CHEST)){
			// Non-null slots are joined with "-" in slot order and empty slots are dropped, so
			// items in slots 0 and 5 save as "1:0:64-4:0:3" and reload into slots 0 and 1; an
			// empty chest saves as an empty string.
			String finString = "";
			ItemStack[] itms = e.getInventory().getContents();
			for(int i = 0; i < e.getInventory().getContents().length; i++){
				if(itms[i]!=null){
					String par = parseIntoItem(itms[i]);
					if(finString.isEmpty()){
						finString = finString + par;
					}
					else{
						finString = finString + "-" + par;
					}
				}
			}
			// A real ender chest saves under the closer's own name.
			setInvString(e.getPlayer().getName(), finString);
		}
		else{
			// Other inventories are saved only when viewingChest holds the closer, as set by a
			// sign, an eye-of-ender view or /enderchest; removing the entry keeps later
			// inventories from saving under that name.
			if(viewingChest.containsKey(e.getPlayer())){
				String finString = "";
				ItemStack[] itms = e.getInventory().getContents();
				for(int i = 0; i < e.getInventory().getContents().length; i++){
					if(itms[i]!=null){
						String par = parseIntoItem(itms[i]);
						if(finString.isEmpty()){
							finString = finString + par;
						}
						else{
							finString = finString + "-" + par;
						}
					}
				}
				setInvString(viewingChest.get(e.getPlayer()), finString);
				viewingChest.remove(e.getPlayer());
			}
		}
	}
	
	public String getInvString(String p){
		return players.getString(p);
	}
	
	public void setInvString(String p, String itm){
		players.set(p, itm);
		try {
			// Each write rewrites the whole file, so every inventory close saves .players.yml
			// again.
			players.save(new File(getDataFolder(), ".players.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean playerOnConfig(String p){
		// An empty-string entry still counts as present; the command checks for that case
		// separately.
		if(getInvString(p)==null){
			return false;
		}
		else{
			return true;
		}
	}
	
	public ItemStack[] getContents(String conts){
		// No stored entry gives an empty chest. An empty string splits to one empty entry, and a
		// leading separator gives one too. Empty entries are skipped, leaving their slots empty.
		if(conts == null){
			return new ItemStack[0];
		}
		String[] splitConts = conts.split("-");
		// One array slot per entry, so a string of n items fills the first n slots of the
		// inventory it is set into.
		ItemStack[] itms = new ItemStack[splitConts.length];
		for(int i = 0; i < splitConts.length; i++){
			if(splitConts[i].isEmpty()){
				continue;
			}
			itms[i] = parseItem(splitConts[i]);
		}
		return itms;
	}
	
	// Serializes an item as "typeId:durability:amount"
	public String parseIntoItem(ItemStack i){
		// An item of type 1, durability 0 and amount 64 becomes "1:0:64"; any other item data is
		// not part of the string.
		return i.getTypeId()+":"+i.getDurability()+":"+i.getAmount();
	}
	
	public ItemStack parseItem(String item){
		// Parts are read back as written: part 0 is the type id, part 2 the amount and part 1 the
		// durability, matching the ItemStack(type, amount, damage) constructor; a non-numeric part
		// throws NumberFormatException to the caller.
		String[] splitItem = item.split(":");
		return new ItemStack(parse(splitItem[0]), parse(splitItem[2]), 
			Short.parseShort(splitItem[1]));
	}
	
	public int parse(String toParse){
		return Integer.parseInt(toParse);
	}
	
	public boolean onCommand(CommandSender sender, Command command, String lable, String[] args){
		if(command.getName().equalsIgnoreCase("enderchest")){
			if(!(sender instanceof Player)){
				sender.sendMessage("§c[EnderChestControl] §cYou must be ingame to acess this command.");
				return true;
			}
			Player p = (Player) sender;
			if(args.length < 1){
				p.sendMessage("§c[EnderChestControl] §c/enderchest <player> OR /enderchest denyview");
				return true;
			}
			
			// denyview only arms the mode; the chest is marked by the player's next ender chest
			// right-click.
			if(args[0].equalsIgnoreCase("denyview")){
				if(p.hasPermission("enderchestcontrol.denyview")){
					viewPlayers.add(p);
					p.sendMessage("§9[EnderChestControl] Right click an enderchest to deny view it.");
					return true;
				}
				else{
					p.sendMessage("§c[EnderChestControl] §cYou don't have permission to do this.");
					return true;
				}
			}
			// Any other argument is a player name to open, which needs the adminview permission.
			if(p.hasPermission("EnderChestControl.adminview")){
				String player = args[0];
				try{
					// For an online player the key becomes their exact name; otherwise getPlayer
					// returns null, the NullPointerException is caught and the typed name is used.
					Player onlinePlayer = Bukkit.getPlayer(player);
					player = onlinePlayer.getName();
				}catch(NullPointerException e){
				}
				if(playerOnConfig(player)){
					// An empty entry, left by closing an empty chest, is reported like a missing
					// player.
					if(getInvString(player).equalsIgnoreCase("")){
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
				else{
					p.sendMessage("§c[EnderChestControl] " + player + " does not exist, or doesn't have anything in his enderchest."); 
					return true;
				}
			}
			else{
				p.sendMessage("§c[EnderChestControl] §cYou don't have permission to do this.");
				return true;
			}
		}
		// Returning false for other commands lets Bukkit show their usage.
		return false;
	}
	
}
