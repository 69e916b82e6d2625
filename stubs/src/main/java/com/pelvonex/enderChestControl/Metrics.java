package com.pelvonex.enderChestControl;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

// Stand-in for the plug-in statistics client. There is no statistics server here: it sends nothing.
public class Metrics {
	public Metrics(JavaPlugin plugin) throws IOException{
	}
	
	// No reporting is started
	public boolean start(){
		return false;
	}
}
