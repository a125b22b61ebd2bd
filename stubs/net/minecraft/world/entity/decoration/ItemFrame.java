// Stand-in for Minecraft's ItemFrame: an entity that holds an item and faces one way.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.maps.MapId;

public class ItemFrame extends Entity {
	private final ItemStack item;
	private final Direction direction;

	public ItemFrame(double x, double y, double z, Direction direction, ItemStack item) {
		super(x, y, z);
		this.direction = direction;
		this.item = item;
	}

	public ItemStack getItem() {
		return this.item;
	}

	public MapId getFramedMapId(ItemStack stack) {
		return stack.mapId;
	}

	public Direction getDirection() {
		return this.direction;
	}
}
