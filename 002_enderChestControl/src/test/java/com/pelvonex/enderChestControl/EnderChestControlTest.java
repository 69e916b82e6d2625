/*
 * Tests drive the EnderChestControl plug-in through the test server host, granting nodes, clicking
 * the ender chest at 0,64,0 and typing commands. start() builds a fresh Server over the same
 * temporary root, so the plug-in's files (.players.yml, .chests.yml, config.yml) are all that
 * carries over, which is how a restart is tested. Results are read back from those YAML files
 * through stored(), from the newest printed line through last(), and from the host's in-memory
 * economy. A test that needs settings calls start(config) itself, after @BeforeEach has already
 * started once with the defaults.
 */
package com.pelvonex.enderChestControl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test runs the plug-in in the stand-in server, as its start does, and acts as players would.
class EnderChestControlTest {
	/**
	 * JUnit gives each test its own empty directory, so files survive only across start() calls
	 * within one test.
	 */
	@TempDir
	File root;
	/**
	 * The data folder the host gives the plug-in, root/plugins/ plus the name from plugin.yml.
	 */
	File folder;
	/**
	 * Every printed line in order; player messages read "name: text".
	 */
	List<String> out = new ArrayList<String>();
	Server server;
	Player alice, bob;
	
	/**
	 * Runs before every test, so a later start(config) overwrites a config.yml the defaults
	 * already filled.
	 */
	@BeforeEach
	void start() throws Exception{
		start(null);
	}
	
	// (Re)starts the server on the same files, with config.yml written first where given
	void start(String config) throws Exception{
		folder = new File(root, "plugins/EnderChestControl");
		// Written before load so the plug-in reads it when enabled.
		if(config != null){
			folder.mkdirs();
			Files.writeString(new File(folder, "config.yml").toPath(), config);
		}
		// A new host means new Player objects and a new economy, so earlier permissions, held
		// items, open inventories and balances are dropped.
		server = new Server(out::add);
		server.load(new File("target/classes"), root);
		alice = server.player("alice");
		bob = server.player("bob");
		server.place(Material.ENDER_CHEST, 0, 64, 0);
	}
	
	/**
	 * Nodes go into the player's set and stay for later clicks on this server, so click(p) with
	 * none reuses earlier grants.
	 */
	void click(Player p, String... nodes){
		for(String node : nodes){
			p.addPermission(node);
		}
		server.click(p, 0, 64, 0);
	}
	
	/**
	 * The eye stays in hand for the player's later clicks too.
	 */
	void eyeClick(Player p){
		p.setItemInHand(new ItemStack(Material.EYE_OF_ENDER.getId(), 1, (short) 0));
		click(p, "enderchestcontrol.use", "enderchestcontrol.view");
	}
	
	// alice stores one stack in her ender chest, and is the chest's last user
	void aliceStores(){
		click(alice, "enderchestcontrol.use");
		alice.getOpenInventory().setItem(0, new ItemStack(1, 64, (short) 0));
		alice.closeInventory();
	}
	
	/**
	 * Rereads the file on each call; a missing key gives null.
	 */
	String stored(String file, String key){
		return YamlConfiguration.loadConfiguration(new File(folder, file)).getString(key);
	}
	
	String last(){
		return out.get(out.size() - 1);
	}
	
	double balance(Player p){
		return server.getEconomy().getBalance(p.getName());
	}
	
	@Test
	void enablingCreatesItsFilesAndConfigDefaults() throws Exception{
		// Both stores exist right after enabling, before anyone has used a chest.
		assertTrue(new File(folder, ".players.yml").exists() && new File(folder, ".chests.yml").exists());
		assertEquals("use economy: false\ncost: 10.0\nview cost: 20.0\n", Files.readString(new File(folder, "config.yml").toPath()));
		// A server with no economy provider enables it too, while economy use is off
		server = new Server(out::add);
		server.getServicesManager().unregister(server.getEconomy());
		server.load(new File("target/classes"), root);
		server.place(Material.ENDER_CHEST, 0, 64, 0);
		// No nodes are granted, so the refusal shows the plug-in enabled and handled the click
		// without any economy.
		server.click(server.player("alice"), 0, 64, 0);
		assertEquals("alice: §c[EnderChestControl] You don't have permission to use enderchests in this world.", last());
	}
	
