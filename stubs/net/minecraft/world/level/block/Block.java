// Stand-in for Minecraft's Block: a kind of block with its map colour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public class Block {
	private final MapColor mapColor;
	private final BlockState defaultState = new BlockState(this);

	public Block(MapColor mapColor) {
		this.mapColor = mapColor;
	}

	public BlockState defaultBlockState() {
		return this.defaultState;
	}

	public MapColor defaultMapColor() {
		return this.mapColor;
	}
}
