// Stand-in for Minecraft's MapItem: looks a map's data up in the level.
package net.minecraft.world.item;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
	public static MapItemSavedData getSavedData(MapId id, Level level) {
		return level.maps.get(id);
	}
}
