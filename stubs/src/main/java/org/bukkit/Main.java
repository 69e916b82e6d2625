package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

// Start of the stand-in server: loads the plug-in jar named first, with plugins/ under the working
// directory, then carries out the lines typed on standard input until its end. See README.md.
public class Main {
	public static void main(String[] args) throws Exception{
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
		Server server = new Server(out::println);
		server.load(new File(args[0]), new File("."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line = in.readLine(); line != null; line = in.readLine()){
			line = line.trim();
			if(line.isEmpty() || line.startsWith("#")){
				continue;
			}
			out.println("> " + line);
			try{
				run(server, line);
			}catch(RuntimeException e){
				out.println("error: " + e + (e.getCause() == null ? "" : ", caused by " + e.getCause()));
			}
		}
	}
	
	private static void run(Server server, String line){
		String[] w = line.split(" +");
		if(line.startsWith("/")){
			server.command(server.getConsole(), line.substring(1));
			return;
		}
		boolean setUp = w[0].matches("op|perm|money");
		Player p = server.player(setUp ? w[1] : w[0]);
		switch(setUp ? w[0] : w[1]){
			case "op" -> p.setOp(true);
			case "perm" -> p.addPermission(w[2]);
			case "money" -> server.getEconomy().setBalance(p.getName(), Double.parseDouble(w[2]));
			case "place" -> server.place(Material.valueOf(w[2]), d(w[3]), d(w[4]), d(w[5]));
			case "sign" -> server.sign(p, d(w[2]), d(w[3]), d(w[4]), line.split(" +", 6)[5]);
			case "hold" -> p.setItemInHand(new ItemStack(Material.valueOf(w[2]).getId(), 1, (short) 0));
			case "click" -> server.click(p, d(w[2]), d(w[3]), d(w[4]));
			case "put" -> p.getOpenInventory().setItem(Integer.parseInt(w[2]), new ItemStack(Integer.parseInt(w[3]), Integer.parseInt(w[4]), w.length > 5 ? Short.parseShort(w[5]) : 0));
			case "take" -> p.getOpenInventory().setItem(Integer.parseInt(w[2]), null);
			case "close" -> p.closeInventory();
			default -> {
				if(!w[1].startsWith("/")){
					throw new IllegalArgumentException("unknown action " + w[1]);
				}
				server.command(p, line.substring(line.indexOf('/') + 1));
			}
		}
	}
	
	private static double d(String number){
		return Double.parseDouble(number);
	}
}
