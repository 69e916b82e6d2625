package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

// Stand-in for Vault's economy service: each player's balance kept in memory, starting at 0.
public class Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();
	
	public double getBalance(String player){
		return balances.getOrDefault(player, 0.0);
	}
	
	public void withdrawPlayer(String player, double amount){
		balances.put(player, getBalance(player) - amount);
	}
	
	public void setBalance(String player, double amount){
		balances.put(player, amount);
	}
}
