/*
 * Lifts a quest's ending position to eight blocks above the terrain surface, reading only chunks
 * already in memory. Both quest overloads funnel into the BlockPos overload, the second one first
 * looking up the accepting player. Whenever the player, server or loaded chunk is missing, the
 * original position comes back unchanged.
 */
package com.privavel.laglessadq;

import com.ladderstar.adq.QuestModel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class LaglessAdqSurface {
    private LaglessAdqSurface() {}

    public static BlockPos resolve(ServerPlayer player, QuestModel quest) {
        if (quest == null) return null;
        return resolve(player, quest.getEndingPos());
    }

    public static BlockPos resolve(QuestModel quest) {
        if (quest == null) return null;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server or no accepting player, the raw ending position is returned.
        if (server == null || quest.getAcceptedBy() == null) return quest.getEndingPos();

        // getPlayer gives null when the accepting player is offline, and the chain then returns
        // the raw ending position.
        return resolve(server.getPlayerList().getPlayer(quest.getAcceptedBy()), quest);
    }

    public static BlockPos resolve(ServerPlayer player, BlockPos original) {
        if (original == null || player == null) return original;

        // The chunk is read from the player's current level, not from any level stored on the
        // quest.
        ServerLevel level = player.serverLevel();
        // getChunkNow returns only an already-loaded chunk and never loads one; >> 4 turns block
        // coordinates into chunk coordinates, so x = -17 gives chunk -2.
        LevelChunk chunk = level.getChunkSource().getChunkNow(
            original.getX() >> 4, original.getZ() >> 4);

        if (chunk == null) return original;

        // & 15 gives the 0 to 15 offset inside the chunk (-17 & 15 = 15); this heightmap skips
        // leaves, so tree canopies do not raise the point.
        int surfaceY = chunk.getHeight(
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            original.getX() & 15, original.getZ() & 15);

        // Place the point eight blocks above the loaded surface.
        return new BlockPos(original.getX(), surfaceY + 8, original.getZ());
    }
}
