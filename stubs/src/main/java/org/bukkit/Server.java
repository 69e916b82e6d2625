package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

// Stand-in for the server: the API's Server, and a plain host with one world that loads plug-ins
// and carries out what players and the console do. Each line it prints goes to the given output.
public class Server {
	private final Consumer<String> out;
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	private final Map<Player, Inventory> enderChests = new HashMap<Player, Inventory>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Map<String, Object> usages = new HashMap<String, Object>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Economy economy = new Economy();
	private final CommandSender console;
	
	// One provider of each Vault service is registered before any plug-in is enabled
	public Server(Consumer<String> out){
		this.out = out;
		console = message -> out.accept("CONSOLE: " + message);
		Bukkit.server = this;
		servicesManager.register(Permission.class, new Permission());
		servicesManager.register(Economy.class, economy);
	}
	
	public PluginManager getPluginManager(){
		return pluginManager;
	}
	
	public ServicesManager getServicesManager(){
		return servicesManager;
	}
	
	public Inventory createInventory(Object holder, int size, String title){
		return new Inventory(InventoryType.CHEST, size, title);
	}
	
	// An online player, the name matched without regard to case; null where none is online
	public Player getPlayer(String name){
		for(Player p : players.values()){
			if(p.getName().equalsIgnoreCase(name)){
				return p;
			}
		}
		return null;
	}
	
	public void print(String line){
		out.accept(line);
	}
	
	public CommandSender getConsole(){
		return console;
	}
	
	public Economy getEconomy(){
		return economy;
	}
	
	// Loads a plug-in from its jar or classes folder as plugin.yml describes it, with
	// root/plugins/<name>/ as its data folder, and enables it
	public JavaPlugin load(File source, File root) throws IOException, ReflectiveOperationException{
		URLClassLoader loader = new URLClassLoader(new URL[]{source.toURI().toURL()}, Server.class.getClassLoader());
		Map<String, Object> description;
		try(InputStream in = loader.findResource("plugin.yml").openStream()){
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		File plugins = new File(root, "plugins");
		plugins.mkdirs();
		plugin.init(this, new File(plugins, (String) description.get("name")));
		if(description.get("commands") instanceof Map){
			for(Map.Entry<?, ?> command : ((Map<?, ?>) description.get("commands")).entrySet()){
				String name = command.getKey().toString().toLowerCase();
				commands.put(name, plugin);
				usages.put(name, ((Map<?, ?>) command.getValue()).get("usage"));
			}
		}
		plugin.onEnable();
		return plugin;
	}
	
	// A player is online from the first time they are named
	public Player player(String name){
		return players.computeIfAbsent(name, n -> new Player(this, n, world));
	}
	
	public void place(Material type, double x, double y, double z){
		blocks.put(key(x, y, z), new Block(type, new Location(x, y, z), new BlockState()));
	}
	
	// A player writes the first line of a sign post; the sign keeps the lines the event ends with.
	// Returns the sign, or null where the event was cancelled and no sign was made.
	public Block sign(Player p, double x, double y, double z, String text){
		String[] lines = {text, "", "", ""};
		SignChangeEvent e = new SignChangeEvent(p, lines);
		pluginManager.callEvent(e);
		if(e.isCancelled()){
			return null;
		}
		Block b = new Block(Material.SIGN_POST, new Location(x, y, z), new Sign(lines));
		blocks.put(key(x, y, z), b);
		return b;
	}
	
	private static String key(double x, double y, double z){
		return x + " " + y + " " + z;
	}
	
	// A player right-clicks a block; an ender chest left uncancelled opens the player's own
	public void click(Player p, double x, double y, double z){
		Block b = blocks.get(key(x, y, z));
		if(b == null){
			return;
		}
		PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b);
		pluginManager.callEvent(e);
		if(!e.isCancelled() && b.getType() == Material.ENDER_CHEST){
			p.openInventory(enderChests.computeIfAbsent(p, k -> new Inventory(InventoryType.ENDER_CHEST, 27, "Ender Chest")));
		}
	}
	
	// A player or the console types a command line, without its slash; where the plug-in returns
	// false, the command's usage from plugin.yml is sent back
	public void command(CommandSender sender, String line){
		String[] words = line.trim().split(" +");
		String name = words[0].toLowerCase();
		JavaPlugin plugin = commands.get(name);
		if(plugin == null){
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		Object usage = usages.get(name);
		if(!plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length)) && usage != null){
			sender.sendMessage(usage.toString());
		}
	}
}
