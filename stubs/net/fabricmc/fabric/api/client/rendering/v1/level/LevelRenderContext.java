// Stand-in for Fabric API's LevelRenderContext: what the game hands to a level-render handler.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;

public record LevelRenderContext(GameRenderer gameRenderer, PoseStack poseStack, MultiBufferSource bufferSource) {
}
