// Stand-in for Minecraft's Level: its dimension, heights, entities and map data.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;

public class Level {
	public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "overworld"));
	public static final ResourceKey<Level> NETHER = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "the_nether"));
	public final List<Entity> entities = new ArrayList<>();
	public final Map<MapId, MapItemSavedData> maps = new HashMap<>();
	private final ResourceKey<Level> dimension;
	private final int seaLevel;
	private final int maxY;

	public Level(ResourceKey<Level> dimension, int seaLevel, int maxY) {
		this.dimension = dimension;
		this.seaLevel = seaLevel;
		this.maxY = maxY;
	}

	public ResourceKey<Level> dimension() {
		return this.dimension;
	}

	public int getSeaLevel() {
		return this.seaLevel;
	}

	public int getMaxY() {
		return this.maxY;
	}

	/**
	 * An entity is kept only if its position lies inside the box, whereas Minecraft matches
	 * entities whose bounding box intersects it.
	 */
	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
		return this.entities.stream()
			.filter(type::isInstance)
			.map(type::cast)
			.filter(entity -> box.contains(entity.getX(), entity.getY(), entity.getZ()) && predicate.test(entity))
			.toList();
	}
}
