// Stand-in for Minecraft's VertexConsumer: takes coloured vertices.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
	VertexConsumer addVertex(float x, float y, float z);

	VertexConsumer setColor(int red, int green, int blue, int alpha);

	default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
		Vector3f point = pose.transformPosition(x, y, z, new Vector3f());
		return this.addVertex(point.x, point.y, point.z);
	}
}
