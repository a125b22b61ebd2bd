package com.bravonix.voxymapterrain;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

// Plays the host for the tests: a new level and player, the mod started as Fabric starts it
final class TestGame {
	static final int LOAD = 76;
	static final int UNLOAD = 85;
	static final int RELOAD = 82;

	final Minecraft client = Minecraft.getInstance();

	TestGame() {
		ClientTickEvents.END_CLIENT_TICK.handlers.clear();
		KeyMappingHelper.REGISTERED.clear();
		this.client.level = new ClientLevel(Level.OVERWORLD, 63, 320);
		this.client.player = new LocalPlayer();
		new VoxyMapTerrainClient().onInitializeClient();
	}

	void bindKeys() {
		int[] keys = {LOAD, UNLOAD, RELOAD};
		for (int i = 0; i < keys.length; i++) {
			KeyMappingHelper.REGISTERED.get(i).setKey(keys[i]);
		}
	}

	void press(int key) {
		KeyMapping.click(key);
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this.client);
	}

	String message() {
		return this.client.player.lastOverlayMessage.getString();
	}
}
