/*
 * Exercises what happens to a contract's physical cargo once it is accepted. contract() joins the
 * requester, widens the view distance so the debug command can place its route, and sets three
 * rewards. It then runs the debug command and walks to the pickup so the eight-block cargo
 * sub-level spawns. Each test may change the protection and PvP settings before calling
 * contract(). It then acts on single blocks through cargoBlock and cargo, drives ticks, and checks
 * the world, the board, inventories, break records, particles and boss bars.
 */
package com.privavel.laglessadq;

import com.ladderstar.adq.QuestBoardMenuHandler;
import com.ladderstar.adq.QuestModel;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CargoTest extends GameTest {
    /**
     * Filled by contract() or by a test directly, so that later assertions can read the
     * requester's inventory, particles and boss bars.
     */
    ServerPlayer steve;

    /** Steve's accepted debug contract with its 8-block cargo spawned in a row at the pickup. */
    QuestModel contract() {
        steve = join("Steve", 0, 0, 4);
        server.getPlayerList().setViewDistance(12);
        // Only the first template is edited, and the debug quest takes it. The rewards are written
        // both as plain id:count and as an item tag, and the payout assertions below count only
        // diamonds and emeralds.
        templates().get(0).rewards = List.of("minecraft:diamond:10", "{id:\"minecraft:emerald\",count:4}", "minecraft:no_such_item:5");
        run(steve, "adq_tweaks debug");
        return acceptAndSpawnCargo(steve, board().get(0));
    }

    /**
     * The cargo lies along +X from the pickup at a fixed Y of 64, whatever the pickup's own Y.
     * Index 0 is the pickup column, so with the pickup at x 96, index 7 is at x 103.
     */
    BlockPos cargoBlock(QuestModel quest, int index) {
        return new BlockPos(quest.getStartingPos().getX() + index, 64, quest.getStartingPos().getZ());
    }

    /**
     * Resolves the cargo sub-level from the quest's cargo id; once the cargo is gone it returns
     * null, as the destroyed-cargo test asserts.
     */
    ServerSubLevel cargo(QuestModel quest) {
        return (ServerSubLevel) LaglessCargoProtection.findSubLevel(server, quest.getCargoEntityId());
    }

    @Test
    void protectedCargoResistsBreaksExplosionsMobsAndPlacement() {
        QuestModel quest = contract();
        ServerPlayer alex = join("Alex", 96, 0, 0);
        BlockPos block = cargoBlock(quest, 0);
        assertFalse(overworld.destroyBlock(alex, block));
        assertFalse(overworld.placeBlock(alex, new BlockPos(5, 64, 5), Blocks.OAK_PLANKS.defaultBlockState()));
        overworld.explode(block.getX(), 64, block.getZ(), 3);
        assertFalse(overworld.mobDestroyBlock(new LivingEntity(overworld, UUID.randomUUID(), 0, 64, 0), new BlockPos(0, 63, 0)));
        assertEquals(Blocks.OAK_PLANKS, overworld.getBlockState(block).getBlock());
        assertEquals(Blocks.GRASS_BLOCK, overworld.getBlockState(new BlockPos(0, 63, 0)).getBlock());
        assertEquals(8, cargo(quest).getBlocks().size());
    }

    @Test
    void spawnedCargoIsTaggedAndWeighed() {
        QuestModel quest = contract();
        ServerSubLevel cargo = cargo(quest);
        // These two tags tie a sub-level back to its quest and to the cargo root id the quest
        // stores.
        assertEquals(quest.getQuestId(), cargo.getUserDataTag().getUUID("LaglessADQQuestId"));
        assertEquals(quest.getCargoEntityId(), cargo.getUserDataTag().getUUID("LaglessADQCargoRoot"));
        // The weight comes from the block count: 8 blocks times the per-block mass.
        assertEquals(8 * ServerSubLevel.MASS_PER_BLOCK, quest.getActualWeight());
    }

    @Test
    void destroyedCargoCancelsAndSharesTheFullRewardAmongOthers() {
        // Protection off and PvP on, so players can break the cargo and the destroyed-cargo payout
        // applies.
        LaglessAdqConfig.FORCE_CARGO_PROTECTION.set(false);
        LaglessAdqConfig.CARGO_PVP.set(true);
        QuestModel quest = contract();
        ServerPlayer alex = join("Alex", 96, 0, 0), carl = join("Carl", 96, 0, 0), bob = join("Bob", 96, 0, 0), dan = join("Dan", 96, 0, 0);
        // Steve and Bob share a party, so Bob counts as the requester's teammate and gets no
        // share.
        FTBTeamsAPI.api().getManager().joinParty(steve.getUUID(), "red");
        FTBTeamsAPI.api().getManager().joinParty(bob.getUUID(), "red");
        // Alex's 36 slots are filled, so his reward share cannot go into his inventory and ends up
        // in the dropped items asserted below.
        for (int i = 0; i < 36; i++) alex.getInventory().add(new ItemStack(Items.OAK_PLANKS, 64));
        // Break records accumulate across tests; remembering the count lets the slice below see
        // only this test's seven breaks.
        int recorded = LaglessCargoProtection.recentBreaks().size();
        // Breaking from the end keeps the cargo whole; the seventh break leaves 1 of 8 (a fifth or less).
        List<ServerPlayer> breakers = List.of(dan, steve, alex, alex, alex, carl, bob);
        for (int i = 0; i < breakers.size(); i++) {
            assertTrue(overworld.destroyBlock(breakers.get(i), cargoBlock(quest, 7 - i)));
            // Dan leaves right after his break, so he is not online when the shares are paid out.
            if (breakers.get(i) == dan) server.getPlayerList().remove(dan);
            // The quest stays on the board through the sixth break (i from 0 to 5) and is gone
            // after the seventh.
            assertEquals(i < 6, board().contains(quest));
        }
        // Weights 3:1 among online non-teammates; each share rounded: 7.5 -> 8, 2.5 -> 3.
        assertEquals(1, carl.getInventory().countItem(Items.EMERALD));
        assertEquals(3, carl.getInventory().countItem(Items.DIAMOND));
        // Alex's inventory is full, so his 8 diamonds and 3 emeralds are dropped.
        assertEquals("[8 diamond, 3 emerald]", overworld.droppedItems.toString());
        // The requester and the requester's teammate get nothing from the destroyed contract.
        assertEquals(0, bob.getInventory().countItem(Items.DIAMOND) + steve.getInventory().countItem(Items.DIAMOND));
        // Cancelling the contract also removes the cargo sub-level.
        assertNull(LaglessCargoProtection.findSubLevel(server, quest.getCargoEntityId()));
        List<LaglessCargoProtection.CargoBreakRecord> breaks = LaglessCargoProtection.recentBreaks();
        breaks = breaks.subList(recorded, breaks.size());
        // There is one record per break, oldest first; the first is Dan's break of block 7 at the
        // far end.
        assertEquals(7, breaks.size());
        assertEquals("Dan", breaks.get(0).breakerName());
        assertEquals("minecraft:oak_planks", breaks.get(0).blockId());
        assertEquals(cargoBlock(quest, 7), breaks.get(0).position());
    }

    @Test
    void cargoSplitIntoFourPiecesIsDespawned() {
        LaglessAdqConfig.FORCE_CARGO_PROTECTION.set(false);
        QuestModel quest = contract();
        ServerPlayer alex = join("Alex", 96, 0, 0);
        // Breaking blocks 1 and 3 leaves pieces {0}, {2} and {4..7}, which become three sub-levels
        // after a tick.
        overworld.destroyBlock(alex, cargoBlock(quest, 1));
        overworld.destroyBlock(alex, cargoBlock(quest, 3));
        ticks(1);
        assertEquals(3, ServerSubLevelContainer.getContainer(overworld).getAllSubLevels().size());
        // Breaking block 5 makes a fourth piece ({0}, {2}, {4}, {6,7}), and after the next tick
        // every sub-level is gone and its blocks removed from the world.
        overworld.destroyBlock(alex, cargoBlock(quest, 5));
        ticks(1);
        assertEquals(0, ServerSubLevelContainer.getContainer(overworld).getAllSubLevels().size());
        assertEquals(Blocks.AIR, overworld.getBlockState(cargoBlock(quest, 0)).getBlock());
    }

    @Test
    void deliveryWithCargoLostSharesTheDestroyedFraction() {
        LaglessAdqConfig.FORCE_CARGO_PROTECTION.set(false);
        LaglessAdqConfig.CARGO_PVP.set(true);
        QuestModel quest = contract();
        ServerPlayer alex = join("Alex", 96, 0, 0);
        // Two of the eight blocks are destroyed before the cargo is moved and ticked toward the
        // turn-in.
        overworld.destroyBlock(alex, cargoBlock(quest, 7));
        overworld.destroyBlock(alex, cargoBlock(quest, 6));
        ServerSubLevelContainer.move(cargo(quest), overworld, 96, 0, 0);
        ticks(20);
        assertFalse(board().contains(quest));
        // 6 of 8 blocks left: Alex gets a quarter, Steve ADQ's own three quarters.
        assertEquals(3, alex.getInventory().countItem(Items.DIAMOND));
        assertEquals(1, alex.getInventory().countItem(Items.EMERALD));
        assertEquals(8, steve.getInventory().countItem(Items.DIAMOND));
    }

    @Test
    void beaconsAndBossBarMarkTheContract() {
        ServerPlayer alex = join("Alex", 96, 0, 0);
        steve = join("Steve", 0, 0, 4);
        server.getPlayerList().setViewDistance(12);
        run(steve, "adq_tweaks debug");
        QuestModel quest = board().get(0);
        QuestBoardMenuHandler.handleQuestAccept(steve, quest.getQuestId());
        // Runs up to the next multiple of 20 server ticks, where the markers are checked; at tick
        // 47, for example, it runs 13 ticks.
        ticks(20 - server.getTickCount() % 20);
        assertTrue(steve.particles.stream().anyMatch(p -> p.type() == ParticleTypes.END_ROD && p.x() == 96.5));
        assertTrue(steve.particles.stream().anyMatch(p -> p.type() == ParticleTypes.GLOW && p.x() == 192.5));
        assertEquals(1, alex.bossBars.size());
        assertTrue(steve.bossBars.isEmpty());

        acceptAndSpawnCargo(steve, quest);
        steve.particles.clear();
        ticks(20 - server.getTickCount() % 20);
        double cargoX = cargo(quest).logicalPose().position().x();
        // Once the cargo has spawned, the END_ROD marker follows the cargo's logical position
        // instead of the pickup.
        assertTrue(steve.particles.stream().anyMatch(p -> p.type() == ParticleTypes.END_ROD && p.x() == cargoX));
        assertFalse(steve.particles.stream().anyMatch(p -> p.x() == 96.5));
        ServerBossEvent bar = alex.bossBars.iterator().next();
        // The boss bar names the contract and the blocks left; a progress of 1.0 matches 8 of 8.
        assertEquals("DEBUG: Crate of Planks \u2014 8/8 blocks left", bar.getName().getString());
        assertEquals(1.0F, bar.getProgress());
    }

    @Test
    void acceptingOnTheBoardAnnouncesThePvpContract() {
        // PvP on, so that accepting the contract tells other players how to track it.
        LaglessAdqConfig.CARGO_PVP.set(true);
        ServerPlayer alex = join("Alex", 96, 0, 0);
        contract();
        assertTrue(alex.messages.contains("[ADQ Tweaks] Steve accepted 'DEBUG: Crate of Planks'. Destroy it for rewards. Track it with /adq_tweaks compass Steve."));
    }
}
