/*
 * Follows a quest from acceptance to turn-in and checks that the markers, the compass and the
 * surface lookup use the loaded surface. The cargo spawns once the requester is close enough
 * horizontally to the pickup. It can be delivered from another dimension.
 * LaglessAdqSurface.resolve falls back to the stored endpoint whenever there is no loaded surface
 * or no online player. A final test pages the quest board screen.
 */
package com.privavel.laglessadq;

import com.ladderstar.adq.MarkerManager;
import com.ladderstar.adq.QuestBoardMenuHandler;
import com.ladderstar.adq.QuestModel;
import com.ladderstar.adq.client.QuestBoardScreen;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DeliveryTest extends GameTest {
    @Test
    void cargoSpawnsByHorizontalDistanceAndTurnsInFromAnotherDimension() {
        ServerPlayer steve = join("Steve", 0, 0, 4);
        server.getPlayerList().setViewDistance(12);
        run(steve, "adq_tweaks debug");
        QuestModel quest = board().get(0);
        QuestBoardMenuHandler.handleQuestAccept(steve, quest.getQuestId());
        // This spot is 17 blocks east of the pickup at x 96, beyond the default trigger distance
        // of 16, so no cargo spawns.
        steve.teleportTo(overworld, 96 + 17, 64, 0);
        ticks(1);
        assertNull(quest.getCargoEntityId());
        // 15 blocks away horizontally counts however far above; the distance is configurable.
        steve.teleportTo(overworld, 96 + 15, 200, 0);
        ticks(1);
        assertNotNull(quest.getCargoEntityId());
        ServerSubLevel cargo = (ServerSubLevel) ServerSubLevelContainer.getContainer(overworld).getSubLevel(quest.getCargoEntityId());
        // Carried into the nether, 10 blocks short of the delivery: within the turn-in radius of 16.
        ServerSubLevelContainer.move(cargo, server.getLevel(Level.NETHER), 86, -24, 0);
        // Gives the turn-in check 40 ticks after the move.
        ticks(40);
        assertFalse(board().contains(quest));
        assertTrue(steve.messages.contains("Delivery complete: DEBUG: Crate of Planks"));
        // A finished delivery sends no distance progress and no reminder to transport the cargo.
        assertFalse(steve.messages.stream().anyMatch(m -> m.contains("Cargo distance to delivery") || m.contains("Transport the physical cargo")));
    }

    @Test
    void markersAndCompassPointAtTheLoadedSurface() {
        ServerPlayer steve = join("Steve", 0, 0, 4);
        templates().clear();
        // The fixed endpoints give a pickup with Y 64 and a delivery given as Y 70.
        templates().add(QuestEngineTest.template("Fixed", 1, "0,64,0", "150,70,0"));
        run(steve, "adq_tweaks generate");
        QuestModel quest = board().get(0);
        QuestBoardMenuHandler.handleQuestAccept(steve, quest.getQuestId());
        // The delivery marker is lifted to the loaded surface Y 72, while the pickup marker keeps
        // the given 0,64,0.
        assertEquals(List.of(new BlockPos(0, 64, 0), new BlockPos(150, 72, 0)), MarkerManager.MARKERS.get(quest.getQuestId()));
        MarkerManager.ensureAndCalibrateCompass(steve, quest);
        assertEquals(new BlockPos(150, 72, 0), MarkerManager.COMPASS_TARGETS.get(steve.getUUID()));
    }

    @Test
    void surfaceResolutionFallsBackToTheStoredEndpoint() {
        ServerPlayer steve = join("Steve", 0, 0, 4);
        BlockPos loaded = new BlockPos(20, 90, 20), unloaded = new BlockPos(5000, 90, 0);
        // A loaded chunk resolves to its surface Y of 72; an unloaded one and a null player both
        // return the position unchanged.
        assertEquals(new BlockPos(20, 72, 20), LaglessAdqSurface.resolve(steve, loaded));
        assertEquals(unloaded, LaglessAdqSurface.resolve(steve, unloaded));
        assertEquals(loaded, LaglessAdqSurface.resolve((ServerPlayer) null, loaded));
        QuestModel quest = new QuestModel(java.util.UUID.randomUUID(), "Q", "", loaded, loaded, "light", 1, List.of());
        // Without an accepting player the stored endpoint is kept. Once an online player has
        // accepted, the quest resolves to the surface; if that player goes offline or there is no
        // current server, the stored endpoint is used again.
        assertEquals(loaded, LaglessAdqSurface.resolve(quest));
        quest.setAcceptedBy(steve.getUUID());
        assertEquals(new BlockPos(20, 72, 20), LaglessAdqSurface.resolve(quest));
        server.getPlayerList().remove(steve);
        assertEquals(loaded, LaglessAdqSurface.resolve(quest));
        ServerLifecycleHooks.setCurrentServer(null);
        assertEquals(loaded, LaglessAdqSurface.resolve(quest));
    }

    @Test
    void questBoardShowsOneQuestAPage() {
        ServerPlayer steve = join("Steve", 0, 0, 4);
        // Three generate requests give three quests; the screen shows one name per page, and
        // nextPage moves to the second.
        for (int i = 0; i < 3; i++) run(steve, "adq_tweaks generate");
        QuestBoardScreen screen = new QuestBoardScreen();
        assertEquals(3, screen.pageCount);
        assertEquals(List.of(board().get(0).getName()), screen.slotTexts);
        screen.nextPage();
        assertEquals(List.of(board().get(1).getName()), screen.slotTexts);
        screen.onClose();
    }
}
