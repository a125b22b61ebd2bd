// Stand-in for Minecraft's ItemStack: an item with its map id, if it is a map.
package net.minecraft.world.item;

import net.minecraft.world.level.saveddata.maps.MapId;

public class ItemStack {
	public final MapId mapId;
	private final Item item;

	public ItemStack(Item item, MapId mapId) {
		this.item = item;
		this.mapId = mapId;
	}

	public boolean is(Item item) {
		return this.item == item;
	}
}
