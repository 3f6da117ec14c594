/*
 * Checks structure-based endpoint search and the structure cache that persists across restarts.
 * generateAndScan sets ADQ's location mode and removes every template with a fixed pickup, so only
 * the search can place a quest. It then ticks until the search running on other threads puts a
 * quest on the board, and returns the cached endpoints for that dimension and mode. The other
 * tests check the village layout, reuse after a restart, the filtering of structure starts, and
 * the cache's dedupe, eviction, saving and import.
 */
package com.privavel.laglessadq;

import com.ladderstar.adq.ADQConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StructureSearchTest extends GameTest {
    /** Steve asks for a quest in the given mode with no fixed-coordinate template; returns the cached endpoints. */
    List<BlockPos> generateAndScan(ADQConfig.QuestLocationMode mode) throws InterruptedException {
        ADQConfig.QUEST_LOCATION_MODE.set(mode);
        // Templates with a fixed pickup would be used before any search, so only those with a
        // blank pickup are kept.
        templates().removeIf(t -> !t.pickupPos.isBlank());
        run(join("Steve", 0, 0, 4), "adq_tweaks generate");
        tickUntil(() -> !board().isEmpty());
        // The cache key joins the dimension id and the mode name with '|'.
        return PersistedStructureCache.get(overworld).endpoints("minecraft:overworld|" + mode.name());
    }

    @Test
    void villageModeScansSavedChunksAndReusesTheCacheAfterARestart() throws Exception {
        List<BlockPos> cached = generateAndScan(ADQConfig.QuestLocationMode.VILLAGE);
        // Villages start every 8 chunks; each endpoint is the middle of the start's bounding box
        // inside its own chunk (rounded toward zero), at the fixed Y of 280.
        assertEquals(25, cached.size());
        for (BlockPos pos : cached) {
            for (int axis : new int[]{pos.getX(), pos.getZ()}) {
                // The chunk index must be a multiple of 8; x 135, for example, is chunk 8.
                assertEquals(0, Math.floorMod(axis >> 4, 8), pos.toString());
                // The low four bits are 7 or 8, so the coordinate is one of the two middle blocks
                // of its chunk.
                assertTrue((axis & 15) == 7 || (axis & 15) == 8, pos.toString());
            }
            assertEquals(280, pos.getY());
        }
        assertTrue(cached.containsAll(List.of(board().get(0).getStartingPos(), board().get(0).getEndingPos())));

        // The restart reopens the same world folder, so one cache hit and a quest show that the
        // saved endpoints were reused without a new scan.
        restartAndGenerate(server.getWorldPath());
        assertEquals(1, board().size());
        assertTrue(LaglessQuestEngine.status().contains("persistedCacheHits=1"));
    }

    @Test
    void otherStructureModesDropInvalidAndBlacklistedStarts() throws Exception {
        List<BlockPos> cached = generateAndScan(ADQConfig.QuestLocationMode.STRUCTURE);
        int outposts = 0;
        for (BlockPos pos : cached) {
            // Reads the saved chunk's structure starts to see which structures the cached endpoint
            // came from.
            CompoundTag starts = overworld.getChunkSource().getGenerator().savedChunk(pos.getX() >> 4, pos.getZ() >> 4)
                .getCompound("structures").getCompound("starts");
            assertFalse(starts.contains("minecraft:mineshaft"), pos.toString());
            if (starts.contains("minecraft:pillager_outpost")) outposts++;
        }
        // Outposts are present and there are more than the 25 village endpoints, so this mode
        // keeps structures other than villages.
        assertTrue(outposts > 0 && cached.size() > 25, cached.toString());
    }

    @Test
    void cacheDedupesEvictsSavesAndImportsV2Data() throws Exception {
        PersistedStructureCache cache = new PersistedStructureCache();
        // Traced with a third argument of 2: 1,2,3 is kept, and 1,99,3 in the same column is
        // dropped as a duplicate. A null position is ignored, and a position added with 0 is not
        // kept.
        cache.add("s", new BlockPos(1, 2, 3), 2);
        cache.add("s", new BlockPos(1, 99, 3), 2);
        cache.add("s", null, 2);
        cache.add("s", new BlockPos(7, 0, 7), 0);
        assertEquals(List.of(new BlockPos(1, 2, 3)), cache.endpoints("s"));
        // Adding two more positions with 2 pushes out the oldest, leaving 4,0,4 and 5,0,5 in the
        // order they were added.
        cache.add("s", new BlockPos(4, 0, 4), 2);
        cache.add("s", new BlockPos(5, 0, 5), 2);
        assertEquals(List.of(new BlockPos(4, 0, 4), new BlockPos(5, 0, 5)), cache.endpoints("s"));
        // Saving to a new tag and loading it back keeps the same endpoints in the same order.
        PersistedStructureCache loaded = PersistedStructureCache.load(cache.save(new CompoundTag(), null), null);
        assertEquals(cache.endpoints("s"), loaded.endpoints("s"));

        // Data an older version saved per dimension is merged under that dimension's scope.
        Path data = server.getWorldPath().resolve("the_nether/data");
        Files.createDirectories(data);
        // The file keeps its endpoints per location mode; the y 80 entry shares a column with the
        // y 70 one, so only the first is merged.
        Files.writeString(data.resolve("adq_tweaks_structures_v2.dat"),
            "{data:{endpointsByLocationMode:{VILLAGE:[{x:9,y:70,z:9},{x:9,y:80,z:9}]}}}");
        ServerLevel nether = server.getLevel(Level.NETHER);
        PersistedStructureCache merged = PersistedStructureCache.get(nether);
        assertEquals(List.of(new BlockPos(9, 70, 9)), merged.endpoints("minecraft:the_nether|VILLAGE"));
        // get returns one cache instance shared by every dimension, with scope keys keeping each
        // dimension's endpoints apart.
        assertSame(merged, PersistedStructureCache.get(overworld));
        // endpointsForMode looks a mode up by its name across dimension scopes; here only the
        // imported nether entry matches.
        assertEquals(List.of(new BlockPos(9, 70, 9)), merged.endpointsForMode("VILLAGE"));
    }
}
