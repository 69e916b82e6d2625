package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

// Stand-in for the server API's base class of a plug-in's main class.
public class JavaPlugin {
	private Server server;
	private File dataFolder;
	private YamlConfiguration config;
	
	// The host hands the plug-in its server and data folder before onEnable
	public void init(Server server, File dataFolder){
		this.server = server;
		this.dataFolder = dataFolder;
	}
	
	public void onEnable(){
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}
	
	public File getDataFolder(){
		return dataFolder;
	}
	
	public Server getServer(){
		return server;
	}
	
	// config.yml of the data folder, over the defaults in the plug-in's own config.yml
	public YamlConfiguration getConfig(){
		if(config == null){
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
			try(InputStream in = getClass().getResourceAsStream("/config.yml")){
				if(in != null){
					config.setDefaults(YamlConfiguration.loadConfiguration(in));
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return config;
	}
	
	public void saveConfig(){
		try{
			getConfig().save(new File(dataFolder, "config.yml"));
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
