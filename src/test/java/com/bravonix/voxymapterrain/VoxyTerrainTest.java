/*
 * Tests the terrain against Voxy's cache through stub engines registered per level in
 * WorldIdentifier.ENGINES. Blocks are written into level-0 sections, and then the mod's heights
 * and colours, or the sampler's result, are compared with numbers worked by hand. A counting
 * engine also shows how often each section is looked up.
 */
package com.bravonix.voxymapterrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravonix.voxymapterrain.voxy.VoxyCacheSampler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.cortex.voxy.common.world.WorldEngine;
import me.cortex.voxy.common.world.WorldSection;
import me.cortex.voxy.commonImpl.WorldIdentifier;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.junit.jupiter.api.Test;

public class VoxyTerrainTest {
	/**
	 * Counts lookups by section x, y, z, ignoring the detail level.
	 */
	public static class CountingEngine extends WorldEngine {
		final Map<List<Integer>, Integer> asked = new HashMap<>();

		@Override
		public WorldSection acquireIfExists(int lvl, int x, int y, int z) {
			this.asked.merge(List.of(x, y, z), 1, Integer::sum);
			return super.acquireIfExists(lvl, x, y, z);
		}
	}

	/**
	 * Adds the block's default state to the mapper if new; the id returned is what a section cell
	 * stores.
	 */
	private static long id(WorldEngine engine, Block block) {
		return engine.getMapper().getIdForBlockState(block.defaultBlockState());
	}

	@Test
	void cachedColumnsTakeVoxyHeightsAndColoursTheRestMapPixels() {
		TestGame game = new TestGame();
		WorldEngine engine = new WorldEngine();
		WorldIdentifier.ENGINES.put(game.client.level, engine);
		// Section 0, 2, 0 holds world x and z 0..31, y 64..95: grass at y 80, one water column at y 70
		WorldSection section = engine.section(0, 2, 0);
		for (int cell = 0; cell < 32 * 32; cell++) {
			section.set(cell % 32, 16, cell / 32, id(engine, Blocks.GRASS_BLOCK));
		}
		// Clearing cell 0, 16, 0 leaves the water lower down as that column's highest block.
		section.set(0, 16, 0, 0L);
		section.set(0, 6, 0, id(engine, Blocks.WATER));
		// Centred at 64, 64 with scale 0, map pixel x, z is world x, z
		MapItemSavedData map = game.frame(1, 3.0D, 64.0D, 0.0D);
		map.centerX = 64;
		map.centerZ = 64;

		assertTrue(game.submitFrame(1) > 0);
		assertEquals("Voxy map terrain: built 4096 Voxy/map columns at 64, 64", game.message());
		Map<Integer, List<Float>> tops = game.flatQuads(2).stream()
			.collect(Collectors.groupingBy(quad -> (int) quad[1], Collectors.mapping(quad -> quad[0], Collectors.toList())));
		// Counts add to 64 × 64 = 4096, the columns in the message; 256 of them (255 grass, 1
		// water) come from the Voxy section.
		assertEquals(Map.of(MapColor.GRASS.col, 255, 0x2F74D0, 1, 0x65A83F, 64 * 64 - 256),
			tops.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().size())));
		// A Voxy column sinks 0.72 map pixels a block above sea level (63), past 3; a map pixel column 0.35
		tops.get(MapColor.GRASS.col).forEach(top -> assertEquals(-3.0F - 17 * 0.72F, top, 1.0E-4F));
		assertEquals(-3.0F - 7 * 0.72F, tops.get(0x2F74D0).get(0), 1.0E-4F);
		tops.get(0x65A83F).forEach(top -> assertEquals(-3.0F - 16 * 0.35F, top, 1.0E-4F));
	}

	@Test
	void withoutAnEngineTheMapPixelsAreUsed() {
		TestGame game = new TestGame();
		// Without an engine for this level, setting the centre switches the message from the map
		// centre to the Voxy cache.
		game.frame(1, 3.0D, 64.0D, 0.0D).centerX = 64;
		assertTrue(game.renderWorld() > 0);
		assertEquals("Voxy cache unavailable; using map pixel terrain", game.message());
	}

	@Test
	void samplerFindsTheHighestSolidBlockInRange() {
		ClientLevel level = new ClientLevel(Level.OVERWORLD, 63, 320);
		CountingEngine engine = new CountingEngine();
		WorldIdentifier.ENGINES.put(level, engine);
		WorldSection low = engine.section(0, 2, 0);
		low.set(5, 6, 7, id(engine, Blocks.STONE));
		low.set(5, 11, 7, id(engine, Blocks.DIRT));
		// Its block id bits are zero, so the mapper reads air even though higher bits are set.
		low.set(5, 26, 7, 15L << 20);
		// Section y 3 covers 96 to 127, so this sand is at 101.
		engine.section(0, 3, 0).set(5, 5, 7, id(engine, Blocks.SAND));
		engine.section(-1, 2, -2).set(31, 6, 31, id(engine, Blocks.GRAVEL));

		try (VoxyCacheSampler sampler = VoxyCacheSampler.create(level)) {
			// Dirt at 75 over stone at 70; lit air at 90 and sand at 101, above the range, don't count
			VoxyCacheSampler.Sample sample = sampler.sampleHighestSolid(5, 7, 0, 100);
			assertEquals(75, sample.y());
			assertTrue(sample.state().is(Blocks.DIRT));
			// Missing sections above 127 are skipped, and each is asked for once
			assertEquals(101, sampler.sampleHighestSolid(5, 7, 0, 300).y());
			assertNull(sampler.sampleHighestSolid(6, 7, 0, 300));
			// The tally spans all three calls, which share sections 0, 2, 0 and 0, 3, 0, so the
			// sampler must keep its lookups, misses included, across calls.
			assertTrue(engine.asked.values().stream().allMatch(count -> count == 1));
			// World -1, 70, -33 is cell 31, 6, 31 of section -1, 2, -2
			sample = sampler.sampleHighestSolid(-1, -33, 0, 100);
			assertEquals(70, sample.y());
			assertTrue(sample.state().is(Blocks.GRAVEL));
		}
	}
}
