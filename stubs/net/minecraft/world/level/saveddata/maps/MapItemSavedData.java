// Stand-in for Minecraft's MapItemSavedData: a map's dimension, centre, scale and 128x128 packed colours.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MapItemSavedData {
	/**
	 * These four are final in Minecraft but assignable here, so tests can set them.
	 */
	public ResourceKey<Level> dimension = Level.OVERWORLD;
	public int centerX;
	public int centerZ;
	public byte scale;
	public final byte[] colors = new byte[128 * 128];
}
