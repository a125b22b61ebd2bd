// Stand-in for Minecraft's BlockState: a block as it stands in the world.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.MapColor;

public class BlockState {
	private final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public boolean is(Block block) {
		return this.block == block;
	}

	public boolean isAir() {
		return this.block == Blocks.AIR;
	}

	/**
	 * This gives the block's default colour, whereas Minecraft's can differ per state.
	 */
	public MapColor getMapColor(Level level, BlockPos pos) {
		return this.block.defaultMapColor();
	}
}
