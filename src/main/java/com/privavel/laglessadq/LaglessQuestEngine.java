/*
 * Builds delivery quests for the ADQ quest board without loading chunks synchronously. It picks
 * pickup and drop-off points and appends a QuestModel to ADQ's shared available-quest list. Each
 * request moves onto the server thread and passes one cooldown shared by the whole server. The
 * engine then tries each template's fixed coordinates, then samples surface points in
 * already-loaded chunks near players or spawn. When pre-generated structure search is on and ADQ's
 * location mode is not RANDOM, it instead reads structure starts from saved chunk data off-thread,
 * merges them with a per-world endpoint cache, and finishes on the server thread. Static counters
 * and the last result text are shared by every path and reported by status.
 */
package com.privavel.laglessadq;

import com.privavel.laglessadq.mixin.QuestGeneratorAccessor;
import com.ladderstar.adq.ADQConfig;
import com.ladderstar.adq.QuestBoardMenuHandler;
import com.ladderstar.adq.QuestGenerator;
import com.ladderstar.adq.QuestModel;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.visitors.CollectFields;
import net.minecraft.nbt.visitors.FieldSelector;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Route engine for ADQ Tweaks.
 *
 * <p>The engine tries template fixed coordinates first, then persisted structure endpoints when
 * structure search is enabled, and otherwise routes between currently loaded terrain.</p>
 */
public final class LaglessQuestEngine {
    private static final Logger LOGGER = LogManager.getLogger("ADQ Tweaks");
    /**
     * Game tick of the last accepted request. Starting at Long.MIN_VALUE / 2 lets the first
     * cooldown check pass without overflow: for now = 1000, now - lastRequestTick is 1000 + 2^62,
     * which stays positive and exceeds any int cooldown.
     */
    private static long lastRequestTick = Long.MIN_VALUE / 2;
    /**
     * Counters that only increase; status reports them together with lastResult.
     */
    private static long generated;
    private static long rejected;
    private static long candidatesChecked;
    private static long nativeAdqRequestsRouted;
    private static long persistedCacheHits;
    /**
     * Text of the most recent outcome, overwritten by every generated quest, every rejection and
     * every debug quest.
     */
    private static String lastResult = "No request handled yet";

    private LaglessQuestEngine() {
    }

    /**
     * Convenience overload that keeps the shared cooldown in force.
     */
    public static synchronized void request(ServerLevel level, UUID requestingPlayer) {
        request(level, requestingPlayer, false);
    }

    /**
     * Entry point for every generation request. A call from another thread is re-queued on the
     * server thread and returns at once, so the rest always runs where world access is allowed.
     * The cooldown is one value for the whole server, not per player.
     */
    public static synchronized void request(ServerLevel level, UUID requestingPlayer, boolean bypassCooldown) {
        if (!level.getServer().isSameThread()) {
            level.getServer().execute(() -> request(level, requestingPlayer, bypassCooldown));
            return;
        }
        long now = level.getGameTime();
        if (!bypassCooldown && now - lastRequestTick < LaglessAdqConfig.COOLDOWN_TICKS.get()) {
            reject("shared cooldown active");
            return;
        }
        // Only accepted requests restart the cooldown, so repeated attempts during it do not
        // extend it. A bypassing request still restarts it from this tick.
        lastRequestTick = now;
        generateLoadedOnly(level, requestingPlayer);
    }

    /** Routes a native ADQ generation request to the loaded-chunk generator. */
    public static synchronized void routeNativeAdqRequest(ServerLevel level, UUID requestingPlayer) {
        // Counted separately so status shows how many requests arrived through ADQ's own
        // generation path. These requests still obey the shared cooldown.
        nativeAdqRequestsRouted++;
        LOGGER.info("[ADQ Tweaks] Routed native ADQ/TNM generation request to the loaded-chunk generator.");
        request(level, requestingPlayer);
    }

