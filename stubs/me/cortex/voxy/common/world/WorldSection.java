// Stand-in for Voxy's WorldSection: 32x32x32 mapping ids, indexed (y << 10) | (z << 5) | x.
package me.cortex.voxy.common.world;

public class WorldSection {
	private final long[] data = new long[32 * 32 * 32];

	public void set(int x, int y, int z, long mappingId) {
		this.data[(y << 10) | (z << 5) | x] = mappingId;
	}

	public long[] copyData() {
		return this.data.clone();
	}

	// The stand-in never evicts a section, so there is no reference to drop
	public void release() {
	}
}
