/*
 * Builds a relief mesh from terrain columns laid out on a 64 by 64 grid and writes it as coloured
 * quads. Builder places each column in a grid cell, then copies height and colour from adjacent
 * cells into empty ones. build passes the column list and the same grid array to TerrainMesh. emit
 * draws each column as a raised top face in a frame-aligned basis, while emitMapPixels draws it in
 * a 128-unit square with depth on z. Side walls are added only where a column rises above its
 * neighbour or stands at the grid edge.
 */
package com.bravonix.voxymapterrain.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class TerrainMesh {
    /**
     * Centred normalized coordinates are scaled by this, so the mesh spans 0.98 of a unit frame.
     */
    private static final float FRAME_SIZE = 0.98F;
    /**
     * Depth of the floor used for walls at the grid edge. It is also the base that front adds to
     * every column.
     */
    private static final float BASE_OFFSET = 0.28F;
    private static final float MAX_VOXY_RELIEF = 0.90F;
    private static final float MAX_FALLBACK_RELIEF = 0.32F;
    private static final float VOXY_MAP_PIXELS_PER_BLOCK = 0.72F;
    private static final float FALLBACK_MAP_PIXELS_PER_BLOCK = 0.35F;
    private static final float MAX_VOXY_MAP_DEPTH = 58.0F;
    private static final float MAX_FALLBACK_MAP_DEPTH = 28.0F;

    /**
     * Kept in insertion order. The grid is indexed [x][z] and may hold null cells, which neighbor
     * reports as absent.
     */
    private final List<Column> columns;
    private final Column[][] grid;
    private final int width;
    private final int depth;
    private final int seaLevel;
    private final int heightWindow;

    TerrainMesh(List<Column> columns, Column[][] grid, int width, int depth, int seaLevel, int heightWindow) {
        this.columns = columns;
        this.grid = grid;
        this.width = width;
        this.depth = depth;
        this.seaLevel = seaLevel;
        // A floor of 16 keeps the divisor in front from being zero or very small.
        this.heightWindow = Math.max(16, heightWindow);
    }

    boolean isEmpty() {
        return this.columns.isEmpty();
    }

    int columnCount() {
        return this.columns.size();
    }

    /**
     * Normalized x maps to the basis right axis, and z maps to planeUp with z flipped. For
     * example, x0 = 1/64 gives (0.015625 - 0.5) * 0.98 = -0.4746875.
     */
    void emit(VertexConsumer consumer, PoseStack poses, Direction facing) {
        Basis basis = Basis.forFacing(facing);
        Matrix4f matrix = poses.last().pose();

        for (Column column : this.columns) {
            float front = this.front(column);
            float x0 = (column.x0 - 0.5F) * FRAME_SIZE;
            float x1 = (column.x1 - 0.5F) * FRAME_SIZE;
            // y0 comes from z1 and y1 from z0 because of the flip, which keeps y0 below y1.
            float y0 = (0.5F - column.z1) * FRAME_SIZE;
            float y1 = (0.5F - column.z0) * FRAME_SIZE;

            Vector3f p001 = basis.point(x0, y0, front);
            Vector3f p011 = basis.point(x0, y1, front);
            Vector3f p101 = basis.point(x1, y0, front);
            Vector3f p111 = basis.point(x1, y1, front);

            int color = column.color;
            quad(consumer, matrix, p001, p101, p111, p011, color);

            Column west = this.neighbor(column, -1, 0);
            Column east = this.neighbor(column, 1, 0);
            Column north = this.neighbor(column, 0, -1);
            Column south = this.neighbor(column, 0, 1);
            // Each side uses its own darkening factor so the four walls shade apart. The endpoint
            // order fixes which way each wall's quad winds.
            this.emitDropFace(consumer, matrix, basis, column, west, x0, y0, x0, y1, darken(color, 0.68F));
            this.emitDropFace(consumer, matrix, basis, column, east, x1, y1, x1, y0, darken(color, 0.62F));
            this.emitDropFace(consumer, matrix, basis, column, north, x1, y1, x0, y1, darken(color, 0.58F));
            this.emitDropFace(consumer, matrix, basis, column, south, x0, y0, x1, y0, darken(color, 0.74F));
        }
    }

    /**
     * Uses 128 units per normalized unit with z unflipped. Height is pushed toward negative z, so
     * higher columns sit at more negative depths.
     */
    public void emitMapPixels(VertexConsumer consumer, PoseStack.Pose pose) {
        Matrix4f matrix = pose.pose();
        for (Column column : this.columns) {
            float top = this.mapTop(column);
            // Edge walls reach down to -2. mapTop never exceeds -4.5, so a column at the grid edge
            // always gets its outer wall.
            float base = -2.0F;
            float x0 = column.x0 * 128.0F;
            float x1 = column.x1 * 128.0F;
            float y0 = column.z0 * 128.0F;
            float y1 = column.z1 * 128.0F;

            Vector3f p001 = new Vector3f(x0, y0, top);
            Vector3f p101 = new Vector3f(x1, y0, top);
            Vector3f p111 = new Vector3f(x1, y1, top);
            Vector3f p011 = new Vector3f(x0, y1, top);

            int color = column.color;
            quad(consumer, matrix, p001, p101, p111, p011, color);

            Column west = this.neighbor(column, -1, 0);
            Column east = this.neighbor(column, 1, 0);
            Column north = this.neighbor(column, 0, -1);
            Column south = this.neighbor(column, 0, 1);
            this.emitMapDropFace(consumer, matrix, column, west, x0, y1, x0, y0, base, darken(color, 0.68F));
            this.emitMapDropFace(consumer, matrix, column, east, x1, y0, x1, y1, base, darken(color, 0.62F));
            this.emitMapDropFace(consumer, matrix, column, north, x0, y0, x1, y0, base, darken(color, 0.58F));
            this.emitMapDropFace(consumer, matrix, column, south, x1, y1, x0, y1, base, darken(color, 0.74F));
        }
    }

    private void emitMapDropFace(VertexConsumer consumer, Matrix4f matrix, Column column, Column neighbor, float ax, float ay, float bx, float by, float base, int color) {
        float top = this.mapTop(column);
        float bottom = neighbor == null ? base : this.mapTop(neighbor);
        // A wall is drawn only when the neighbour's top is more than 0.75 closer to zero, meaning
        // the neighbour is less raised.
        if (bottom <= top + 0.75F) {
            return;
        }

        Vector3f aTop = new Vector3f(ax, ay, top);
        Vector3f bTop = new Vector3f(bx, by, top);
        Vector3f bBottom = new Vector3f(bx, by, bottom);
        Vector3f aBottom = new Vector3f(ax, ay, bottom);
        quad(consumer, matrix, aTop, bTop, bBottom, aBottom, color);
    }

    /**
     * Example: a voxy column 20 blocks above sea level gives 20 * 0.72 = 14.4, under the cap of
     * 58, so its top is -17.4. At or below sea level the relief is 0, raised to 1.5, giving -4.5.
     */
    private float mapTop(Column column) {
        float pixelsPerBlock = column.voxy ? VOXY_MAP_PIXELS_PER_BLOCK : FALLBACK_MAP_PIXELS_PER_BLOCK;
        float maxDepth = column.voxy ? MAX_VOXY_MAP_DEPTH : MAX_FALLBACK_MAP_DEPTH;
        float relief = Math.min(maxDepth, Math.max(0.0F, (column.height - this.seaLevel) * pixelsPerBlock));
        return -3.0F - Math.max(1.5F, relief);
    }

    private void emitDropFace(VertexConsumer consumer, Matrix4f matrix, Basis basis, Column column, Column neighbor, float ax, float ay, float bx, float by, int color) {
        float top = this.front(column);
        float bottom = neighbor == null ? BASE_OFFSET : this.front(neighbor);
        // Walls are skipped unless the neighbour sits at least 0.01 lower. front is never below
        // 0.36, so edge walls against the 0.28 floor are always drawn.
        if (bottom >= top - 0.01F) {
            return;
        }

        Vector3f aTop = basis.point(ax, ay, top);
        Vector3f bTop = basis.point(bx, by, top);
        Vector3f bBottom = basis.point(bx, by, bottom);
        Vector3f aBottom = basis.point(ax, ay, bottom);
        quad(consumer, matrix, aTop, bTop, bBottom, aBottom, color);
    }

    private float front(Column column) {
        float maxRelief = column.voxy ? MAX_VOXY_RELIEF : MAX_FALLBACK_RELIEF;
        // The float cast keeps the division fractional. Example: 32 blocks above sea level with a
        // window of 64 on a voxy column gives 0.5 * 0.9 = 0.45, so front is 0.73. Heights past the
        // window are capped at maxRelief.
        float relief = Math.min(maxRelief, (float) (column.height - this.seaLevel) / this.heightWindow * maxRelief);
        // Negative relief below sea level becomes 0.08, so every top stays above BASE_OFFSET.
        return BASE_OFFSET + Math.max(0.08F, relief);
    }

    private Column neighbor(Column column, int dx, int dz) {
        int x = column.gridX + dx;
        int z = column.gridZ + dz;
        // Cells outside the grid give null, as do empty cells inside it. Both emitters treat
        // either case as an edge.
        if (x < 0 || z < 0 || x >= this.width || z >= this.depth) {
            return null;
        }
        return this.grid[x][z];
    }

    private static void quad(VertexConsumer consumer, Matrix4f matrix, Vector3f a, Vector3f b, Vector3f c, Vector3f d, int color) {
        vertex(consumer, matrix, a, color);
        vertex(consumer, matrix, b, color);
        vertex(consumer, matrix, c, color);
        // Writes four vertices in order. How they form a face depends on the consumer's mode.
        vertex(consumer, matrix, d, color);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vector3f point, int color) {
        // Takes the low 24 bits as RGB and ignores any top byte. Alpha is fixed at 240.
        consumer.addVertex(matrix, point.x, point.y, point.z)
                .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, 240);
    }

    /**
     * Example: 0x804020 with factor 0.5 gives 64, 32 and 16, which is 0x402010. Alpha is not
     * carried over.
     */
    private static int darken(int color, float factor) {
        int r = Math.round(((color >> 16) & 0xFF) * factor);
        int g = Math.round(((color >> 8) & 0xFF) * factor);
        int b = Math.round((color & 0xFF) * factor);
        return (r << 16) | (g << 8) | b;
    }

    static final class Builder {
        private final List<Column> columns = new ArrayList<>();
        /**
         * The size is fixed at 64 by 64, matching the width and depth given to the mesh in build.
         */
        private final Column[][] grid = new Column[64][64];
        private final int seaLevel;
        private final int heightWindow;

        Builder(int seaLevel, int heightWindow) {
            this.seaLevel = seaLevel;
            this.heightWindow = Math.max(16, heightWindow);
        }

        void add(float x0, float z0, float x1, float z1, int height, int color, boolean voxy) {
            // The cell is x0 * 64 rounded and clamped to 0..63, so x0 = 0.5 lands in cell 32. A
            // later column in the same cell replaces the grid entry, but both stay in the list.
            int gridX = Math.min(63, Math.max(0, Math.round(x0 * 64.0F)));
            int gridZ = Math.min(63, Math.max(0, Math.round(z0 * 64.0F)));
            Column column = new Column(x0, z0, x1, z1, height, color, voxy, gridX, gridZ);
            this.columns.add(column);
            this.grid[gridX][gridZ] = column;
        }

        TerrainMesh build() {
            this.fillMissingFromNeighbors();
            // copyOf takes a snapshot of the list, while the grid array itself is handed over
            // unchanged.
            return new TerrainMesh(List.copyOf(this.columns), this.grid, 64, 64, this.seaLevel, this.heightWindow);
        }

        private void fillMissingFromNeighbors() {
            // Cells filled earlier in a pass count as neighbours for later cells, so a fill can
            // spread along the scan. The second pass reaches cells whose only neighbours came
            // later in scan order. Filled columns are marked non-voxy, so they use the fallback
            // relief limits.
            for (int pass = 0; pass < 2; pass++) {
                for (int z = 0; z < 64; z++) {
                    for (int x = 0; x < 64; x++) {
                        if (this.grid[x][z] != null) {
                            continue;
                        }
                        Column neighbor = this.firstNeighbor(x, z);
                        if (neighbor == null) {
                            continue;
                        }
                        float x0 = x / 64.0F;
                        float z0 = z / 64.0F;
                        float x1 = (x + 1) / 64.0F;
                        float z1 = (z + 1) / 64.0F;
                        this.add(x0, z0, x1, z1, neighbor.height, neighbor.color, false);
                    }
                }
            }
        }

        /**
         * Checks the cells in a fixed order: x-1, then z-1, then x+1, then z+1. The first non-null
         * one found wins.
         */
        private Column firstNeighbor(int x, int z) {
            if (x > 0 && this.grid[x - 1][z] != null) {
                return this.grid[x - 1][z];
            }
            if (z > 0 && this.grid[x][z - 1] != null) {
                return this.grid[x][z - 1];
            }
            if (x < 63 && this.grid[x + 1][z] != null) {
                return this.grid[x + 1][z];
            }
            if (z < 63 && this.grid[x][z + 1] != null) {
                return this.grid[x][z + 1];
            }
            return null;
        }
    }

    /**
     * x0 to z1 are the normalized bounds used for drawing. gridX and gridZ give the cell that
     * neighbor looks up.
     */
    private record Column(float x0, float z0, float x1, float z1, int height, int color, boolean voxy, int gridX, int gridZ) {
    }

    private record Basis(Vector3f right, Vector3f planeUp, Vector3f normal) {
        private static Basis forFacing(Direction facing) {
            // Vertical facings use world up as the normal. Horizontal facings use the facing's
            // unit vector.
            Vector3f normal = facing.getAxis().isVertical() ? new Vector3f(0.0F, 1.0F, 0.0F) : vector(facing);
            Vector3f right;
            Vector3f planeUp;
            if (facing.getAxis().isVertical()) {
                right = new Vector3f(1.0F, 0.0F, 0.0F);
                planeUp = new Vector3f(0.0F, 0.0F, -1.0F);
            } else {
                // This turns the normal about Y. For a normal of (0, 0, -1), it gives a right
                // vector of (1, 0, 0).
                right = new Vector3f(-normal.z, 0.0F, normal.x).normalize();
                planeUp = new Vector3f(0.0F, 1.0F, 0.0F);
            }
            return new Basis(right, planeUp, normal);
        }

        private Vector3f point(float x, float y, float depth) {
            // mul and add change a vector in place, so the basis vectors are copied first to leave
            // them intact for later calls.
            return new Vector3f(this.right).mul(x)
                    .add(new Vector3f(this.planeUp).mul(y))
                    .add(new Vector3f(this.normal).mul(depth));
        }

        private static Vector3f vector(Direction direction) {
            return new Vector3f(direction.getUnitVec3i().getX(), direction.getUnitVec3i().getY(), direction.getUnitVec3i().getZ());
        }
    }
}
