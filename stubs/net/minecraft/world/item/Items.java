// Stand-in for Minecraft's Items: the item that the mod looks for.
package net.minecraft.world.item;

public final class Items {
	public static final Item FILLED_MAP = new MapItem();
}
