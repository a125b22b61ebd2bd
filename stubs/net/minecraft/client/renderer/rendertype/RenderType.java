// Stand-in for Minecraft's RenderType: a named way to draw vertices.
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
