package org.bukkit.block;

// Stand-in for the server API's sign, with the lines written on it.
public class Sign extends BlockState {
	private final String[] lines;
	
	public Sign(String[] lines){
		this.lines = lines;
	}
	
	public String getLine(int index){
		return lines[index];
	}
}
