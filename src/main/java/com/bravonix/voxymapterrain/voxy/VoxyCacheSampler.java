/*
 * Samples terrain heights from the Voxy world cache, reaching every Voxy type only through
 * reflection. create resolves the engine for a client level and looks up the needed methods once.
 * sampleHighestSolid then walks a column downward, turning each world coordinate into a lookup in
 * a 32-block section. Each section's data is copied on first use and cached under its section
 * coordinates, with absent sections cached too, so later samples reuse the copy until close clears
 * the cache. Reflection failures surface as null results or skipped cells rather than exceptions.
 */
package com.bravonix.voxymapterrain.voxy;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class VoxyCacheSampler implements AutoCloseable {
    private static final int SECTION_SIZE = 32;

    private final Object engine;
    private final Object mapper;
    private final Method acquireIfExists;
    private final Method getMapper;
    private final Method sectionRelease;
    private final Method sectionCopyData;
    private final Method mapperGetBlockState;
    private final Method mapperIsAir;
    private final Method mapperGetBlockId;
    private final Map<SectionKey, SectionSnapshot> sections = new HashMap<>();

    private VoxyCacheSampler(
            Object engine,
            Method acquireIfExists,
            Method getMapper,
            Method sectionRelease,
            Method sectionCopyData,
            Method mapperGetBlockState,
            Method mapperIsAir,
            Method mapperGetBlockId
    ) throws ReflectiveOperationException {
        this.engine = engine;
        this.acquireIfExists = acquireIfExists;
        this.getMapper = getMapper;
        this.sectionRelease = sectionRelease;
        this.sectionCopyData = sectionCopyData;
        this.mapperGetBlockState = mapperGetBlockState;
        this.mapperIsAir = mapperIsAir;
        this.mapperGetBlockId = mapperGetBlockId;
        // The mapper is fetched once here; if this invocation fails, the exception reaches create,
        // which then returns null.
        this.mapper = getMapper.invoke(engine);
    }

    /**
     * Returns null when the Voxy classes or methods cannot be found or linked, or when no engine
     * exists for the level.
     */
    public static VoxyCacheSampler create(ClientLevel level) {
        try {
            Class<?> worldIdentifier = Class.forName("me.cortex.voxy.commonImpl.WorldIdentifier");
            // Matches by parameter assignability to the level's runtime class rather than by a
            // fixed parameter type, taking the first public overload that fits.
            Method ofEngineNullable = findOneArgMethod(worldIdentifier, "ofEngineNullable", level);
            // Invoked with a null receiver, so the found method must be static.
            Object engine = ofEngineNullable.invoke(null, level);
            if (engine == null) {
                return null;
            }

            Class<?> engineClass = engine.getClass();
            Method acquireIfExists = engineClass.getMethod("acquireIfExists", int.class, int.class, int.class, int.class);
            Method getMapper = engineClass.getMethod("getMapper");

            Class<?> sectionClass = Class.forName("me.cortex.voxy.common.world.WorldSection");
            Method sectionRelease = sectionClass.getMethod("release");
            Method sectionCopyData = sectionClass.getMethod("copyData");

            Class<?> mapperClass = Class.forName("me.cortex.voxy.common.world.other.Mapper");
            Method mapperGetBlockState = mapperClass.getMethod("getBlockStateFromBlockId", int.class);
            Method mapperIsAir = mapperClass.getMethod("isAir", long.class);
            Method mapperGetBlockId = mapperClass.getMethod("getBlockId", long.class);

            return new VoxyCacheSampler(
                    engine,
                    acquireIfExists,
                    getMapper,
                    sectionRelease,
                    sectionCopyData,
                    mapperGetBlockState,
                    mapperIsAir,
                    mapperGetBlockId
            );
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Scans from maxY down to minY inclusive and returns the first cell whose mapping resolves to
     * a non-air BlockState; returns null if none does, including when minY exceeds maxY.
     */
    public Sample sampleHighestSolid(int worldX, int worldZ, int minY, int maxY) {
        for (int y = maxY; y >= minY; y--) {
            long mappingId = this.getMappingId(worldX, y, worldZ);
            // Cells in missing sections read as 0 and are skipped, as are ids the mapper reports
            // as air.
            if (mappingId == 0L || this.isAir(mappingId)) {
                continue;
            }

            BlockState state = this.blockStateFor(mappingId);
            if (state != null && !state.isAir()) {
                return new Sample(y, state);
            }
        }
        return null;
    }

    private long getMappingId(int worldX, int worldY, int worldZ) {
        // floorDiv and floorMod keep negative coordinates in the right section: worldX -1 gives
        // section -1 and local x 31, not section 0 and local -1.
        int sectionX = Math.floorDiv(worldX, SECTION_SIZE);
        int sectionY = Math.floorDiv(worldY, SECTION_SIZE);
        int sectionZ = Math.floorDiv(worldZ, SECTION_SIZE);
        SectionSnapshot snapshot = this.getSection(sectionX, sectionY, sectionZ);
        if (snapshot == null) {
            return 0L;
        }

        int localX = Math.floorMod(worldX, SECTION_SIZE);
        int localY = Math.floorMod(worldY, SECTION_SIZE);
        int localZ = Math.floorMod(worldZ, SECTION_SIZE);
        // Section data is laid out Y-major, then Z, then X.
        int index = (localY << 10) | (localZ << 5) | localX;
        return snapshot.data[index];
    }

    private SectionSnapshot getSection(int x, int y, int z) {
        SectionKey key = new SectionKey(x, y, z);
        SectionSnapshot cached = this.sections.get(key);
        if (cached != null) {
            // A cached MISSING entry returns null without asking the engine again, so an absent
            // section is looked up at most once per sampler.
            return cached.loaded ? cached : null;
        }

        Object section = null;
        try {
            section = this.acquireIfExists.invoke(this.engine, 0, x, y, z);
            if (section == null) {
                this.sections.put(key, SectionSnapshot.MISSING);
                return null;
            }

            // The data is copied before the finally block releases the section, so the snapshot
            // stays readable afterwards.
            long[] data = (long[]) this.sectionCopyData.invoke(section);
            SectionSnapshot snapshot = new SectionSnapshot(true, data);
            this.sections.put(key, snapshot);
            return snapshot;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Failures are cached as MISSING as well, so a failing section is not retried for this
            // sampler.
            this.sections.put(key, SectionSnapshot.MISSING);
            return null;
        } finally {
            // Runs for every section that was acquired, whether the copy succeeded or threw;
            // errors from release are swallowed so they cannot replace the result already chosen.
            if (section != null) {
                try {
                    this.sectionRelease.invoke(section);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
    }

    private boolean isAir(long mappingId) {
        try {
            // Called with a null receiver, so isAir must be static; if the call fails, the cell
            // counts as air and the scan moves on.
            return (Boolean) this.mapperIsAir.invoke(null, mappingId);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return true;
        }
    }

    private BlockState blockStateFor(long mappingId) {
        try {
            // getBlockId is called statically, while the block-state lookup needs the mapper
            // instance captured in the constructor.
            int blockId = (Integer) this.mapperGetBlockId.invoke(null, mappingId);
            Object state = this.mapperGetBlockState.invoke(this.mapper, blockId);
            return state instanceof BlockState blockState ? blockState : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    @Override
    public void close() {
        // Only the copied snapshots are dropped; every section was already released in getSection.
        this.sections.clear();
    }

    private static Method findOneArgMethod(Class<?> owner, String name, Object arg) throws NoSuchMethodException {
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(name)
                    && method.getParameterCount() == 1
                    && (arg == null || method.getParameterTypes()[0].isAssignableFrom(arg.getClass()))) {
                return method;
            }
        }
        throw new NoSuchMethodException(owner.getName() + "#" + name);
    }

    public record Sample(int y, BlockState state) {
    }

    private record SectionKey(int x, int y, int z) {
    }

    /**
     * loaded is false only for MISSING, whose data array is empty and never indexed.
     */
    private record SectionSnapshot(boolean loaded, long[] data) {
        private static final SectionSnapshot MISSING = new SectionSnapshot(false, new long[0]);
    }
}
