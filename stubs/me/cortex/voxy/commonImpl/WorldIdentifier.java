// Stand-in for Voxy's WorldIdentifier: finds the LOD engine of a level.
package me.cortex.voxy.commonImpl;

import java.util.HashMap;
import java.util.Map;

import me.cortex.voxy.common.world.WorldEngine;
import net.minecraft.world.level.Level;

public final class WorldIdentifier {
	public static final Map<Level, WorldEngine> ENGINES = new HashMap<>();

	public static WorldEngine ofEngineNullable(Level level) {
		return ENGINES.get(level);
	}
}
