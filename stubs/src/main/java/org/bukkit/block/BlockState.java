package org.bukkit.block;

// Stand-in for the server API's state of a block.
public class BlockState {
}
