// Stand-in for the game's start under Fabric Loader: the example that plays the host. It loads the client
// entrypoint named in fabric.mod.json, sets up a level with two framed maps (one over Voxy's stand-in cache),
// and renders, ticks and clicks the mod's keys as the game would. Not shipped.
package net.minecraft.client.main;

import com.bravonix.voxymapterrain.mixin.ItemFrameRendererMixin;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.cortex.voxy.common.world.WorldEngine;
import me.cortex.voxy.commonImpl.WorldIdentifier;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.state.ItemFrameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Main {
	private static final Minecraft CLIENT = Minecraft.getInstance();
	private static final GameRenderer GAME_RENDERER = new GameRenderer();
	private static int vertices;
	private static final VertexConsumer COUNTER = new VertexConsumer() {
		@Override
		public VertexConsumer addVertex(float x, float y, float z) {
			vertices++;
			return this;
		}

		@Override
		public VertexConsumer setColor(int red, int green, int blue, int alpha) {
			return this;
		}
	};

	/**
	 * Unlike the game's Main, which parses launch options and opens a window, this ignores args.
	 * It drives the mod's hooks directly and prints quad counts after each render.
	 */
	public static void main(String[] args) throws Exception {
		try (InputStream json = Main.class.getResourceAsStream("/fabric.mod.json")) {
			// Only the first class in the client array is built and run, whereas Fabric Loader
			// runs every client entrypoint listed there.
			Matcher entrypoint = Pattern.compile("\"client\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(new String(json.readAllBytes(), StandardCharsets.UTF_8));
			entrypoint.find();
			((ClientModInitializer) Class.forName(entrypoint.group(1)).getConstructor().newInstance()).onInitializeClient();
		}

		CLIENT.level = new ClientLevel(Level.OVERWORLD, 63, 320);
		CLIENT.player = new LocalPlayer();
		GAME_RENDERER.getMainCamera().setPosition(new Vec3(0.0D, 65.0D, 0.0D));
		// Map 1 is centred at 0,0: bands of water, sand, grass and snow
		MapItemSavedData painted = frame(1, 2.0D, Direction.NORTH);
		MapColor[] bands = {MapColor.WATER, MapColor.SAND, MapColor.GRASS, MapColor.SNOW};
		for (int pixel = 0; pixel < painted.colors.length; pixel++) {
			painted.colors[pixel] = (byte) (bands[pixel / 128 / 32].id * 4 + 2);
		}
		// Map 2 is centred at 64, 64, over world 0..127, where Voxy has cached a slope from a lake up to grass
		MapItemSavedData cached = frame(2, -2.0D, Direction.UP);
		cached.centerX = 64;
		cached.centerZ = 64;
		WorldEngine engine = new WorldEngine();
		WorldIdentifier.ENGINES.put(CLIENT.level, engine);
		for (int x = 0; x < 128; x++) {
			for (int z = 0; z < 128; z++) {
				int y = 64 + (x + z) / 8;
				long block = engine.getMapper().getIdForBlockState((y < 70 ? Blocks.WATER : Blocks.GRASS_BLOCK).defaultBlockState());
				engine.section(x >> 5, y >> 5, z >> 5).set(x & 31, y & 31, z & 31, block);
			}
		}

		int[] keys = {76, 85, 82};
		for (int i = 0; i < keys.length; i++) {
			KeyMappingHelper.REGISTERED.get(i).setKey(keys[i]);
		}
		render();
		press(85);
		render();
		press(76);
		press(82);
		render();
	}

	private static MapItemSavedData frame(int id, double x, Direction facing) {
		MapItemSavedData map = new MapItemSavedData();
		CLIENT.level.maps.put(new MapId(id), map);
		CLIENT.level.entities.add(new ItemFrame(x, 65.0D, -3.0D, facing, new ItemStack(Items.FILLED_MAP, new MapId(id))));
		return map;
	}

	private static void press(int key) {
		KeyMapping.click(key);
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
	}

	private static void render() {
		vertices = 0;
		LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.invoker().afterTranslucentFeatures(new LevelRenderContext(GAME_RENDERER, new PoseStack(), type -> COUNTER));
		int world = vertices / 4;
		vertices = 0;
		for (int id = 1; id <= 2; id++) {
			ItemFrameRenderState state = new ItemFrameRenderState();
			state.mapId = new MapId(id);
			// The mixin handler is called directly with a fresh pose stack, whereas Mixin would
			// run it inside ItemFrameRenderer.submit just before MapRenderer.render.
			new ItemFrameRendererMixin().voxyMapTerrain$submitTerrain(state, new PoseStack(), (poses, type, renderer) -> renderer.render(poses.last(), COUNTER), new CameraRenderState(), new CallbackInfo());
		}
		System.out.println("render: " + world + " quads in the world, " + vertices / 4 + " in the item frames");
	}
}
