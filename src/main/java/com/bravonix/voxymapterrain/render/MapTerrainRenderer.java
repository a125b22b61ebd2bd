/*
 * Draws raised terrain over framed maps by building one cached mesh per map and emitting it as
 * quads. Each column holds the height and block colour of the highest solid block that
 * VoxyCacheSampler finds, or a height and colour derived from the map's own pixels when no world
 * centre or sampler is available. Both render and submitItemFrameTerrain share one path: resolve
 * the build area, form a MeshKey, evict other meshes for that map id, then build on a cache miss.
 * The mesh cache is cleared on a dimension change, unload, reload and any caught runtime
 * exception; an exception also stops both entry points until reload.
 */
package com.bravonix.voxymapterrain.render;

import com.bravonix.voxymapterrain.voxy.VoxyCacheSampler;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ItemFrameRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MapTerrainRenderer {
	private static final int MAP_PIXELS = 128;
	/**
	 * Columns are taken every 2 map pixels, so a 128-pixel map gives 64 × 64 = 4096 columns, each
	 * covering a 2 × 2 pixel cell.
	 */
	private static final int SAMPLE_STRIDE = 2;
	/**
	 * Half the edge of the cube searched for item frames; doubled at use, it gives a 192-block box
	 * centred on the camera.
	 */
	private static final double SEARCH_RADIUS = 96.0D;
	/**
	 * Used when a map pixel's colour index is 0, which mapPixelColor returns as 0.
	 */
	private static final int DEFAULT_FALLBACK_COLOR = 0x65A83F;

	/**
	 * Stays null until setInstance is called.
	 */
	private static MapTerrainRenderer instance;

	/**
	 * Each lookup first removes keys with the same map id but different fields, so this holds at
	 * most one mesh per map id.
	 */
	private final Map<MeshKey, TerrainMesh> meshes = new HashMap<>();
	/**
	 * Starts true, so rendering runs without any call to setLoaded.
	 */
	private boolean loaded = true;
	private int lastDimensionHash = 0;
	/**
	 * Set by either catch block and cleared only by unload or reload.
	 */
	private boolean renderDisabledAfterCrash = false;

	public static void setInstance(MapTerrainRenderer renderer) {
		instance = renderer;
	}

	public static MapTerrainRenderer getInstance() {
		return instance;
	}

	/**
	 * Unlike reload, this keeps cached meshes and the crash flag, so enabling after a crash still
	 * draws nothing.
	 */
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
		if (loaded) {
			notify("Voxy map terrain enabled");
		}
	}

	public void unload() {
		this.meshes.clear();
		this.loaded = false;
		this.renderDisabledAfterCrash = false;
		notify("Voxy map terrain unloaded");
	}

	/**
	 * Emptying the cache makes every visible map rebuild its mesh on the next render.
	 */
	public void reload() {
		this.meshes.clear();
		this.loaded = true;
		this.renderDisabledAfterCrash = false;
		notify("Voxy map terrain reloaded");
	}

	public void render(LevelRenderContext context) {
		Minecraft client = Minecraft.getInstance();
		if (!this.loaded || this.renderDisabledAfterCrash || client.level == null || client.player == null || context.bufferSource() == null) {
			return;
		}

		try {
			this.renderSafely(context, client);
		} catch (RuntimeException exception) {
			// Clearing the meshes and setting the flag makes later calls return at the guard above
			// instead of failing again each frame.
			this.meshes.clear();
			this.renderDisabledAfterCrash = true;
			notify("Voxy map terrain crashed while rendering; disabled until reload");
			exception.printStackTrace();
		}
	}

	private void renderSafely(LevelRenderContext context, Minecraft client) {
		// Mesh keys carry no dimension, so the cache is dropped whenever the dimension
		// identifier's hash changes.
		int dimensionHash = client.level.dimension().identifier().hashCode();
		if (this.lastDimensionHash != dimensionHash) {
			this.meshes.clear();
			this.lastDimensionHash = dimensionHash;
		}

		Vec3 camera = context.gameRenderer().getMainCamera().position();
		// AABB.ofSize takes full edge lengths, hence the radius is doubled.
		AABB searchBox = AABB.ofSize(camera, SEARCH_RADIUS * 2.0D, SEARCH_RADIUS * 2.0D, SEARCH_RADIUS * 2.0D);
		List<ItemFrame> frames = client.level.getEntitiesOfClass(ItemFrame.class, searchBox, frame -> frame.getItem().is(Items.FILLED_MAP));
		if (frames.isEmpty()) {
			return;
		}

		VertexConsumer consumer = context.bufferSource().getBuffer(RenderTypes.debugQuads());
		PoseStack poses = context.poseStack();
		for (ItemFrame frame : frames) {
			ItemStack stack = frame.getItem();
			MapId mapId = frame.getFramedMapId(stack);
			if (mapId == null) {
				continue;
			}

			MapItemSavedData mapState = MapItem.getSavedData(mapId, client.level);
			// Maps recorded in another dimension are skipped, since the sampler reads the client's
			// current level.
			if (mapState == null || !mapState.dimension.equals(client.level.dimension())) {
				continue;
			}

			BuildArea area = this.resolveBuildArea(mapState);
			// Hashing the colour array gives a new key whenever the map's pixels change, which
			// triggers a rebuild.
			MeshKey key = new MeshKey(mapId.id(), area.centerX, area.centerZ, mapState.scale, Arrays.hashCode(mapState.colors));
			this.meshes.keySet().removeIf(old -> old.mapId() == key.mapId() && !old.equals(key));
			TerrainMesh mesh = this.meshes.computeIfAbsent(key, ignored -> this.buildMesh(client, mapState, area));
			if (mesh == null || mesh.isEmpty()) {
				continue;
			}

			poses.pushPose();
			// Offsets are taken from the camera position, placing the mesh at the frame relative
			// to the camera.
			poses.translate(
				frame.getX() - camera.x,
				frame.getY() - camera.y,
				frame.getZ() - camera.z
			);
			// Frames facing up or down are lifted by 0.16 blocks before the mesh is emitted.
			if (frame.getDirection().getAxis().isVertical()) {
				poses.translate(0.0D, 0.16D, 0.0D);
			}
			mesh.emit(consumer, poses, frame.getDirection());
			poses.popPose();
		}
	}

	public void submitItemFrameTerrain(ItemFrameRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
		Minecraft client = Minecraft.getInstance();
		// Unlike render, this does not require a player; notify then shows nothing.
		if (!this.loaded || this.renderDisabledAfterCrash || client.level == null || state.mapId == null) {
			return;
		}

		try {
			MapItemSavedData mapState = MapItem.getSavedData(state.mapId, client.level);
			if (mapState == null) {
				return;
			}
			if (!mapState.dimension.equals(client.level.dimension())) {
				return;
			}

			BuildArea area = this.resolveBuildArea(mapState);
			MeshKey key = new MeshKey(state.mapId.id(), area.centerX, area.centerZ, mapState.scale, Arrays.hashCode(mapState.colors));
			this.meshes.keySet().removeIf(old -> old.mapId() == key.mapId() && !old.equals(key));
			TerrainMesh mesh = this.meshes.computeIfAbsent(key, ignored -> this.buildMesh(client, mapState, area));
			if (mesh == null || mesh.isEmpty()) {
				return;
			}

			// The lambda keeps the mesh and emits its map-pixel geometry later with the pose the
			// collector supplies.
			collector.submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> mesh.emitMapPixels(consumer, pose));
		} catch (RuntimeException exception) {
			this.meshes.clear();
			this.renderDisabledAfterCrash = true;
			notify("Voxy map terrain crashed while rendering; disabled until reload");
			exception.printStackTrace();
		}
	}

	private TerrainMesh buildMesh(Minecraft client, MapItemSavedData mapState, BuildArea area) {
		int seaLevel = client.level.getSeaLevel();
		// Sampling starts at sea level, not at the bottom of the world
		int minY = seaLevel;
		int maxY = client.level.getMaxY() - 1;
		// Blocks per map pixel; for example map scale 2 gives 4 blocks.
		int scale = 1 << mapState.scale;
		TerrainMesh.Builder builder = new TerrainMesh.Builder(seaLevel, 96);
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		// Without a world centre, no sampler is opened and every column comes from map pixels.
		if (!area.hasWorldCenter) {
			for (int pixelZ = 0; pixelZ < MAP_PIXELS; pixelZ += SAMPLE_STRIDE) {
				for (int pixelX = 0; pixelX < MAP_PIXELS; pixelX += SAMPLE_STRIDE) {
					float x0 = (float) pixelX / MAP_PIXELS;
					float z0 = (float) pixelZ / MAP_PIXELS;
					float x1 = (float) Math.min(MAP_PIXELS, pixelX + SAMPLE_STRIDE) / MAP_PIXELS;
					float z1 = (float) Math.min(MAP_PIXELS, pixelZ + SAMPLE_STRIDE) / MAP_PIXELS;
					this.addMapPixelFallbackColumn(builder, mapState, pixelX, pixelZ, x0, z0, x1, z1, seaLevel);
				}
			}
		} else {
			// try-with-resources closes the sampler on every exit, including the early fallback
			// return.
			try (VoxyCacheSampler sampler = VoxyCacheSampler.create(client.level)) {
				if (sampler == null) {
					TerrainMesh fallback = this.buildMapPixelFallback(mapState, seaLevel);
					notify("Voxy cache unavailable; using map pixel terrain");
					return fallback;
				}

				// Top-left world corner of the map; for example centre 1000 at scale 4 gives 1000
				// - 64 × 4 = 744, and pixelX 10 then samples worldX 784.
				int startX = area.centerX - (MAP_PIXELS / 2) * scale;
				int startZ = area.centerZ - (MAP_PIXELS / 2) * scale;
				for (int pixelZ = 0; pixelZ < MAP_PIXELS; pixelZ += SAMPLE_STRIDE) {
					for (int pixelX = 0; pixelX < MAP_PIXELS; pixelX += SAMPLE_STRIDE) {
						int worldX = startX + pixelX * scale;
						int worldZ = startZ + pixelZ * scale;
						float x0 = (float) pixelX / MAP_PIXELS;
						float z0 = (float) pixelZ / MAP_PIXELS;
						// Math.min keeps the far edge within the map: pixelX 126 gives x0 0.984375
						// and x1 1.0.
						float x1 = (float) Math.min(MAP_PIXELS, pixelX + SAMPLE_STRIDE) / MAP_PIXELS;
						float z1 = (float) Math.min(MAP_PIXELS, pixelZ + SAMPLE_STRIDE) / MAP_PIXELS;
						VoxyCacheSampler.Sample sample = sampler.sampleHighestSolid(worldX, worldZ, minY, maxY);
						// A column with no sample falls back to its map pixel, so one mesh can mix
						// sampled and pixel columns.
						if (sample == null) {
							this.addMapPixelFallbackColumn(builder, mapState, pixelX, pixelZ, x0, z0, x1, z1, seaLevel);
							continue;
						}

						int color = colorFor(sample.state(), client, pos.set(worldX, sample.y(), worldZ));
						// The final flag is true for sampled columns and false for map-pixel
						// columns.
						builder.add(x0, z0, x1, z1, sample.y(), color, true);
					}
				}
			}
		}

		TerrainMesh mesh = builder.build();
		// An empty build is replaced by a mesh made wholly from map pixels.
		if (mesh.isEmpty()) {
			mesh = this.buildMapPixelFallback(mapState, seaLevel);
			notify("Voxy map terrain: Voxy cache had no columns, using map fallback");
		} else {
			String reason = area.hasWorldCenter
				? "Voxy map terrain: built " + mesh.columnCount() + " Voxy/map columns at " + area.centerX + ", " + area.centerZ
				: "Voxy map terrain: map center unavailable; using map pixel terrain";
			notify(reason);
		}
		return mesh;
	}

	private void addMapPixelFallbackColumn(
		TerrainMesh.Builder builder,
		MapItemSavedData mapState,
		int pixelX,
		int pixelZ,
		float x0,
		float z0,
		float x1,
		float z1,
		int seaLevel
	) {
		// Colours are stored row by row; pixel (10, 3) reads index 10 + 3 × 128 = 394.
		int color = mapPixelColor(mapState.colors[pixelX + pixelZ * MAP_PIXELS]);
		if (color == 0) {
			color = DEFAULT_FALLBACK_COLOR;
		}
		// Land height runs from seaLevel + 3 to seaLevel + 35; the default 0x65A83F has brightness
		// 110, giving 110 × 32 / 255 = 13 and a height of seaLevel + 16.
		int height = isWaterish(color)
			? seaLevel
			: seaLevel + 3 + brightness(color) * 32 / 255;
		builder.add(x0, z0, x1, z1, height, color, false);
	}

	// A centre of 0,0 is treated as a map without a known world position
	private BuildArea resolveBuildArea(MapItemSavedData mapState) {
		if (mapState.centerX == 0 && mapState.centerZ == 0) {
			return new BuildArea(0, 0, false);
		}
		return new BuildArea(mapState.centerX, mapState.centerZ, true);
	}

	/**
	 * Same column grid as the no-centre branch of buildMesh, but in its own builder.
	 */
	private TerrainMesh buildMapPixelFallback(MapItemSavedData mapState, int seaLevel) {
		TerrainMesh.Builder builder = new TerrainMesh.Builder(seaLevel, 96);
		for (int pixelZ = 0; pixelZ < MAP_PIXELS; pixelZ += SAMPLE_STRIDE) {
			for (int pixelX = 0; pixelX < MAP_PIXELS; pixelX += SAMPLE_STRIDE) {
				float x0 = (float) pixelX / MAP_PIXELS;
				float z0 = (float) pixelZ / MAP_PIXELS;
				float x1 = (float) Math.min(MAP_PIXELS, pixelX + SAMPLE_STRIDE) / MAP_PIXELS;
				float z1 = (float) Math.min(MAP_PIXELS, pixelZ + SAMPLE_STRIDE) / MAP_PIXELS;
				this.addMapPixelFallbackColumn(builder, mapState, pixelX, pixelZ, x0, z0, x1, z1, seaLevel);
			}
		}
		return builder.build();
	}

	private static int mapPixelColor(byte packedColor) {
		// Bytes above 127 are negative in Java, so the index is widened without sign.
		int index = Byte.toUnsignedInt(packedColor);
		if (index == 0) {
			return 0;
		}
		// The mask keeps only the 24 RGB bits.
		return MapColor.getColorFromPackedId(index) & 0xFFFFFF;
	}

	private static boolean isWaterish(int color) {
		int r = color >> 16 & 0xFF;
		int g = color >> 8 & 0xFF;
		int b = color & 0xFF;
		// Blue must exceed red by over 25 and green by over 10; 0x2F74D0 (47, 116, 208) passes
		// both.
		return b > r + 25 && b > g + 10;
	}

	private static int brightness(int color) {
		int r = color >> 16 & 0xFF;
		int g = color >> 8 & 0xFF;
		int b = color & 0xFF;
		// Integer mean of the three channels, from 0 to 255.
		return (r + g + b) / 3;
	}

	/**
	 * Common blocks get fixed colours; other blocks use their map colour at the position, with a
	 * fixed green if that lookup throws.
	 */
	private static int colorFor(BlockState state, Minecraft client, BlockPos pos) {
		if (state.is(Blocks.WATER)) {
			return 0x2F74D0;
		}
		if (state.is(Blocks.LAVA)) {
			return 0xF06A1A;
		}
		if (state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.POWDER_SNOW)) {
			return 0xF2F7F7;
		}
		if (state.is(Blocks.SAND) || state.is(Blocks.RED_SAND) || state.is(Blocks.SANDSTONE)) {
			return 0xD9C37A;
		}
		if (state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE) || state.is(Blocks.GRAVEL)) {
			return 0x868681;
		}
		if (state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT) || state.is(Blocks.ROOTED_DIRT)) {
			return 0x89623B;
		}
		if (state.is(Blocks.OAK_LEAVES) || state.is(Blocks.SPRUCE_LEAVES) || state.is(Blocks.BIRCH_LEAVES)
			|| state.is(Blocks.JUNGLE_LEAVES) || state.is(Blocks.ACACIA_LEAVES) || state.is(Blocks.DARK_OAK_LEAVES)
			|| state.is(Blocks.MANGROVE_LEAVES) || state.is(Blocks.CHERRY_LEAVES) || state.is(Blocks.AZALEA_LEAVES)
			|| state.is(Blocks.FLOWERING_AZALEA_LEAVES)) {
			return 0x3F8F3E;
		}
		try {
			return state.getMapColor(client.level, pos).col;
		} catch (RuntimeException ignored) {
			return 0x6FBF4A;
		}
	}

	private static void notify(String message) {
		Minecraft client = Minecraft.getInstance();
		// Messages go to the action-bar overlay and are dropped while no player exists.
		if (client.player != null) {
			client.player.sendOverlayMessage(Component.literal(message));
		}
	}

	/**
	 * Record equality compares every field, so a change to the id, centre, scale or colour hash
	 * makes a new key.
	 */
	private record MeshKey(int mapId, int centerX, int centerZ, byte scale, int colorsHash) {
	}

	/**
	 * hasWorldCenter is false only for a map centred at 0, 0.
	 */
	private record BuildArea(int centerX, int centerZ, boolean hasWorldCenter) {
	}
}
