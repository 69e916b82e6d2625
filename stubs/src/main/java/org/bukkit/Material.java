package org.bukkit;

// Stand-in for the server API's block and item materials, with their type ids.
public enum Material {
	AIR(0), SIGN_POST(63), WALL_SIGN(68), ENDER_CHEST(130), SIGN(323), EYE_OF_ENDER(381);
	
	private final int id;
	
	Material(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
	
	public static Material getMaterial(int id){
		for(Material m : values()){
			if(m.id == id){
				return m;
			}
		}
		return null;
	}
}