    /**
     * Runs on the server thread and adds at most two quests per call. Every early exit records its
     * reason through reject, so status explains why nothing appeared.
     */
    private static void generateLoadedOnly(ServerLevel level, UUID requestingPlayer) {
        List<QuestGenerator.CustomQuestTemplate> templates = QuestGeneratorAccessor.laglessAdq$getCustomTemplates();
        if (templates == null || templates.isEmpty()) {
            reject("ADQ has no loaded custom quest templates");
            return;
        }

        List<ServerPlayer> players = new ArrayList<>(level.players());
        if (players.isEmpty()) {
            reject("no players are online");
            return;
        }

        // With no requesting player, the anchor is a random player in this level. A requester who
        // is not online falls back to the first player here.
        ServerPlayer anchor = requestingPlayer == null
            ? players.get(ThreadLocalRandom.current().nextInt(players.size()))
            : level.getServer().getPlayerList().getPlayer(requestingPlayer);
        if (anchor == null) {
            anchor = players.get(0);
        }
        // Effectively final copy, so the filter lambda below can read the anchor, which is
        // reassigned above.
        ServerPlayer selectedAnchor = anchor;

        // Templates with the special prefix stay out of the pool until the FTB Quests unlock is completed.
        templates = templates.stream()
            .filter(template -> {
                // The prefix is read per template, and a null or blank prefix disables locking.
                // The unlock check uses only the anchor's FTB Quests progress, so the anchor alone
                // decides whether special templates enter the pool.
                String prefix = LaglessAdqConfig.SPECIAL_TEMPLATE_PREFIX.get();
                return prefix == null || prefix.isBlank()
                    || !template.name.startsWith(prefix)
                    || FtbQuestsIntegration.unlocked(selectedAnchor);
            })
            .toList();
        if (templates.isEmpty()) {
            reject("special ADQ templates are locked until the configured FTB Quests task is completed");
            return;
        }

        // The first template in list order whose fixed pickup and drop-off both parse and lie
        // within ADQ's distance range ends the request. Its quest uses that exact template rather
        // than a random one.
        for (QuestGenerator.CustomQuestTemplate template : templates) {
            BlockPos[] fixed = fixedCoordinateRoute(level, template);
            if (fixed != null) {
                addQuest(level, templates, fixed[0], fixed[1], anchor, template);
                return;
            }
        }

        // The sampling square is the server view distance in chunks, at least 2, around each
        // center. With view 10 there are 21 × 21 = 441 offsets. Shuffling them once means every
        // center is probed in the same random order.
        int view = Math.max(2, level.getServer().getPlayerList().getViewDistance());
        // CANDIDATE_LIMIT caps chunk probes across all centers combined, not per center. In
        // ALL_PLAYERS scope, later players in the list may get no probes at all.
        int limit = LaglessAdqConfig.CANDIDATE_LIMIT.get();
        List<BlockPos> safe = new ArrayList<>();
        List<int[]> offsets = new ArrayList<>();
        for (int dx = -view; dx <= view; dx++) {
            for (int dz = -view; dz <= view; dz++) {
                offsets.add(new int[]{dx, dz});
            }
        }
        Collections.shuffle(offsets);

        List<BlockPos> centers = new ArrayList<>();
        // ALL_PLAYERS samples around every player in this level, SPAWN samples around the world
        // spawn, and any other scope samples around the anchor alone.
        if (LaglessAdqConfig.ROUTE_SCOPE.get() == LaglessAdqConfig.RouteScope.ALL_PLAYERS) {
            for (ServerPlayer player : players) {
                centers.add(player.blockPosition());
            }
        } else if (LaglessAdqConfig.ROUTE_SCOPE.get() == LaglessAdqConfig.RouteScope.SPAWN) {
            centers.add(level.getSharedSpawnPos());
        } else {
            centers.add(anchor.blockPosition());
        }

        int attempted = 0;
        for (BlockPos center : centers) {
            // Shifting right by 4 converts block to chunk coordinates and floors negatives: block
            // -1 is in chunk -1, not chunk 0.
            int centerX = center.getX() >> 4;
            int centerZ = center.getZ() >> 4;
            for (int[] offset : offsets) {
                // The post-increment counts a probe before it runs, so exactly limit chunks are
                // probed, including unloaded ones. The outer check below then stops the remaining
                // centers.
                if (attempted++ >= limit) {
                    break;
                }
                int cx = centerX + offset[0];
                int cz = centerZ + offset[1];
                // getChunkNow never triggers chunk loading. Missing chunks are skipped rather than
                // synchronously loaded.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                candidatesChecked++;
                if (chunk == null) {
                    continue;
                }
                // Each candidate sits at the chunk's center column, 8 blocks above the surface
                // there. For example, chunk (3, -2) gives x = 56, z = -24.
                int x = (cx << 4) + 8;
                int z = (cz << 4) + 8;
                // MOTION_BLOCKING_NO_LEAVES tracks walkable surfaces rather than leaf tops.
                int y = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 8, 8) + 8;
                BlockPos pos = new BlockPos(x, y, z);
                // The land tests look at the surface itself, not at the lifted point 8 blocks up.
                BlockPos surface = new BlockPos(x, y - 8, z);
                // Because && binds tighter than ||, a candidate is dropped in two cases. The first
                // is when sky-island mode is on and the support check fails. The second is when
                // dry land is required and the surface or the block below holds fluid, or the
                // block below is not a full collision cube.
                if (LaglessAdqConfig.SKY_ISLAND_MODE.get() && !hasSkyIslandSupport(level, surface)
                    || LaglessAdqConfig.REQUIRE_DRY_LAND.get()
                        && (!level.getFluidState(surface).isEmpty()
                            || !level.getFluidState(surface.below()).isEmpty()
                            || !level.getBlockState(surface.below()).isCollisionShapeFullBlock(level, surface.below()))) {
                    continue;
                }
                // The world border is tested on the lifted point that becomes the endpoint.
                if (!level.getWorldBorder().isWithinBounds(pos)) {
                    continue;
                }
                safe.add(pos);
            }
            if (attempted >= limit) {
                break;
            }
        }

        // ADQ's own distance limits bound every route, measured as straight 3D distance between
        // endpoints.
        int minDistance = ADQConfig.MIN_DISTANCE.get();
        int maxDistance = ADQConfig.MAX_DISTANCE.get();
        ADQConfig.QuestLocationMode locationMode = ADQConfig.QUEST_LOCATION_MODE.get();
        // This path hands off and returns before the loaded-chunk points in safe are used. The
        // structure search works from saved chunk data around the anchor instead.
        if (LaglessAdqConfig.USE_PREGENERATED_STRUCTURE_SEARCH.get()
            && locationMode != ADQConfig.QuestLocationMode.RANDOM) {
            beginPersistedStructureSearch(level, anchor, templates, minDistance, maxDistance, locationMode);
            return;
        }

        BlockPos start = null;
        BlockPos end = null;
        // The first pair in sampling order whose distance lies in [minDistance, maxDistance]
        // becomes the route. The nested loops are quadratic in the number of safe points, which
        // CANDIDATE_LIMIT bounds.
        for (BlockPos a : safe) {
            for (BlockPos b : safe) {
                double distance = Math.sqrt(a.distSqr(b));
                if (distance >= minDistance && distance <= maxDistance) {
                    start = a;
                    end = b;
                    break;
                }
            }
            if (start != null) {
                break;
            }
        }