	@Test
	void enderChestKeepsItsItemsAcrossRestarts() throws Exception{
		click(alice, "enderchestcontrol.use");
		alice.getOpenInventory().setItem(0, new ItemStack(1, 64, (short) 0));
		alice.getOpenInventory().setItem(3, new ItemStack(5, 10, (short) 2));
		alice.closeInventory();
		// Entries are typeId:durability:amount joined by "-" in slot order with empty slots left
		// out, so slots 0 and 3 give two entries.
		assertEquals("1:0:64-5:2:10", stored(".players.yml", "alice"));
		start(null);
		click(alice, "enderchestcontrol.use");
		// After reloading, the two entries fill slots 0 and 1, not 0 and 3.
		assertEquals("Ender Chest: 0=1:0:64 1=5:2:10", alice.getOpenInventory().toString());
	}
	
	@Test
	void clickWithoutUseIsRefused(){
		click(alice);
		// Nothing opened, so the plug-in cancelled the click.
		assertNull(alice.getOpenInventory());
		assertEquals("alice: §c[EnderChestControl] You don't have permission to use enderchests in this world.", last());
	}
	
	@Test
	void economyWithdrawsTheCost() throws Exception{
		start("use economy: true\ncost: 5\n");
		server.getEconomy().setBalance("alice", 5);
		click(alice, "enderchestcontrol.use");
		// A balance of 5 against a cost of 5 is enough, and leaves 0.
		assertEquals(0, balance(alice));
		assertEquals("Ender Chest:", alice.getOpenInventory().toString());
	}
	
	@Test
	void denyViewMarksTheChestUnviewable(){
		alice.addPermission("enderchestcontrol.denyview");
		server.command(alice, "enderchest denyview");
		click(alice, "enderchestcontrol.use");
		assertEquals("alice: §a[EnderChestControl] Set chest to deny view.", last());
		// The chest's key is "c" plus its x_y_z as doubles, and "unviewable" takes the place of a
		// user's name.
		assertEquals("unviewable", stored(".chests.yml", "c0.0_64.0_0.0"));
		eyeClick(bob);
		// Bob holds the view node yet is still refused.
		assertNull(bob.getOpenInventory());
		assertEquals("bob: §c[EnderChestControl] Sorry, you can't view this enderchests.", last());
	}
	
	@Test
	void eyeOfEnderOpensTheLastUsersChestAndSavesToThem(){
		aliceStores();
		eyeClick(bob);
		assertEquals("alice: 0=1:0:64", bob.getOpenInventory().toString());
		bob.getOpenInventory().setItem(1, new ItemStack(4, 1, (short) 0));
		bob.closeInventory();
		// Bob's added stack is saved under alice, after her own.
		assertEquals("1:0:64-4:0:1", stored(".players.yml", "alice"));
		// The viewer is not recorded as the chest's user, and what a view takes out is gone for the owner
		assertEquals("alice", stored(".chests.yml", "c0.0_64.0_0.0"));
		eyeClick(bob);
		// An empty array clears every slot.
		bob.getOpenInventory().setContents(new ItemStack[0]);
		bob.closeInventory();
		click(alice);
		// The view's removal reached alice's own chest.
		assertEquals("Ender Chest:", alice.getOpenInventory().toString());
	}
	
	@Test
	void adminViewOpensAStoredChest(){
		aliceStores();
		bob.addPermission("enderchestcontrol.adminview");
		// The name is matched whatever its case.
		server.command(bob, "enderchest ALICE");
		assertEquals("alice: 0=1:0:64", bob.getOpenInventory().toString());
	}
	
	@Test
	void signOpensThePlayersOwnChest(){
		aliceStores();
		alice.addPermission("enderchestcontrol.makesign");
		assertNotNull(server.sign(alice, 5, 64, 5, "[EnderChest]"));
		// Clicking the sign opens alice's own saved chest.
		server.click(alice, 5, 64, 5);
		assertEquals("Ender Chest: 0=1:0:64", alice.getOpenInventory().toString());
	}
	
