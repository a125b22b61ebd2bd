// Stand-in for Voxy's Mapper: block states by block id, air being id 0. A mapping id holds
// the block id in its low 20 bits; the bits above it (Voxy's biome and light) are not read here.
package me.cortex.voxy.common.world.other;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Mapper {
	private final List<BlockState> states = new ArrayList<>(List.of(Blocks.AIR.defaultBlockState()));

	public static boolean isAir(long mappingId) {
		return getBlockId(mappingId) == 0;
	}

	public static int getBlockId(long mappingId) {
		return (int) (mappingId & 0xFFFFF);
	}

	public BlockState getBlockStateFromBlockId(int blockId) {
		return this.states.get(blockId);
	}

	public int getIdForBlockState(BlockState state) {
		if (!this.states.contains(state)) {
			this.states.add(state);
		}
		return this.states.indexOf(state);
	}
}
