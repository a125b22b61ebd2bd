// Stand-in for Minecraft's MapColor: a small table of base colours, shaded on maps by brightness.
package net.minecraft.world.level.material;

public final class MapColor {
	private static final MapColor[] BY_ID = new MapColor[64];
	private static final int[] BRIGHTNESS = {176, 216, 255, 136};
	public static final MapColor NONE = new MapColor(0, 0);
	public static final MapColor GRASS = new MapColor(1, 0x70A040);
	public static final MapColor SAND = new MapColor(2, 0xE0D090);
	public static final MapColor FIRE = new MapColor(3, 0xE05020);
	public static final MapColor PLANT = new MapColor(4, 0x208020);
	public static final MapColor SNOW = new MapColor(5, 0xF8F8F8);
	public static final MapColor DIRT = new MapColor(6, 0x906040);
	public static final MapColor STONE = new MapColor(7, 0x707070);
	public static final MapColor WATER = new MapColor(8, 0x3050E0);
	public final int id;
	public final int col;

	private MapColor(int id, int col) {
		this.id = id;
		this.col = col;
		BY_ID[id] = this;
	}

	// A packed id is base id * 4 + brightness (0 to 3); the result is ARGB
	public static int getColorFromPackedId(int packedId) {
		MapColor base = BY_ID[packedId >> 2];
		if (base == null || base == NONE) {
			return 0;
		}
		int scale = BRIGHTNESS[packedId & 3];
		int red = (base.col >> 16 & 0xFF) * scale / 255;
		int green = (base.col >> 8 & 0xFF) * scale / 255;
		int blue = (base.col & 0xFF) * scale / 255;
		return 0xFF000000 | red << 16 | green << 8 | blue;
	}
}
