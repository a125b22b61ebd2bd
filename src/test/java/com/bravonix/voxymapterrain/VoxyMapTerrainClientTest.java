/*
 * Checks the mod's three key mappings (names, category, unbound default) and then the overlay
 * message each key gives once bound.
 */
package com.bravonix.voxymapterrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class VoxyMapTerrainClientTest {
	@Test
	void keysAreRegisteredUnboundAndDriveTheRenderer() {
		TestGame game = new TestGame();
		List<KeyMapping> keys = KeyMappingHelper.REGISTERED;
		// Order matters: TestGame.bindKeys binds by this index.
		assertEquals(List.of("key.voxy-map-terrain.load", "key.voxy-map-terrain.unload", "key.voxy-map-terrain.reload"),
			keys.stream().map(KeyMapping::getName).toList());
		for (KeyMapping key : keys) {
			assertEquals(Identifier.fromNamespaceAndPath("voxy-map-terrain", "controls"), key.getCategory().id());
			// -1 is unbound; the press just below must then send no message.
			assertEquals(-1, key.getKey());
		}

		game.press(TestGame.UNLOAD);
		assertNull(game.client.player.lastOverlayMessage);

		game.bindKeys();
		game.press(TestGame.UNLOAD);
		assertEquals("Voxy map terrain unloaded", game.message());
		game.press(TestGame.LOAD);
		assertEquals("Voxy map terrain enabled", game.message());
		game.press(TestGame.RELOAD);
		assertEquals("Voxy map terrain reloaded", game.message());
	}
}
