/*
 * Stores structure endpoint positions per scope string, built from a dimension id, "|" and a mode,
 * in one SavedData held in the overworld's data storage and written as NBT lists of x, y and z.
 * get() loads or creates that shared cache, then folds in the calling level's older v2 data, which
 * is keyed by mode alone, by prefixing the dimension id. Within a scope, positions count as
 * duplicates when X and Z match, whatever their Y. save writes only the schema version and the
 * scope map, never the legacy mode map, so a legacy instance marked dirty loses its v2 entries on
 * disk.
 */
package com.privavel.laglessadq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PersistedStructureCache extends SavedData {
    private static final int SCHEMA_VERSION = 3;
    private static final String DATA_KEY = "adq_tweaks_structures";
    /**
     * Looked up in each dimension's own data storage, while DATA_KEY is looked up only in the
     * overworld's.
     */
    private static final String LEGACY_V2_KEY = "adq_tweaks_structures_v2";

    /**
     * Each list is kept oldest first, which add() relies on when it evicts index 0.
     */
    private final Map<String, List<BlockPos>> endpointsByScope = new HashMap<>();
    /**
     * Filled only by load from the v2 "endpointsByLocationMode" compound, with bare mode names as
     * keys, and emptied by importLegacyV2.
     */
    private final Map<String, List<BlockPos>> legacyModeEndpoints = new HashMap<>();

    public static PersistedStructureCache get(ServerLevel level) {
        // Every dimension resolves to the overworld here, so all levels share one aggregate
        // instance and one file.
        ServerLevel overworld = level.getServer().overworld();
        Factory<PersistedStructureCache> factory = new Factory<>(PersistedStructureCache::new, PersistedStructureCache::load);
        PersistedStructureCache aggregate = overworld.getDataStorage().computeIfAbsent(factory, DATA_KEY);
        PersistedStructureCache legacy = level.getDataStorage().computeIfAbsent(factory, LEGACY_V2_KEY);
        // This runs on every call, but the v2 data is imported once: the import empties it and
        // marks it dirty, so the rewritten v2 file no longer holds it.
        aggregate.importLegacyV2(level.dimension().location().toString(), legacy);
        return aggregate;
    }

    /**
     * For example, a level in minecraft:the_nether with mode "modeA" gives
     * "minecraft:the_nether|modeA".
     */
    public static String scope(ServerLevel level, String locationCacheMode) {
        return level.dimension().location() + "|" + locationCacheMode;
    }

    /**
     * An unknown scope gives an empty list, and the copy keeps callers from changing the stored
     * list.
     */
    public List<BlockPos> endpoints(String scope) {
        return List.copyOf(endpointsByScope.getOrDefault(scope, List.of()));
    }

    /**
     * Merges every scope whose key ends with "|" plus the mode, across all dimensions, keeping the
     * first position seen for each X/Z pair. Which Y survives depends on HashMap iteration order,
     * which is unspecified.
     */
    public List<BlockPos> endpointsForMode(String locationCacheMode) {
        List<BlockPos> result = new ArrayList<>();
        String suffix = "|" + locationCacheMode;
        for (Map.Entry<String, List<BlockPos>> entry : endpointsByScope.entrySet()) {
            if (!entry.getKey().endsWith(suffix)) {
                continue;
            }
            for (BlockPos pos : entry.getValue()) {
                if (!result.stream().anyMatch(existing ->
                        existing.getX() == pos.getX() && existing.getZ() == pos.getZ())) {
                    result.add(pos);
                }
            }
        }
        return List.copyOf(result);
    }

    public int size(String scope) {
        return endpointsByScope.getOrDefault(scope, List.of()).size();
    }

    /**
     * Returns without marking dirty when the endpoint is null, the limit is zero or negative, or
     * the scope already holds the same X and Z. When full, the oldest entry is dropped: with limit
     * 3 and [A, B, C], adding D gives [B, C, D]. Only one entry is removed per call, so a list
     * already longer than the limit keeps its length.
     */
    public void add(String scope, BlockPos endpoint, int limit) {
        if (endpoint == null || limit <= 0) {
            return;
        }
        List<BlockPos> endpoints = endpointsByScope.computeIfAbsent(scope, ignored -> new ArrayList<>());
        for (BlockPos existing : endpoints) {
            if (existing.getX() == endpoint.getX() && existing.getZ() == endpoint.getZ()) {
                return;
            }
        }
        if (endpoints.size() >= limit) {
            endpoints.remove(0);
        }
        // immutable() stores a fixed position even if the caller passed a mutable one.
        endpoints.add(endpoint.immutable());
        setDirty();
    }

    /**
     * A limit of Integer.MAX_VALUE means no imported entry evicts another, while add's X/Z check
     * skips entries already present. The legacy map is cleared and marked dirty only when it held
     * something, so repeated get() calls do not rewrite the v2 file.
     */
    private void importLegacyV2(String dimensionId, PersistedStructureCache legacy) {
        for (Map.Entry<String, List<BlockPos>> entry : legacy.legacyModeEndpoints.entrySet()) {
            String scope = dimensionId + "|" + entry.getKey();
            for (BlockPos endpoint : entry.getValue()) {
                add(scope, endpoint, Integer.MAX_VALUE);
            }
        }
        if (!legacy.legacyModeEndpoints.isEmpty()) {
            legacy.legacyModeEndpoints.clear();
            legacy.setDirty();
        }
    }

    /**
     * Reads the current scope map and the v2 "endpointsByLocationMode" map. schemaVersion is not
     * checked. Absent keys read as empty compounds, giving an empty cache.
     */
    public static PersistedStructureCache load(CompoundTag tag, HolderLookup.Provider registries) {
        PersistedStructureCache cache = new PersistedStructureCache();
        // A missing key yields an empty compound, so the loop does nothing.
        CompoundTag scopeRoot = tag.getCompound("endpointsByScope");
        for (String scope : scopeRoot.getAllKeys()) {
            // computeIfAbsent runs before reading, so a scope saved with an empty list still
            // exists as an empty entry after load.
            cache.readList(scopeRoot.getList(scope, Tag.TAG_COMPOUND), cache.endpointsByScope.computeIfAbsent(scope, ignored -> new ArrayList<>()));
        }
        CompoundTag root = tag.getCompound("endpointsByLocationMode");
        for (String key : root.getAllKeys()) {
            cache.readList(root.getList(key, Tag.TAG_COMPOUND), cache.legacyModeEndpoints.computeIfAbsent(key, ignored -> new ArrayList<>()));
        }
        return cache;
    }

    /**
     * Missing coordinates read as 0. A later entry with the same X and Z as an earlier one is
     * skipped, so the first Y wins.
     */
    private void readList(ListTag list, List<BlockPos> endpoints) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            BlockPos endpoint = new BlockPos(entry.getInt("x"), entry.getInt("y"), entry.getInt("z"));
            if (!endpoints.stream().anyMatch(existing ->
                    existing.getX() == endpoint.getX() && existing.getZ() == endpoint.getZ())) {
                endpoints.add(endpoint);
            }
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider ignored) {
        tag.putInt("schemaVersion", SCHEMA_VERSION);
        CompoundTag scopeRoot = new CompoundTag();
        for (Map.Entry<String, List<BlockPos>> entry : endpointsByScope.entrySet()) {
            ListTag list = new ListTag();
            for (BlockPos endpoint : entry.getValue()) {
                CompoundTag position = new CompoundTag();
                position.putInt("x", endpoint.getX());
                position.putInt("y", endpoint.getY());
                position.putInt("z", endpoint.getZ());
                list.add(position);
            }
            scopeRoot.put(entry.getKey(), list);
        }
        tag.put("endpointsByScope", scopeRoot);
        return tag;
    }
}
