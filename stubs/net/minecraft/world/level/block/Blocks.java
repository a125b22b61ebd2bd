// Stand-in for Minecraft's Blocks: air, grass and the blocks that the mod colours itself.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.MapColor;

public final class Blocks {
	public static final Block AIR = new Block(MapColor.NONE);
	public static final Block GRASS_BLOCK = new Block(MapColor.GRASS);
	public static final Block WATER = new Block(MapColor.WATER);
	public static final Block LAVA = new Block(MapColor.FIRE);
	public static final Block SNOW = new Block(MapColor.SNOW);
	public static final Block SNOW_BLOCK = new Block(MapColor.SNOW);
	public static final Block POWDER_SNOW = new Block(MapColor.SNOW);
	public static final Block SAND = new Block(MapColor.SAND);
	/**
	 * Minecraft gives red sand the orange map colour, not SAND.
	 */
	public static final Block RED_SAND = new Block(MapColor.SAND);
	public static final Block SANDSTONE = new Block(MapColor.SAND);
	public static final Block STONE = new Block(MapColor.STONE);
	/**
	 * Minecraft's deepslate has its own DEEPSLATE map colour, not STONE.
	 */
	public static final Block DEEPSLATE = new Block(MapColor.STONE);
	public static final Block GRAVEL = new Block(MapColor.STONE);
	public static final Block DIRT = new Block(MapColor.DIRT);
	public static final Block COARSE_DIRT = new Block(MapColor.DIRT);
	public static final Block ROOTED_DIRT = new Block(MapColor.DIRT);
	public static final Block OAK_LEAVES = new Block(MapColor.PLANT);
	public static final Block SPRUCE_LEAVES = new Block(MapColor.PLANT);
	public static final Block BIRCH_LEAVES = new Block(MapColor.PLANT);
	public static final Block JUNGLE_LEAVES = new Block(MapColor.PLANT);
	public static final Block ACACIA_LEAVES = new Block(MapColor.PLANT);
	public static final Block DARK_OAK_LEAVES = new Block(MapColor.PLANT);
	public static final Block MANGROVE_LEAVES = new Block(MapColor.PLANT);
	public static final Block CHERRY_LEAVES = new Block(MapColor.PLANT);
	public static final Block AZALEA_LEAVES = new Block(MapColor.PLANT);
	public static final Block FLOWERING_AZALEA_LEAVES = new Block(MapColor.PLANT);
}
