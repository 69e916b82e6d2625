package org.bukkit.command;

// Stand-in for the server API's command that a plug-in registers in plugin.yml.
public class Command {
	private final String name;
	
	public Command(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
}
