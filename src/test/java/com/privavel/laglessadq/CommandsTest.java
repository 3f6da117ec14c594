/*
 * Checks the adq_tweaks commands through run, which returns the last message the console or the
 * player received, so each assertion reads the command's reply. It covers operator-only status,
 * the config summary, where the debug quest is placed, and the compass tracker's lifetime across
 * ticks, logout and a cleared board.
 */
package com.privavel.laglessadq;

import com.ladderstar.adq.MarkerManager;
import com.ladderstar.adq.QuestBoardMenuHandler;
import com.ladderstar.adq.QuestModel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CommandsTest extends GameTest {
    @Test
    void statusReportsTheEngineToOperatorsOnly() {
        ServerPlayer alex = join("Alex", 0, 0, 0);
        // A null player runs the command as the console, which may use status.
        assertTrue(run(null, "adq_tweaks status").startsWith("ADQ Tweaks is active: generated="));
        assertTrue(run(null, "adq_tweaks status").contains("last="));
        // Alex joined with permission level 0, so the dispatcher does not offer status to him at
        // all.
        assertTrue(run(alex, "adq_tweaks status").startsWith("Unknown or incomplete command"));
    }

    @Test
    void configShowsTheMainSettings() {
        // The text reflects the values loaded from the config file before each test.
        assertEquals("neverGenerateChunks=true, budget=4/tick, candidates=256, timeout=200 ticks, cooldown=1200 ticks",
            run(null, "adq_tweaks config"));
    }

    @Test
    void debugQuestRunsEastOfThePlayer() {
        ServerPlayer steve = join("Steve", 5, 3, 4);
        // At the default view distance too little is loaded east of Steve; the same command
        // succeeds once the view distance is 12.
        assertTrue(run(steve, "adq_tweaks debug").startsWith("[ADQ Tweaks] Debug quest failed: move to an area"));
        server.getPlayerList().setViewDistance(12);
        assertTrue(run(steve, "adq_tweaks debug").startsWith("[ADQ Tweaks] Created debug quest"));
        QuestModel quest = board().get(0);
        // Steve stands at x 5, z 3. The pickup is 96 blocks east at x 101 and the delivery 192
        // east at x 197, on the same z at surface Y 72.
        assertEquals(new BlockPos(101, 72, 3), quest.getStartingPos());
        assertEquals(new BlockPos(197, 72, 3), quest.getEndingPos());
        assertEquals("The ADQ debug quest must be run by a player.", run(null, "adq_tweaks debug"));
    }

    @Test
    void compassTracksAnotherPlayersContractAndIsRefreshed() {
        ServerPlayer steve = join("Steve", 0, 0, 4);
        ServerPlayer alex = join("Alex", 20, 0, 0);
        server.getPlayerList().setViewDistance(12);
        run(steve, "adq_tweaks debug");
        assertEquals("PvP objective tracking is disabled in ADQ Tweaks config.", run(alex, "adq_tweaks compass Steve"));
        LaglessAdqConfig.CARGO_PVP.set(true);
        // With a 20-tick interval, each ticks(20) below reaches one recalibration.
        LaglessAdqConfig.COMPASS_COMMAND_INTERVAL_TICKS.set(20);
        // The debug quest is only on the board and not yet accepted, so it is not an active
        // contract.
        assertEquals("[ADQ Tweaks] That player has no active accepted contract.", run(alex, "adq_tweaks compass Steve"));
        QuestModel quest = board().get(0);
        QuestBoardMenuHandler.handleQuestAccept(steve, quest.getQuestId());
        assertEquals("[ADQ Tweaks] Compass provided and calibrated to Steve's objective.", run(alex, "adq_tweaks compass Steve"));
        assertEquals(1, alex.getInventory().countItem(Items.COMPASS));
        // The compass points at the delivery lifted onto the loaded surface.
        assertEquals(new BlockPos(192, 72, 0), MarkerManager.COMPASS_TARGETS.get(alex.getUUID()));
        assertTrue(run(alex, "adq_tweaks compass Nobody").startsWith("No player was found"));

        // The tracker recalibrates every interval while the contract is active ...
        MarkerManager.COMPASS_TARGETS.remove(alex.getUUID());
        // Removing the target first means it can only come back through the periodic
        // recalibration.
        ticks(20);
        assertNotNull(MarkerManager.COMPASS_TARGETS.remove(alex.getUUID()));
        // ... and is dropped once its viewer goes offline, even when the viewer comes back.
        server.getPlayerList().remove(alex);
        ticks(20);
        ServerPlayer back = join("Alex", 20, 0, 0);
        ticks(20);
        // The returning player has the same name but no tracker; the one for the previous session
        // was dropped.
        assertNull(MarkerManager.COMPASS_TARGETS.get(back.getUUID()));
        // A tracker whose contract is gone is dropped too.
        run(back, "adq_tweaks compass Steve");
        // Clearing the board ends the contract, so the next recalibration pass drops the tracker
        // instead of restoring its target.
        board().clear();
        MarkerManager.COMPASS_TARGETS.remove(back.getUUID());
        ticks(20);
        assertNull(MarkerManager.COMPASS_TARGETS.get(back.getUUID()));
    }
}
