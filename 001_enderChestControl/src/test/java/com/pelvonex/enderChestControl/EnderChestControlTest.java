package com.pelvonex.enderChestControl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The earlier release, run in the stand-in server as its start does, on a server with no economy provider
class EnderChestControlTest {
	@TempDir
	File root;
	List<String> out = new ArrayList<String>();
	
	@Test
	void eyeOfEnderViewsTheLastUsersChest() throws Exception{
		Server server = new Server(out::add);
		server.getServicesManager().unregister(server.getEconomy());
		server.load(new File("target/classes"), root);
		server.place(Material.ENDER_CHEST, 0, 64, 0);
		Player alice = server.player("alice"), bob = server.player("bob");
		alice.addPermission("enderchestcontrol.use");
		bob.addPermission("enderchestcontrol.use");
		bob.addPermission("enderchestcontrol.view");
		bob.setItemInHand(new ItemStack(Material.EYE_OF_ENDER.getId(), 1, (short) 0));
		// alice's chest is open and not saved yet, so it shows empty
		server.click(alice, 0, 64, 0);
		server.click(bob, 0, 64, 0);
		assertEquals("alice:", bob.getOpenInventory().toString());
		bob.closeInventory();
		alice.getOpenInventory().setItem(0, new ItemStack(1, 64, (short) 0));
		alice.closeInventory();
		// The viewer was not recorded as the chest's user
		server.click(bob, 0, 64, 0);
		assertEquals("alice: 0=1:0:64", bob.getOpenInventory().toString());
	}
}
