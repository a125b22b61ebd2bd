/*
 * Each constructor resets the static Fabric event and key lists and the single Minecraft
 * instance's level and player, then starts the mod so it registers afresh; make a new TestGame
 * before any other call. frame adds map data and a framed map to the level. renderWorld fires the
 * after-translucent event and submitFrame calls the mixin handler directly; both clear vertices,
 * fill them through the shared buffer and return how many arrived. flatQuads reads back the last
 * drawing, and types holds every submission's render type.
 */
package com.bravonix.voxymapterrain;

import com.bravonix.voxymapterrain.mixin.ItemFrameRendererMixin;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.state.ItemFrameRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Plays the host for the tests: a new level and player, the mod started as Fabric starts it,
// the camera at 0, 64, 0, and a buffer that keeps each vertex as x, y, z, rgb
final class TestGame {
	/**
	 * Key codes that bindKeys gives the mappings in registration order and that press then clicks.
	 */
	static final int LOAD = 76;
	static final int UNLOAD = 85;
	static final int RELOAD = 82;

	final Minecraft client = Minecraft.getInstance();
	final GameRenderer gameRenderer = new GameRenderer();
	final List<float[]> vertices = new ArrayList<>();
	/**
	 * Never cleared, so it gathers the render type of every submitFrame since construction.
	 */
	final List<RenderType> types = new ArrayList<>();
	final VertexConsumer buffer = new VertexConsumer() {
		@Override
		public VertexConsumer addVertex(float x, float y, float z) {
			TestGame.this.vertices.add(new float[] {x, y, z, 0});
			return this;
		}

		@Override
		public VertexConsumer setColor(int red, int green, int blue, int alpha) {
			// Must follow addVertex, as it writes the last vertex (on an empty list get(-1)
			// throws); alpha is dropped, so 0x90, 0x60, 0x40 pack to 0x906040.
			TestGame.this.vertices.get(TestGame.this.vertices.size() - 1)[3] = red << 16 | green << 8 | blue;
			return this;
		}
	};

	TestGame() {
		// These lists are static, so without clearing, earlier tests' handlers would still run and
		// bindKeys would bind older mappings.
		ClientTickEvents.END_CLIENT_TICK.handlers.clear();
		LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.handlers.clear();
		KeyMappingHelper.REGISTERED.clear();
		this.client.level = new ClientLevel(Level.OVERWORLD, 63, 320);
		this.client.player = new LocalPlayer();
		this.gameRenderer.getMainCamera().setPosition(new Vec3(0.0D, 64.0D, 0.0D));
		new VoxyMapTerrainClient().onInitializeClient();
	}

	void bindKeys() {
		int[] keys = {LOAD, UNLOAD, RELOAD};
		for (int i = 0; i < keys.length; i++) {
			// Relies on the mod registering load, unload and reload first, in that order; with
			// fewer than three it throws.
			KeyMappingHelper.REGISTERED.get(i).setKey(keys[i]);
		}
	}

	void press(int key) {
		KeyMapping.click(key);
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this.client);
	}

	String message() {
		// Throws NullPointerException if no overlay message was ever sent.
		return this.client.player.lastOverlayMessage.getString();
	}

	// A filled map centred at 0,0 in the overworld, framed facing up
	MapItemSavedData frame(int id, double x, double y, double z) {
		MapItemSavedData map = new MapItemSavedData();
		this.client.level.maps.put(new MapId(id), map);
		this.client.level.entities.add(new ItemFrame(x, y, z, Direction.UP, new ItemStack(Items.FILLED_MAP, new MapId(id))));
		return map;
	}

	int renderWorld(MultiBufferSource source) {
		this.vertices.clear();
		// A fresh identity pose stack, so recorded positions are exactly what the mod emits.
		LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.invoker().afterTranslucentFeatures(new LevelRenderContext(this.gameRenderer, new PoseStack(), source));
		return this.vertices.size();
	}

	int renderWorld() {
		return this.renderWorld(type -> this.buffer);
	}

	// As Mixin would call the handler inside ItemFrameRenderer.submit
	int submitFrame(int id) {
		this.vertices.clear();
		ItemFrameRenderState state = new ItemFrameRenderState();
		state.mapId = new MapId(id);
		// The collector renders at once with the stack's last pose and logs the type, so vertices
		// come in the frame's own coordinates.
		new ItemFrameRendererMixin().voxyMapTerrain$submitTerrain(state, new PoseStack(), (poses, type, renderer) -> {
			this.types.add(type);
			renderer.render(poses.last(), this.buffer);
		}, new CameraRenderState(), new CallbackInfo());
		return this.vertices.size();
	}

	// Each quad of the last drawing whose four vertices share coordinate axis, as that value and the quad's colour
	List<float[]> flatQuads(int axis) {
		List<float[]> flat = new ArrayList<>();
		// Assumes whole quads of four vertices each; a partial last group throws. A quad with y
		// 0.52 at all four corners gives {0.52, rgb} for axis 1.
		for (int i = 0; i < this.vertices.size(); i += 4) {
			float value = this.vertices.get(i)[axis];
			boolean same = true;
			for (int j = 1; j < 4; j++) {
				same &= Math.abs(this.vertices.get(i + j)[axis] - value) < 1.0E-4F;
			}
			if (same) {
				flat.add(new float[] {value, this.vertices.get(i)[3]});
			}
		}
		return flat;
	}
}
