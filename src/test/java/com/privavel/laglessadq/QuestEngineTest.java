/*
 * Drives LaglessQuestEngine either through the generate command or directly through request. Each
 * test reads the outcome from status(), whose text ends with the last result. template builds a
 * custom template whose pickup and dropoff strings are coordinates, or blank to let the engine
 * search. useTemplates replaces the whole template list. The tests cover routing inside loaded
 * chunks, fixed coordinates, the shared cooldown, each rejection reason, surface filters, two-way
 * pairs and routing of ADQ's native generation.
 */
package com.privavel.laglessadq;

import com.ladderstar.adq.ADQConfig;
import com.ladderstar.adq.QuestGenerator;
import com.ladderstar.adq.QuestModel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class QuestEngineTest extends GameTest {
    /**
     * The schematic name is set to the template's name. Blank pickup and dropoff strings leave
     * both endpoints to the engine.
     */
    static QuestGenerator.CustomQuestTemplate template(String name, double weight, String pickup, String dropoff) {
        QuestGenerator.CustomQuestTemplate t = new QuestGenerator.CustomQuestTemplate();
        t.name = name;
        t.schematicName = name;
        t.actualWeight = weight;
        t.pickupPos = pickup;
        t.dropoffPos = dropoff;
        return t;
    }

    void useTemplates(QuestGenerator.CustomQuestTemplate... list) {
        templates().clear();
        templates().addAll(List.of(list));
    }

    String generate(ServerPlayer player) {
        // The true argument bypasses the shared cooldown, as cooldownIsSharedUnlessBypassed shows;
        // status() is read straight after.
        LaglessQuestEngine.request(overworld, player.getUUID(), true);
        return LaglessQuestEngine.status();
    }

    @Test
    void generateRoutesBetweenLoadedChunksOnly() {
        ServerPlayer steve = join("Steve", 0, 0, 4);
        useTemplates(template("Crate", 400, "", ""));
        assertTrue(run(steve, "adq_tweaks generate").startsWith("ADQ Tweaks generation request handled."));
        QuestModel quest = board().get(0);
        for (BlockPos pos : List.of(quest.getStartingPos(), quest.getEndingPos())) {
            // getChunkNow returns only a chunk that is already loaded; a block coordinate shifted
            // right by 4 is its chunk index, so x 100 is chunk 6.
            assertNotNull(overworld.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4));
            assertEquals(72, pos.getY());
        }
        double distance = Math.sqrt(quest.getStartingPos().distSqr(quest.getEndingPos()));
        // The straight-line route length must lie between 100 and 1000 blocks.
        assertTrue(distance >= 100 && distance <= 1000, "distance " + distance);
        assertTrue(steve.messages.get(0).startsWith("[ADQ Tweaks] Generated 'Crate' using safe endpoints"));
    }

    @Test
    void fixedCoordinatesComeFirstWhenTheyParse() {
        ServerPlayer steve = join("Steve", 0, 0, 4);
        // A border 2000 wide puts a delivery at x 1200 outside it.
        overworld.getWorldBorder().setSize(2000);
        // The first five templates each fail: a pickup in an unloaded chunk, four numbers,
        // non-numeric text, a delivery beyond the border, and a route only 50 blocks long. Fixed
        // is the one placed.
        useTemplates(template("Unloaded", 1, "5000,0", "100,70,0"), template("Bad", 1, "1,2,3,4", "100,70,0"),
            template("Text", 1, "a,b", "100,70,0"), template("Outside", 1, "0,64,0", "1200,64,0"),
            template("Short", 1, "0,64,0", "50,64,0"), template("Fixed", 1, "100,0", "400,70,0"));
        generate(steve);
        QuestModel quest = board().get(0);
        assertEquals("Fixed", quest.getName());
        // "x,z" needs a loaded chunk and gets Y 280; "x,y,z" is taken as it is.
        assertEquals(new BlockPos(100, 280, 0), quest.getStartingPos());
        assertEquals(new BlockPos(400, 70, 0), quest.getEndingPos());
    }

    @Test
    void cooldownIsSharedUnlessBypassed() {
        ServerPlayer steve = join("Steve", 0, 0, 4);
        // A bypassed request starts the cooldown window; a rejected one does not move it.
        generate(steve);
        ticks(5);
        LaglessQuestEngine.request(overworld, steve.getUUID());
        assertTrue(LaglessQuestEngine.status().endsWith("last=Skipped safely: shared cooldown active"));
        assertEquals(1, board().size());
        LaglessAdqConfig.COOLDOWN_TICKS.set(5);
        LaglessQuestEngine.request(overworld, steve.getUUID());
        assertEquals(2, board().size());
    }

    @Test
    void eachRejectionIsReportedAndTheRequesterTold() {
        ServerPlayer steve = join("Steve", 0, 0, 4);
        // With the default templates the first quest generated is Harbour Shipment.
        assertTrue(generate(steve).contains("last=Generated 'Harbour Shipment'"));
        // One quest is already on the board, so a limit of 1 makes the board full.
        ADQConfig.MAX_ACTIVE_QUESTS.set(1);
        assertTrue(generate(steve).endsWith("last=Skipped safely: ADQ board is full"));
        ADQConfig.MAX_ACTIVE_QUESTS.set(10);
        LaglessQuestEngine.request(server.getLevel(net.minecraft.world.level.Level.NETHER), null, true);
        assertTrue(LaglessQuestEngine.status().endsWith("last=Skipped safely: no players are online"));

        useTemplates(template("[special] Gold", 1, "", ""));
        assertTrue(generate(steve).endsWith("locked until the configured FTB Quests task is completed"));

        useTemplates(template("Crate", 1, "", ""));
        // A view distance of 2 leaves too few loaded chunks for any acceptable route; the
        // requester is also sent a message.
        server.getPlayerList().setViewDistance(2);
        assertTrue(generate(steve).contains("last=Skipped safely: no route exists entirely inside currently loaded chunks"));
        assertTrue(steve.messages.get(steve.messages.size() - 1).startsWith("[ADQ Tweaks] No safe loaded-chunk route is available yet."));

        templates().clear();
        assertTrue(generate(steve).endsWith("last=Skipped safely: ADQ has no loaded custom quest templates"));
    }

    @Test
    void dryLandAndSkyIslandKeepOnlySupportedSurfaces() {
        ServerPlayer steve = join("Steve", 0, 0, 4);
        server.getPlayerList().setViewDistance(3);
        useTemplates(template("Crate", 1, "", ""));
        // Every chunk centre but two is water; only the dry pair makes a long enough route.
        for (int cx = -3; cx <= 3; cx++) {
            for (int cz = -3; cz <= 3; cz++) {
                if (Math.abs(cx + cz) != 6) overworld.setBlock(new BlockPos(cx * 16 + 8, 63, cz * 16 + 8), Blocks.WATER.defaultBlockState());
            }
        }
        generate(steve);
        // The X values are sorted, so the check holds whichever dry centre is the pickup.
        assertEquals(List.of(-40, 56), List.of(board().get(0).getStartingPos().getX(), board().get(0).getEndingPos().getX()).stream().sorted().toList());
        board().clear();
        LaglessAdqConfig.REQUIRE_DRY_LAND.set(false);
        LaglessAdqConfig.SKY_ISLAND_MODE.set(true);
        LaglessAdqConfig.SKY_ISLAND_SUPPORT_RADIUS.set(1);
        // Water columns are not solid support, and a hole beside the dry pair takes one away.
        overworld.setBlock(new BlockPos(57, 63, 56), Blocks.AIR.defaultBlockState());
        assertTrue(generate(steve).contains("no route exists entirely inside currently loaded chunks"));
    }

    @Test
    void twoDirectionalPairSendsTheLightestTowardSpawn() {
        // Steve starts 300 blocks east, so spawn is clearly on one side of any route.
        ServerPlayer steve = join("Steve", 300, 0, 4);
        LaglessAdqConfig.GENERATE_TWO_DIRECTIONAL_QUESTS.set(true);
        // The two templates weigh 100 and 900; the lighter one must get the route whose delivery
        // is nearer spawn.
        useTemplates(template("Light", 100, "", ""), template("Heavy", 900, "", ""));
        generate(steve);
        assertEquals(2, board().size());
        QuestModel toward = board().get(0), away = board().get(1);
        assertEquals("Light", toward.getName());
        assertEquals("Heavy", away.getName());
        BlockPos spawn = overworld.getSharedSpawnPos();
        assertTrue(toward.getEndingPos().distSqr(spawn) < toward.getStartingPos().distSqr(spawn));
        assertTrue(away.getEndingPos().distSqr(spawn) > away.getStartingPos().distSqr(spawn));
    }

    @Test
    void nativeGenerationIsRoutedIntoTheEngine() {
        join("Steve", 0, 0, 4);
        LaglessAdqConfig.COOLDOWN_TICKS.set(0);
        // Waiting one ADQ generation interval calls generateQuest, which the mixin cancels and
        // routes into the engine; a cooldown of 0 keeps the routed request from being skipped.
        ticks(QuestGenerator.GENERATION_INTERVAL_TICKS);
        assertTrue(LaglessQuestEngine.status().contains("nativeRequestsRouted=1"));
        // The engine, not ADQ's own placement, made the quest: the fixed template comes first.
        assertEquals(new BlockPos(100, 280, 0), board().get(0).getStartingPos());
    }
}
