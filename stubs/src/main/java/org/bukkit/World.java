package org.bukkit;

// Stand-in for the server API's world.
public class World {
	private final String name;
	
	public World(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
}
