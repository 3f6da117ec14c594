package com.privavel.laglessadq;

import com.ladderstar.adq.QuestModel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CargoProtectionTest extends GameTest {
    @Test
    void protectedCargoResistsBreaksExplosionsMobsAndPlacement() {
        ServerPlayer steve = join("Steve", 0, 0, 4);
        ServerPlayer alex = join("Alex", 0, 0, 0);
        server.getPlayerList().setViewDistance(12);
        run(steve, "adq_tweaks debug");
        QuestModel quest = acceptAndSpawnCargo(steve, board().get(0));
        assertNotNull(quest.getCargoEntityId());
        BlockPos cargoBlock = new BlockPos(quest.getStartingPos().getX(), 64, quest.getStartingPos().getZ());
        assertEquals(Blocks.OAK_PLANKS, overworld.getBlockState(cargoBlock).getBlock());
        assertFalse(overworld.destroyBlock(alex, cargoBlock));
        assertFalse(overworld.placeBlock(alex, new BlockPos(5, 64, 5), Blocks.OAK_PLANKS.defaultBlockState()));
        overworld.explode(cargoBlock.getX(), 64, 0, 3);
        assertEquals(Blocks.OAK_PLANKS, overworld.getBlockState(cargoBlock).getBlock());
        assertFalse(overworld.mobDestroyBlock(new net.minecraft.world.entity.LivingEntity(overworld, UUID.randomUUID(), 0, 64, 0), cargoBlock));
    }
}
