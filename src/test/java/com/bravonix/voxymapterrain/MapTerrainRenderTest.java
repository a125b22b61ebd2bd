/*
 * Drives the mod's world render pass and item-frame submit through TestGame and checks the
 * vertices that TestGame's buffer kept. Maps are framed at chosen spots and their colour bytes
 * painted directly. Assertions read positions, heights and colours back from the last drawing,
 * covering which frames are drawn, height by colour, redraws, the map square, shutdown after a
 * failed draw, and drop walls.
 */
package com.bravonix.voxymapterrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.junit.jupiter.api.Test;

class MapTerrainRenderTest {
	/**
	 * Packed id 6 × 4 + 2 = 26 scales dirt by 255, giving 0xFF906040; the mask drops alpha, which
	 * the buffer never keeps.
	 */
	private static final int DIRT = MapColor.getColorFromPackedId(MapColor.DIRT.id * 4 + 2) & 0xFFFFFF;

	/**
	 * Rows are 128 pixels long, so pixel 2, 1 is index 130; sand at brightness 2 writes 2 × 4 + 2
	 * = 10.
	 */
	private static void paint(MapItemSavedData map, int pixelX, int pixelZ, MapColor color, int brightness) {
		map.colors[pixelX + pixelZ * 128] = (byte) (color.id * 4 + brightness);
	}

	/**
	 * Height of the first y-flat quad of that colour; throws if the last drawing has none.
	 */
	private static float topOf(TestGame game, int color) {
		return game.flatQuads(1).stream().filter(quad -> quad[1] == color).findFirst().orElseThrow()[0];
	}

	@Test
	void worldReliefIsDrawnForNearMapsOfThisDimensionUntilUnloaded() {
		TestGame game = new TestGame();
		MapItemSavedData map = game.frame(1, 3.0D, 64.0D, 0.0D);
		paint(map, 0, 0, MapColor.WATER, 2);
		paint(map, 2, 0, MapColor.SAND, 2);
		paint(map, 4, 0, MapColor.SNOW, 2);
		game.frame(2, -3.0D, 64.0D, 5.0D);
		// Frame 3 is 120 blocks from the camera and frame 4 is in the Nether; the loop below fails
		// on any vertex of theirs.
		game.frame(3, 120.0D, 64.0D, 0.0D);
		game.frame(4, 0.0D, 64.0D, -6.0D).dimension = Level.NETHER;

		assertTrue(game.renderWorld() > 0);
		assertEquals("Voxy map terrain: map center unavailable; using map pixel terrain", game.message());
		int[] perFrame = new int[2];
		for (float[] vertex : game.vertices) {
			// Within half a block of frame 1 (x 3, z 0) is 0, of frame 2 (x -3, z 5) is 1, else
			// -1; y is unchecked.
			int frame = Math.abs(vertex[0] - 3.0F) <= 0.5F && Math.abs(vertex[2]) <= 0.5F ? 0
				: Math.abs(vertex[0] + 3.0F) <= 0.5F && Math.abs(vertex[2] - 5.0F) <= 0.5F ? 1 : -1;
			assertTrue(frame >= 0, "vertex away from the two near frames");
			perFrame[frame]++;
		}
		assertTrue(perFrame[0] > 0 && perFrame[1] > 0);

		// A water pixel stands at sea level, 0.16 above a frame facing up plus the base of 0.36; brighter colours stand higher
		float water = topOf(game, MapColor.getColorFromPackedId(MapColor.WATER.id * 4 + 2) & 0xFFFFFF);
		float sand = topOf(game, MapColor.getColorFromPackedId(MapColor.SAND.id * 4 + 2) & 0xFFFFFF);
		float snow = topOf(game, MapColor.getColorFromPackedId(MapColor.SNOW.id * 4 + 2) & 0xFFFFFF);
		assertEquals(0.52F, water, 1.0E-4F);
		assertTrue(water < sand && sand < snow);
		// A pixel the map gains after it was first drawn is drawn the next time
		paint(map, 6, 0, MapColor.DIRT, 2);
		// renderWorld clears the vertices first, so dirt can only come from this redraw.
		game.renderWorld();
		assertTrue(game.vertices.stream().anyMatch(vertex -> vertex[3] == DIRT));

		game.bindKeys();
		game.press(TestGame.UNLOAD);
		assertEquals(0, game.renderWorld());
		assertEquals(0, game.submitFrame(1));
		game.press(TestGame.RELOAD);
		assertTrue(game.renderWorld() > 0);
	}

	@Test
	void itemFrameTerrainIsSubmittedInsideTheMapSquare() {
		TestGame game = new TestGame();
		MapItemSavedData map = game.frame(1, 3.0D, 64.0D, 0.0D);
		assertTrue(game.submitFrame(1) > 0);
		// types is never cleared, so this exact list means a single debug-quads submission so far.
		assertEquals(List.of(RenderTypes.debugQuads()), game.types);
		paint(map, 0, 0, MapColor.DIRT, 2);
		game.submitFrame(1);
		assertTrue(game.vertices.stream().anyMatch(vertex -> vertex[3] == DIRT));
		// In frame coordinates x and y stay in the 128-pixel square; z is unchecked.
		for (float[] vertex : game.vertices) {
			assertTrue(vertex[0] >= 0.0F && vertex[0] <= 128.0F && vertex[1] >= 0.0F && vertex[1] <= 128.0F);
		}
	}

	@Test
	void aRenderFailureDisablesTheTerrainUntilReload() {
		TestGame game = new TestGame();
		game.frame(1, 3.0D, 64.0D, 0.0D);
		// Every vertex throws; the exception must not escape renderWorld, as the test goes on to
		// read the message.
		game.renderWorld(type -> new VertexConsumer() {
			@Override
			public VertexConsumer addVertex(float x, float y, float z) {
				throw new IllegalStateException("buffer closed");
			}

			@Override
			public VertexConsumer setColor(int red, int green, int blue, int alpha) {
				return this;
			}
		});
		assertEquals("Voxy map terrain crashed while rendering; disabled until reload", game.message());
		assertEquals(0, game.renderWorld());
		assertEquals(0, game.submitFrame(1));
		game.bindKeys();
		game.press(TestGame.RELOAD);
		assertTrue(game.renderWorld() > 0);
	}

	@Test
	void dropWallsStandOnTheEdgeTheyDropFrom() {
		TestGame game = new TestGame();
		MapItemSavedData map = game.frame(1, 0.0D, 64.0D, 0.0D);
		// Snow fills rows 0 to 63, the northern half; the southern half stays unpainted, so the
		// map drops at its middle.
		for (int pixel = 0; pixel < 128 * 64; pixel++) {
			paint(map, pixel % 128, pixel / 128, MapColor.SNOW, 2);
		}
		game.renderWorld();
		// North edge of the map, the edge between the high northern and low southern halves, south edge
		Set<Float> edges = Set.of(-0.49F, 0.0F, 0.49F);
		List<float[]> walls = game.flatQuads(2);
		// At least one wall must stand on that middle edge, at z 0.
		assertTrue(walls.stream().anyMatch(wall -> Math.abs(wall[0]) < 1.0E-4F));
		for (float[] wall : walls) {
			assertTrue(edges.stream().anyMatch(edge -> Math.abs(wall[0] - edge) < 1.0E-4F), "wall off an edge at z " + wall[0]);
		}
	}
}
