// Stand-in for Minecraft's Entity: something at a position in the level.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class Entity {
	private final Vec3 position;

	public Entity(double x, double y, double z) {
		this.position = new Vec3(x, y, z);
	}

	public double getX() {
		return this.position.x;
	}

	public double getY() {
		return this.position.y;
	}

	public double getZ() {
		return this.position.z;
	}
}
