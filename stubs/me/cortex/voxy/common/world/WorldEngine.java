// Stand-in for Voxy's WorldEngine: a level's cached LOD sections and their block mapper.
package me.cortex.voxy.common.world;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.cortex.voxy.common.world.other.Mapper;

public class WorldEngine {
	private final Mapper mapper = new Mapper();
	private final Map<List<Integer>, WorldSection> sections = new HashMap<>();

	public WorldSection acquireIfExists(int lvl, int x, int y, int z) {
		return this.sections.get(List.of(lvl, x, y, z));
	}

	// The detail-level 0 section at these section coordinates, made empty if missing
	public WorldSection section(int x, int y, int z) {
		return this.sections.computeIfAbsent(List.of(0, x, y, z), key -> new WorldSection());
	}

	public Mapper getMapper() {
		return this.mapper;
	}
}
