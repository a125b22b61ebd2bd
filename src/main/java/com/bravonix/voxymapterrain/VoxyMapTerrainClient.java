/*
 * Sets up the client side at startup. It creates one terrain renderer, publishes it through a
 * static setter, and hooks its render method to run after translucent features each frame. It also
 * registers three key mappings whose queued presses are drained every client tick to load, unload
 * or reload that same renderer.
 */
package com.bravonix.voxymapterrain;

import com.bravonix.voxymapterrain.render.MapTerrainRenderer;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class VoxyMapTerrainClient implements ClientModInitializer {
	private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("voxy-map-terrain", "controls"));
	private static KeyMapping loadKey;
	private static KeyMapping unloadKey;
	private static KeyMapping reloadKey;

	@Override
	public void onInitializeClient() {
		MapTerrainRenderer renderer = new MapTerrainRenderer();
		// Key code -1 gives each mapping no default key, so the player must bind it in the
		// controls screen.
		loadKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.voxy-map-terrain.load",
			InputConstants.Type.KEYSYM,
			-1,
			CATEGORY
		));
		unloadKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.voxy-map-terrain.unload",
			InputConstants.Type.KEYSYM,
			-1,
			CATEGORY
		));
		reloadKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.voxy-map-terrain.reload",
			InputConstants.Type.KEYSYM,
			-1,
			CATEGORY
		));
		// Publishes the same instance that the render and tick hooks below use.
		MapTerrainRenderer.setInstance(renderer);
		LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(renderer::render);
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Each while loop drains every queued press, so several presses within one tick each
			// trigger the action; within a tick, load runs before unload, then reload.
			while (loadKey.consumeClick()) {
				renderer.setLoaded(true);
			}
			while (unloadKey.consumeClick()) {
				renderer.unload();
			}
			while (reloadKey.consumeClick()) {
				renderer.reload();
			}
		});
	}
}