	@Test
	void emptyStoredEntriesAreSkipped() throws Exception{
		// The leading "-" makes an empty first entry.
		Files.writeString(new File(folder, ".players.yml").toPath(), "carol: '-1:0:5'\n");
		start(null);
		bob.addPermission("enderchestcontrol.adminview");
		server.command(bob, "enderchest carol");
		// The empty entry is skipped but still uses slot 0, so the stack lands in slot 1.
		assertEquals("carol: 1=1:0:5", bob.getOpenInventory().toString());
		bob.closeInventory();
		click(alice, "enderchestcontrol.use");
		alice.closeInventory();
		eyeClick(bob);
		// alice closed her chest empty, and that is what the view shows.
		assertEquals("alice:", bob.getOpenInventory().toString());
		assertEquals("bob: §c[EnderChestControl] Viewing alice's enderchest.", last());
		// A user whose chest is not saved yet shows an empty one
		click(server.player("dave"), "enderchestcontrol.use");
		eyeClick(bob);
		assertEquals("dave:", bob.getOpenInventory().toString());
	}
	
	@Test
	void economyRefusesAShortBalanceAndSparesIgnorePay() throws Exception{
		start("use economy: true\ncost: 5\n");
		server.getEconomy().setBalance("alice", 4);
		click(alice, "enderchestcontrol.use");
		assertNull(alice.getOpenInventory());
		// With 4 against a cost of 5 the click is refused and nothing is withdrawn.
		assertEquals(4, balance(alice));
		assertEquals("alice: §c[EnderChestControl] You don't have enough money to use an enderchest", last());
		click(bob, "enderchestcontrol.use", "enderchestcontrol.ignorepay");
		// ignorepay opens the chest at a balance of 0 and takes nothing.
		assertEquals(0, balance(bob));
		assertNotNull(bob.getOpenInventory());
	}
	
	@Test
	void eyeOfEnderChargesTheViewCostApart() throws Exception{
		start("use economy: true\ncost: 5\nview cost: 3\n");
		// Lets alice store with no money.
		alice.addPermission("enderchestcontrol.ignorepay");
		aliceStores();
		server.getEconomy().setBalance("bob", 10);
		eyeClick(bob);
		// Both costs are taken: 10 - 5 - 3 = 2.
		assertEquals(2, balance(bob));
		assertEquals("alice: 0=1:0:64", bob.getOpenInventory().toString());
	}
	
	@Test
	void commandsRefuseWhatTheyCannotDo(){
		server.command(alice, "enderchest");
		// The plug-in's own usage reply.
		assertEquals("alice: §c[EnderChestControl] §c/enderchest <player> OR /enderchest denyview", last());
		server.command(server.getConsole(), "enderchest");
		assertEquals("CONSOLE: §c[EnderChestControl] §cYou must be ingame to acess this command.", last());
		server.command(alice, "enderchest denyview");
		assertEquals("alice: §c[EnderChestControl] §cYou don't have permission to do this.", last());
		server.command(alice, "enderchest bob");
		assertEquals("alice: §c[EnderChestControl] §cYou don't have permission to do this.", last());
		alice.addPermission("enderchestcontrol.adminview");
		server.command(alice, "enderchest nobody");
		assertEquals("alice: §c[EnderChestControl] nobody does not exist, or doesn't have anything in his enderchest.", last());
		click(bob, "enderchestcontrol.use");
		bob.closeInventory();
		server.command(alice, "enderchest bob");
		// A chest saved empty counts as nothing stored.
		assertEquals("alice: §c[EnderChestControl] bob does not exist, or doesn't have anything in his enderchest.", last());
		assertNull(alice.getOpenInventory());
	}
	
	@Test
	void signNeedsMakeSign(){
		// Without makesign the event is cancelled and no sign is made.
		assertNull(server.sign(alice, 5, 64, 5, "[EnderChest]"));
		assertEquals("alice: §c[EnderChestControl] You don't have permission to do this.", last());
	}
}
