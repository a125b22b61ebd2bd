// Stand-in for Minecraft's ItemFrameRenderState: what the item-frame renderer draws.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.level.saveddata.maps.MapId;

public class ItemFrameRenderState {
	public MapId mapId;
}
