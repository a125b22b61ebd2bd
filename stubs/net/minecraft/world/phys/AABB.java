// Stand-in for Minecraft's AABB: an axis-aligned box.
package net.minecraft.world.phys;

/**
 * Corners are kept as given here, unlike Minecraft's AABB, which swaps each pair so min never
 * exceeds max.
 */
public record AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
	public static AABB ofSize(Vec3 center, double xSize, double ySize, double zSize) {
		return new AABB(
			center.x - xSize / 2.0D, center.y - ySize / 2.0D, center.z - zSize / 2.0D,
			center.x + xSize / 2.0D, center.y + ySize / 2.0D, center.z + zSize / 2.0D
		);
	}

	public boolean contains(double x, double y, double z) {
		return x >= this.minX && x < this.maxX && y >= this.minY && y < this.maxY && z >= this.minZ && z < this.maxZ;
	}
}
