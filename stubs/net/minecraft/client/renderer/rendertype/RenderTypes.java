// Stand-in for Minecraft's RenderTypes: the render type that the mod draws with.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
	private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");

	public static RenderType debugQuads() {
		return DEBUG_QUADS;
	}
}
