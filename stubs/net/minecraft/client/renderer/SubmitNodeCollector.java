// Stand-in for Minecraft's SubmitNodeCollector: takes geometry that a renderer submits.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface SubmitNodeCollector {
	void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer);

	interface CustomGeometryRenderer {
		void render(PoseStack.Pose pose, VertexConsumer consumer);
	}
}