        if (start == null) {
            reject("no route exists entirely inside currently loaded chunks (loaded candidates="
                + safe.size() + ")");
            if (LaglessAdqConfig.NOTIFY_REQUESTING_PLAYER.get()) {
                notifyRequester(anchor, "No safe loaded-chunk route is available yet. "
                    + "Explore or pre-generate more terrain, then try again.");
            }
            return;
        }

        // The safe list is passed on so addDirectionalQuests can look for spawn-relative routes
        // among the same points. The start and end found here serve as its single-quest fallback.
        addDirectionalQuests(level, templates, safe, start, end, anchor);
    }

    /**
     * Requires every block in the (2r+1) × (2r+1) square directly under the candidate to be a full
     * collision cube; the first gap returns false. With radius 2 that is 25 blocks. The solid
     * count also requires each of them to hold no fluid, so a waterlogged full block fails the
     * final comparison.
     */
    private static boolean hasSkyIslandSupport(ServerLevel level, BlockPos candidate) {
        int radius = LaglessAdqConfig.SKY_ISLAND_SUPPORT_RADIUS.get();
        int solid = 0;
        int total = (radius * 2 + 1) * (radius * 2 + 1);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockPos column = new BlockPos(candidate.getX() + dx, candidate.getY() - 1, candidate.getZ() + dz);
                if (!level.getBlockState(column).isCollisionShapeFullBlock(level, column)) {
                    return false;
                }
                if (level.getFluidState(column).isEmpty()) {
                    solid++;
                }
            }
        }
        return solid == total;
    }

    /**
     * Works in three stages: a synchronous cache lookup, an asynchronous read of saved chunk data,
     * and a final step queued back onto the server thread. Only a cache hit finishes during this
     * call. Otherwise the quest, or a rejection, arrives after all reads complete.
     */
    private static void beginPersistedStructureSearch(ServerLevel level, ServerPlayer anchor,
        List<QuestGenerator.CustomQuestTemplate> templates, int minDistance, int maxDistance,
        ADQConfig.QuestLocationMode locationMode) {
        PersistedStructureCache cache = PersistedStructureCache.get(level);
        String modeKey = locationMode.name();
        String cacheScope = PersistedStructureCache.scope(level, modeKey);
        List<BlockPos> scopedEndpoints = cache.endpoints(cacheScope);
        BlockPos[] cachedRoute = chooseRoute(scopedEndpoints, anchor.blockPosition(), minDistance, maxDistance, level);
        // The mode-wide cache is consulted only when this scope has no endpoints at all. A scope
        // whose endpoints hold no pair in range goes straight to scanning.
        if (cachedRoute == null && scopedEndpoints.isEmpty()) {
            List<BlockPos> modeEndpoints = cache.endpointsForMode(modeKey);
            cachedRoute = chooseRoute(modeEndpoints, anchor.blockPosition(), minDistance, maxDistance, level);
            if (cachedRoute != null) {
                LOGGER.info("[ADQ Tweaks] Reused mode-wide fallback cache for {} ({} endpoints; requested scope {})",
                    modeKey, modeEndpoints.size(), cacheScope);
            }
        }
        if (cachedRoute != null) {
            persistedCacheHits++;
            LOGGER.info("[ADQ Tweaks] Per-world structure cache hit for {} ({} endpoints)",
                cacheScope, cache.size(cacheScope));
            // A cache hit adds one quest with a random template and skips the directional pair.
            addQuest(level, templates, cachedRoute[0], cachedRoute[1], anchor);
            return;
        }

        // The set is empty for every mode except VILLAGE, where emptiness means the village tag is
        // missing. That case stops here, because an empty set would let isDeliveryStructure admit
        // any structure.
        Set<String> permittedStructureIds = permittedStructureIds(level, locationMode);
        if (locationMode == ADQConfig.QuestLocationMode.VILLAGE && permittedStructureIds.isEmpty()) {
            reject("ADQ village structure tag is unavailable");
            notifyRequester(anchor, "ADQ's village structure tag is unavailable; no quest was created.");
            return;
        }

        // The scan square spans NEARBY_PLAYER_RADIUS blocks each way from the anchor, converted to
        // chunks. For example, radius 256 at x = 0 gives chunks -16 to 16.
        int radius = LaglessAdqConfig.NEARBY_PLAYER_RADIUS.get();
        int minCx = (anchor.blockPosition().getX() - radius) >> 4;
        int maxCx = (anchor.blockPosition().getX() + radius) >> 4;
        int minCz = (anchor.blockPosition().getZ() - radius) >> 4;
        int maxCz = (anchor.blockPosition().getZ() + radius) >> 4;
        List<CompletableFuture<Tag>> reads = new ArrayList<>();
        List<ChunkPos> positions = new ArrayList<>();
        // At least 64 chunk reads are allowed, otherwise eight per candidate: a limit of 20 allows
        // 160 reads.
        int cap = Math.max(64, LaglessAdqConfig.CANDIDATE_LIMIT.get() * 8);
        List<ChunkPos> scanOrder = new ArrayList<>();
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                scanOrder.add(new ChunkPos(cx, cz));
            }
        }
        // Scan the chunks nearest to the anchor first when the radius holds more than the cap.
        int anchorCx = anchor.blockPosition().getX() >> 4;
        int anchorCz = anchor.blockPosition().getZ() >> 4;
        // Squared chunk distances are computed as long, so large coordinates cannot overflow int.
        scanOrder.sort(Comparator.comparingLong(pos -> {
            long dx = pos.x - anchorCx;
            long dz = pos.z - anchorCz;
            return dx * dx + dz * dz;
        }));
        // Chunks beyond the cap, which are the farthest from the anchor, are never read.
        int submitted = Math.min(cap, scanOrder.size());
        for (int i = 0; i < submitted; i++) {
            ChunkPos chunkPos = scanOrder.get(i);
            // Each chunk gets its own visitor, because the result is read back from it later. The
            // selectors pull only structure starts and heightmaps, under both the top-level layout
            // and the layout nested in a Level compound.
            CollectFields visitor = new CollectFields(
                    new FieldSelector("structures", CompoundTag.TYPE, "starts"),
                    new FieldSelector("Level", "Structures", CompoundTag.TYPE, "Starts"),
                    new FieldSelector(CompoundTag.TYPE, "Heightmaps"),
                    new FieldSelector("Level", CompoundTag.TYPE, "Heightmaps"));
            CompletableFuture<Tag> future = level.getChunkSource().chunkScanner()
                    .scanChunk(chunkPos, visitor)
                    .handle((ignored, error) -> error == null ? visitor.getResult() : null);
            reads.add(future);
            positions.add(chunkPos);
        }
        // Counts submitted reads, whether or not the chunk exists on disk.
        candidatesChecked += submitted;

        // The continuation runs on whichever thread completes the last read. It only parses tags
        // here and touches the world only inside server.execute.
        CompletableFuture.allOf(reads.toArray(CompletableFuture[]::new)).thenRun(() -> {
            List<BlockPos> endpoints = new ArrayList<>();
            for (int readIndex = 0; readIndex < reads.size(); readIndex++) {
                Tag result = reads.get(readIndex).join();
                if (!(result instanceof CompoundTag root)) {
                    continue;
                }
                CompoundTag starts = findStructureStarts(root);
                if (starts == null || starts.isEmpty()) {
                    continue;
                }
                // A chunk whose every start is marked INVALID is skipped whole; otherwise each
                // start is filtered on its own below.
                boolean valid = starts.getAllKeys().stream().anyMatch(id -> {
                    CompoundTag start = starts.getCompound(id);
                    return !"INVALID".equals(start.getString("id"));
                });
                if (!valid) {
                    continue;
                }
                for (String id : starts.getAllKeys()) {
                    CompoundTag start = starts.getCompound(id);
                    if (!isDeliveryStructure(start, permittedStructureIds)) {
                        continue;
                    }
                    // A structure start can belong to a neighboring chunk; its recorded chunk
                    // coordinates take precedence over the scanned chunk.
                    int chunkX = start.contains("ChunkX") ? start.getInt("ChunkX") : positions.get(readIndex).x;
                    int chunkZ = start.contains("ChunkZ") ? start.getInt("ChunkZ") : positions.get(readIndex).z;
                    int[] local = endpointLocalPosition(start, chunkX, chunkZ);
                    int localX = local[0];
                    int localZ = local[1];
                    surfaceFromHeightmap(root, start, localX, localZ, level);
                    // Endpoints use a fixed height of 280, the same height parseCoordinate gives
                    // coordinates without a Y.
                    BlockPos endpoint = new BlockPos((chunkX << 4) + localX, 280, (chunkZ << 4) + localZ);
                    endpoints.add(endpoint);
                }
            }
            MinecraftServer server = level.getServer();
            ResourceKey<Level> dimension = level.dimension();
            UUID anchorId = anchor.getUUID();
            // Back on the server thread, the level and anchor are looked up again by dimension and
            // UUID. If either is gone, the request ends with no quest and no rejection recorded.
            server.execute(() -> {
                ServerLevel liveLevel = server.getLevel(dimension);
                if (liveLevel == null) {
                    return;
                }
                ServerPlayer liveAnchor = server.getPlayerList().getPlayer(anchorId);
                if (liveAnchor == null) {
                    return;
                }
                PersistedStructureCache liveCache = PersistedStructureCache.get(liveLevel);
                String liveScope = PersistedStructureCache.scope(liveLevel, modeKey);
                // New endpoints are stored before the cache is read back, so this scan's finds
                // already count toward CACHE_LIMIT.
                if (LaglessAdqConfig.CACHE_ENDPOINTS.get()) {
                    int cacheLimit = LaglessAdqConfig.CACHE_LIMIT.get();
                    for (BlockPos endpoint : endpoints) {
                        liveCache.add(liveScope, endpoint, cacheLimit);
                    }
                }
                List<BlockPos> routeCandidates = new ArrayList<>();
                if (LaglessAdqConfig.CACHE_ENDPOINTS.get()) {
                    routeCandidates.addAll(liveCache.endpoints(liveScope));
                }
                // Fresh endpoints are merged in whether or not caching is on. A duplicate is any
                // existing point with the same X and Z, whatever its height.
                for (BlockPos endpoint : endpoints) {
                    boolean duplicate = routeCandidates.stream().anyMatch(existing ->
                        existing.getX() == endpoint.getX() && existing.getZ() == endpoint.getZ());
                    if (!duplicate) {
                        routeCandidates.add(endpoint);
                    }
                }
                BlockPos[] route = chooseRoute(routeCandidates, liveAnchor.blockPosition(), minDistance, maxDistance, liveLevel);
                if (route == null) {
                    reject("no persisted structure route found in scanner radius");
                    notifyRequester(liveAnchor, "No persisted structure route was found yet; no chunks were loaded.");
                    return;
                }
                LOGGER.info("[ADQ Tweaks] Per-world structure cache now has {} endpoints for {}",
                    liveCache.size(liveScope), liveScope);
                // The structure path ends like the loaded-chunk path: an attempt at a directional
                // pair, with the chosen route as its fallback.
                addDirectionalQuests(liveLevel, templates, routeCandidates, route[0], route[1], liveAnchor);
            });
        });
    }

    /**
     * Searches the key spellings the visitor collects: starts or Starts directly, then inside
     * structures or Structures, then inside Level. A structures compound without starts falls
     * through to the later keys instead of ending the search. Returns null when no compound is
     * found.
     */
    private static CompoundTag findStructureStarts(CompoundTag root) {
        if (root.contains("starts", Tag.TAG_COMPOUND)) {
            return root.getCompound("starts");
        }
        if (root.contains("Starts", Tag.TAG_COMPOUND)) {
            return root.getCompound("Starts");
        }
        if (root.contains("structures", Tag.TAG_COMPOUND)) {
            CompoundTag nested = findStructureStarts(root.getCompound("structures"));
            if (nested != null) {
                return nested;
            }
        }
        if (root.contains("Structures", Tag.TAG_COMPOUND)) {
            CompoundTag nested = findStructureStarts(root.getCompound("Structures"));
            if (nested != null) {
                return nested;
            }
        }
        if (root.contains("Level", Tag.TAG_COMPOUND)) {
            return findStructureStarts(root.getCompound("Level"));
        }
        return null;
    }

    /**
     * The result is an immutable set of village structure ids from the registry's village tag. Ids
     * without a registry key are left out.
     */
    private static Set<String> permittedStructureIds(ServerLevel level,
        ADQConfig.QuestLocationMode locationMode) {
        if (locationMode != ADQConfig.QuestLocationMode.VILLAGE) {
            return Set.of();
        }
        Registry<Structure> structures =
            level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Set<String> ids = new HashSet<>();
        structures.getTag(StructureTags.VILLAGE).ifPresent(villages ->
            villages.forEach(holder -> holder.unwrapKey().ifPresent(key -> ids.add(key.location().toString()))));
        return Set.copyOf(ids);
    }

    /**
     * Empty or INVALID ids are rejected. When the permitted set is non-empty, only its members
     * pass. The substring blacklist then removes matches anywhere in the id, so
     * minecraft:ocean_ruin_cold and minecraft:mineshaft_mesa are both rejected.
     */
    private static boolean isDeliveryStructure(CompoundTag start, Set<String> permittedStructureIds) {
        String id = start.getString("id").toLowerCase(Locale.ROOT);
        if (id.isEmpty() || "invalid".equals(id)) {
            return false;
        }
        if (!permittedStructureIds.isEmpty() && !permittedStructureIds.contains(id)) {
            return false;
        }
        return !id.contains("ancient_city")
            && !id.contains("mineshaft")
            && !id.contains("trial_chamber")
            && !id.contains("stronghold")
            && !id.contains("buried_treasure")
            && !id.contains("monument")
            && !id.contains("ocean_ruin")
            && !id.contains("shipwreck")
            && !id.contains("bastion")
            && !id.contains("fortress")
            && !id.contains("end_city");
    }

    /**
     * BB holds minX, minY, minZ, maxX, maxY, maxZ, and the result is the middle of the box clipped
     * to this chunk. For chunk 2 (blocks 32 to 47) and a box from x 20 to 40, the clip is 32 to
     * 40, so local x is 36 & 15 = 4. An axis where the box misses the chunk keeps 8.
     */
    private static int[] endpointLocalPosition(CompoundTag structureStart, int chunkX, int chunkZ) {
        // A chunk's own center is only a fallback. When the structure's saved BoundingBox is present,
        // aim at the part of its footprint inside this chunk.
        int localX = 8;
        int localZ = 8;
        if (!structureStart.contains("BB", Tag.TAG_INT_ARRAY)) {
            return new int[]{localX, localZ};
        }
        int[] bb = structureStart.getIntArray("BB");
        if (bb.length < 6) {
            return new int[]{localX, localZ};
        }
        int chunkMinX = chunkX << 4;
        int chunkMinZ = chunkZ << 4;
        int minX = Math.max(chunkMinX, bb[0]);
        int maxX = Math.min(chunkMinX + 15, bb[3]);
        int minZ = Math.max(chunkMinZ, bb[2]);
        int maxZ = Math.min(chunkMinZ + 15, bb[5]);
        if (minX <= maxX) {
            localX = ((minX + maxX) / 2) & 15;
        }
        if (minZ <= maxZ) {
            localZ = ((minZ + maxZ) / 2) & 15;
        }
        return new int[]{localX, localZ};
    }

    /**
     * Reads one column's height from the saved MOTION_BLOCKING_NO_LEAVES heightmap, falling back
     * to the top of the structure's bounding box and then to sea level. Values are treated as
     * 9-bit entries for 256 columns in z-major order, read as one continuous bit stream.
     */
    private static int surfaceFromHeightmap(CompoundTag root, CompoundTag structureStart, int localX, int localZ,
            ServerLevel level) {
        CompoundTag maps = root.contains("Heightmaps", Tag.TAG_COMPOUND)
            ? root.getCompound("Heightmaps")
            : root.contains("Level", Tag.TAG_COMPOUND)
                ? root.getCompound("Level").getCompound("Heightmaps")
                : null;
        if (maps != null && maps.contains("MOTION_BLOCKING_NO_LEAVES", Tag.TAG_LONG_ARRAY)) {
            long[] data = maps.getLongArray("MOTION_BLOCKING_NO_LEAVES");
            int bits = 9; // ceil(log2(height + 1)) for the 1.18+ world height range.
            // For local x 4, z 1 the bit index is (16 + 4) × 9 = 180, which is word 2 at bit
            // offset 52.
            int index = ((localZ & 15) * 16 + (localX & 15)) * bits;
            int word = index >>> 6;
            int offset = index & 63;
            long value = word < data.length ? (data[word] >>> offset) : 0L;
            // An entry that crosses a word boundary takes its upper bits from the next word. For
            // example, x 7, z 0 starts at bit 63 and needs 8 more bits from word 1.
            if (offset + bits > 64 && word + 1 < data.length) {
                value |= data[word + 1] << (64 - offset);
            }
            int height = (int) (value & ((1L << bits) - 1L));
            // A stored height of 0 is treated as no data, and the code falls back to the bounding
            // box.
            if (height > 0) {
                return height;
            }
        }
        if (structureStart.contains("BB", Tag.TAG_INT_ARRAY)) {
            int[] bb = structureStart.getIntArray("BB");
            if (bb.length >= 5) {
                // Top of the saved structure bounding box.
                return bb[4];
            }
        }
        return level.getSeaLevel();
    }

    /**
     * Returns the first pair in list order whose 3D distance is in range and whose endpoints are
     * both inside the world border, or null if none qualifies.
     */
    private static BlockPos[] chooseRoute(List<BlockPos> points, BlockPos center, int minDistance,
        int maxDistance, ServerLevel level) {
        for (BlockPos a : points) {
            for (BlockPos b : points) {
                double d = Math.sqrt(a.distSqr(b));
                if (d >= minDistance && d <= maxDistance
                        && level.getWorldBorder().isWithinBounds(a)
                        && level.getWorldBorder().isWithinBounds(b)) {
                    return new BlockPos[]{a, b};
                }
            }
        }
        return null;
    }

    /**
     * Adds two quests, one heading toward spawn and one away from it, when enabled and the board
     * has room for both; otherwise it adds a single quest on the fallback route. It also falls
     * back when either direction has no route or both directions pick the same pair.
     */
    private static void addDirectionalQuests(ServerLevel level,
        List<QuestGenerator.CustomQuestTemplate> templates, List<BlockPos> points,
        BlockPos fallbackStart, BlockPos fallbackEnd, ServerPlayer requester) {
        // With MAX_ACTIVE_QUESTS 10, a board of 8 gives 9 < 10, so two quests are attempted. A
        // board of 9 gives 10 >= 10, so only the fallback quest is added.
        if (!LaglessAdqConfig.GENERATE_TWO_DIRECTIONAL_QUESTS.get()
            || QuestGenerator.getAvailableQuests().size() + 1 >= ADQConfig.MAX_ACTIVE_QUESTS.get()) {
            addQuest(level, templates, fallbackStart, fallbackEnd, requester);
            return;
        }
        BlockPos spawn = level.getSharedSpawnPos();
        BlockPos[] toward = chooseDirectionalRoute(points, spawn, true, level);
        BlockPos[] away = chooseDirectionalRoute(points, spawn, false, level);
        if (toward == null || away == null || sameRoute(toward, away)) {
            addQuest(level, templates, fallbackStart, fallbackEnd, requester);
            return;
        }
        // The toward-spawn route gets the lightest template and the away route the heaviest. The
        // board is checked again because the first add may have taken the last slot.
        addQuest(level, templates, toward[0], toward[1], requester, easiestTemplate(templates));
        if (QuestGenerator.getAvailableQuests().size() < ADQConfig.MAX_ACTIVE_QUESTS.get()) {
            addQuest(level, templates, away[0], away[1], requester, hardestTemplate(templates));
        }
    }

    /**
     * Returns the first pair of distinct points in list order that is in ADQ's distance range,
     * inside the border and moving in the requested direction relative to spawn.
     */
    private static BlockPos[] chooseDirectionalRoute(List<BlockPos> points, BlockPos spawn,
        boolean toward, ServerLevel level) {
        int min = ADQConfig.MIN_DISTANCE.get();
        int max = ADQConfig.MAX_DISTANCE.get();
        for (BlockPos start : points) {
            for (BlockPos end : points) {
                if (start.equals(end)) {
                    continue;
                }
                double distance = Math.sqrt(start.distSqr(end));
                double startSpawn = Math.sqrt(start.distSqr(spawn));
                double endSpawn = Math.sqrt(end.distSqr(spawn));
                // Toward means the drop-off is strictly closer to spawn than the pickup. Pairs at
                // equal distances fit neither direction.
                boolean direction = toward ? endSpawn < startSpawn : endSpawn > startSpawn;
                if (direction && distance >= min && distance <= max
                    && level.getWorldBorder().isWithinBounds(start)
                    && level.getWorldBorder().isWithinBounds(end)) {
                    return new BlockPos[]{start, end};
                }
            }
        }
        return null;
    }

    private static boolean sameRoute(BlockPos[] a, BlockPos[] b) {
        return a[0].equals(b[0]) && a[1].equals(b[1]);
    }

    /**
     * Picks the lowest actualWeight; on ties, the earliest template in list order wins.
     */
    private static QuestGenerator.CustomQuestTemplate easiestTemplate(List<QuestGenerator.CustomQuestTemplate> templates) {
        return templates.stream().min(Comparator.comparingDouble(t -> t.actualWeight)).orElse(templates.get(0));
    }

    /**
     * Picks the highest actualWeight; on ties, the earliest template in list order wins.
     */
    private static QuestGenerator.CustomQuestTemplate hardestTemplate(List<QuestGenerator.CustomQuestTemplate> templates) {
        return templates.stream().max(Comparator.comparingDouble(t -> t.actualWeight)).orElse(templates.get(0));
    }

    /**
     * Both positions must be present, parse and lie within ADQ's distance range; any failure
     * returns null so the caller tries the next template.
     */
    private static BlockPos[] fixedCoordinateRoute(ServerLevel level, QuestGenerator.CustomQuestTemplate template) {
        if (template.pickupPos == null || template.pickupPos.isBlank()
            || template.dropoffPos == null || template.dropoffPos.isBlank()) {
            return null;
        }
        BlockPos pickup = parseCoordinate(level, template.pickupPos);
        BlockPos dropoff = parseCoordinate(level, template.dropoffPos);
        if (pickup == null || dropoff == null) {
            return null;
        }
        double distance = Math.sqrt(pickup.distSqr(dropoff));
        if (distance < ADQConfig.MIN_DISTANCE.get() || distance > ADQConfig.MAX_DISTANCE.get()) {
            return null;
        }
        return new BlockPos[]{pickup, dropoff};
    }

    /**
     * Accepts "x,z" or "x,y,z" with optional spaces: "100, 64, -200" gives (100, 64, -200).
     * Non-numeric parts throw and are caught as null. A position outside the world border also
     * returns null.
     */
    private static BlockPos parseCoordinate(ServerLevel level, String text) {
        try {
            String[] parts = text.trim().split(",");
            if (parts.length != 2 && parts.length != 3) {
                return null;
            }
            int x = Integer.parseInt(parts[0].trim());
            int z = Integer.parseInt(parts[parts.length - 1].trim());
            int y = parts.length == 3 ? Integer.parseInt(parts[1].trim()) : 0;
            // An explicit Y of 0 is treated like a missing Y. For "100,-200" the chunk (6, -13)
            // must already be loaded, and the height becomes 280.
            if (y == 0) {
                // Coordinates without a height are accepted only in already-loaded chunks, so
                // parsing never loads a chunk synchronously.
                LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
                if (chunk == null) {
                    return null;
                }
                y = 280;
            }
            BlockPos pos = new BlockPos(x, y, z);
            return level.getWorldBorder().isWithinBounds(pos) ? pos : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Overload that lets addQuest pick a random template.
     */
    private static void addQuest(ServerLevel level,
                                 List<QuestGenerator.CustomQuestTemplate> templates,
                                 BlockPos start, BlockPos end, ServerPlayer requester) {
        addQuest(level, templates, start, end, requester, null);
    }

    /**
     * Builds the quest from the template with a copied reward list and a fresh UUID, then appends
     * it to ADQ's shared list. Counters and the requester message are updated only when the add
     * succeeds.
     */
    private static void addQuest(ServerLevel level,
                                 List<QuestGenerator.CustomQuestTemplate> templates,
                                 BlockPos start, BlockPos end, ServerPlayer requester,
        QuestGenerator.CustomQuestTemplate selected) {
        QuestGenerator.CustomQuestTemplate template = selected == null
            ? templates.get(ThreadLocalRandom.current().nextInt(templates.size()))
            : selected;
        QuestModel quest = new QuestModel(UUID.randomUUID(), template.name, template.description,
                start, end, template.weightClass, template.actualWeight, new ArrayList<>(template.rewards));
        quest.setCreationTime(System.currentTimeMillis());
        quest.setSchematicName(template.schematicName);

        // The capacity check and the add happen under the list's monitor, so they are atomic
        // against any other code that locks the same list. A full board is rejected without
        // saving.
        List<QuestModel> quests = QuestGenerator.getAvailableQuests();
        synchronized (quests) {
            if (quests.size() >= ADQConfig.MAX_ACTIVE_QUESTS.get()) {
                reject("ADQ board is full");
                return;
            }
            quests.add(quest);
        }

        // Saving and resyncing happen after the lock is released, so no I/O or network work runs
        // while other users of the list wait.
        QuestGenerator.saveQuests();
        QuestBoardMenuHandler.resyncToAllPlayers(level.getServer());
        // Resync once more on a later server task so open quest boards pick up the new quest.
        level.getServer().execute(() -> QuestBoardMenuHandler.resyncToAllPlayers(level.getServer()));
        generated++;
        lastResult = "Generated '" + template.name + "' using safe endpoints "
            + start.toShortString() + " -> " + end.toShortString();
        LOGGER.info("[ADQ Tweaks] {}", lastResult);
        notifyRequester(requester, lastResult);
    }

    /**
     * Searches for two villages in range using structure placement lookups instead of chunk data.
     * Probes land at random angles around the center, then around the first village found.
     */
    private static BlockPos[] findPregeneratedStructureRoute(ServerLevel level, BlockPos center,
                                                             int minDistance, int maxDistance) {
        Registry<Structure> registry =
            level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Optional<HolderSet.Named<Structure>> tagged =
            registry.getTag(StructureTags.VILLAGE);
        if (tagged.isEmpty()) {
            return null;
        }
        HolderSet<Structure> villages = tagged.get();
        int attempts = LaglessAdqConfig.STRUCTURE_SEARCH_ATTEMPTS.get();
        for (int i = 0; i < attempts; i++) {
            double angle = ThreadLocalRandom.current().nextDouble(0.0, Math.PI * 2.0);
            // The probe radius ranges from 0.5 to 1.5 times the larger of ADQ's start distance and
            // minDistance. For example, 500 gives 250 to 750 blocks.
            double radius = Math.max(ADQConfig.MIN_START_DISTANCE.get(), minDistance)
                * (0.5 + ThreadLocalRandom.current().nextDouble());
            BlockPos probe = center.offset((int) (Math.cos(angle) * radius), 0, (int) (Math.sin(angle) * radius));
            Pair<BlockPos, Holder<Structure>> first =
                level.getChunkSource().getGenerator().findNearestMapStructure(level, villages, probe, 64, false);
            if (first == null) {
                continue;
            }
            BlockPos start = first.getFirst();
            // The worst case makes attempts + attempts² lookups: with 4 attempts, 4 + 16 = 20
            // calls.
            for (int j = 0; j < attempts; j++) {
                double endAngle = ThreadLocalRandom.current().nextDouble(0.0, Math.PI * 2.0);
                double distance = minDistance + ThreadLocalRandom.current().nextDouble()
                    * Math.max(1, maxDistance - minDistance);
                BlockPos endProbe = start.offset((int) (Math.cos(endAngle) * distance), 0,
                    (int) (Math.sin(endAngle) * distance));
                Pair<BlockPos, Holder<Structure>> second =
                    level.getChunkSource().getGenerator().findNearestMapStructure(level, villages, endProbe, 64, false);
                if (second == null) {
                    continue;
                }
                BlockPos end = second.getFirst();
                double actual = Math.sqrt(start.distSqr(end));
                if (actual >= minDistance && actual <= maxDistance
                        && level.getWorldBorder().isWithinBounds(start)
                        && level.getWorldBorder().isWithinBounds(end)) {
                    LOGGER.info("[ADQ Tweaks] Found pregenerated structure route {} -> {} without loading endpoint chunks",
                        start.toShortString(), end.toShortString());
                    return new BlockPos[]{start, end};
                }
            }
        }
        return null;
    }

    /**
     * Counts the rejection and records the reason as lastResult. The requester is not messaged
     * here.
     */
    private static void reject(String reason) {
        rejected++;
        lastResult = "Skipped safely: " + reason;
        LOGGER.info("[ADQ Tweaks] {}", lastResult);
    }

    /**
     * A null player is ignored, so callers can pass an anchor that may be missing.
     */
    private static void notifyRequester(ServerPlayer player, String message) {
        if (player != null) {
            player.sendSystemMessage(Component.literal("[ADQ Tweaks] " + message));
        }
    }

    /**
     * Synchronized with the request methods, so it sees counters from a whole request rather than
     * a half-updated one.
     */
    public static synchronized String status() {
        return "generated=" + generated
            + ", safelySkipped=" + rejected
            + ", nativeRequestsRouted=" + nativeAdqRequestsRouted
            + ", persistedCacheHits=" + persistedCacheHits
            + ", candidatesChecked=" + candidatesChecked
            + ", last=" + lastResult;
    }

    /**
     * Bypasses the cooldown, template filtering, border checks and distance limits. It places a
     * quest with the first template at points 96 and 192 blocks east of the player, so the
     * endpoints are 96 blocks apart horizontally. It returns its message instead of notifying and
     * does not increase generated.
     */
    public static synchronized String createDebugQuest(ServerLevel level, ServerPlayer player) {
        List<QuestGenerator.CustomQuestTemplate> templates = QuestGeneratorAccessor.laglessAdq$getCustomTemplates();
        if (templates == null || templates.isEmpty()) {
            return "Debug quest failed: ADQ has no loaded templates.";
        }
        List<QuestModel> quests = QuestGenerator.getAvailableQuests();
        if (quests.size() >= ADQConfig.MAX_ACTIVE_QUESTS.get()) {
            return "Debug quest failed: ADQ board is full.";
        }

        LevelChunk chunk = level.getChunkSource().getChunkNow(player.blockPosition().getX() >> 4,
            player.blockPosition().getZ() >> 4);
        if (chunk == null) {
            return "Debug quest failed: your current chunk is not loaded.";
        }

        int x = player.blockPosition().getX();
        int z = player.blockPosition().getZ();
        // Both test points need loaded chunks; debugSurface returns null otherwise and nothing is
        // created.
        BlockPos start = debugSurface(level, x + 96, z);
        BlockPos end = debugSurface(level, x + 192, z);
        if (start == null || end == null) {
            return "Debug quest failed: move to an area with the test route chunks loaded.";
        }

        QuestGenerator.CustomQuestTemplate template = templates.get(0);
        QuestModel quest = new QuestModel(UUID.randomUUID(), "DEBUG: " + template.name,
            "ADQ Tweaks debug contract for pickup, transport, and turn-in testing.",
            start, end, template.weightClass, template.actualWeight, new ArrayList<>(template.rewards));
        quest.setCreationTime(System.currentTimeMillis());
        quest.setSchematicName(template.schematicName);
        quests.add(quest);
        QuestGenerator.saveQuests();
        QuestBoardMenuHandler.resyncToAllPlayers(level.getServer());
        lastResult = "Created debug quest " + quest.getQuestId() + " at " + start.toShortString()
            + " -> " + end.toShortString();
        LOGGER.info("[ADQ Tweaks] {}", lastResult);
        return lastResult;
    }

    /**
     * Gives the surface at an exact column, lifted 8 blocks as in the loaded-chunk scan. x & 15
     * picks the local column, so x = -3 maps to 13.
     */
    private static BlockPos debugSurface(ServerLevel level, int x, int z) {
        LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
        if (chunk == null) {
            return null;
        }
        int y = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15) + 8;
        return new BlockPos(x, y, z);
    }
}
