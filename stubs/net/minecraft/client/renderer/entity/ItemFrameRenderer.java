// Stand-in for Minecraft's ItemFrameRenderer: only the mixin's target.
package net.minecraft.client.renderer.entity;

public class ItemFrameRenderer {
}
