// Stand-in for Minecraft's ServerChunkCache: a chunk is loaded only within view distance of a player
// in its level, or among the overworld's spawn chunks; getChunkNow never loads one.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.ChunkScanAccess;

public class ServerChunkCache {
    private static final int SPAWN_CHUNK_RADIUS = 2;
    /** Saved chunk data is read on one storage thread, as the game's IO worker does. */
    private static final Executor STORAGE_IO = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Chunk storage IO");
        thread.setDaemon(true);
        return thread;
    });
    private final ServerLevel level;
    private final ChunkGenerator generator;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) { this.level = level; this.generator = generator; }

    public LevelChunk getChunkNow(int cx, int cz) {
        int view = level.getServer().getPlayerList().getViewDistance();
        boolean loaded = level.dimension() == Level.OVERWORLD
            && Math.abs(cx - (level.getSharedSpawnPos().getX() >> 4)) <= SPAWN_CHUNK_RADIUS
            && Math.abs(cz - (level.getSharedSpawnPos().getZ() >> 4)) <= SPAWN_CHUNK_RADIUS;
        for (ServerPlayer player : level.players()) {
            loaded |= Math.abs(cx - (player.getBlockX() >> 4)) <= view && Math.abs(cz - (player.getBlockZ() >> 4)) <= view;
        }
        return loaded ? new LevelChunk(level, new ChunkPos(cx, cz)) : null;
    }

    public ChunkScanAccess chunkScanner() {
        return (pos, visitor) -> CompletableFuture.runAsync(() -> {
            CompoundTag saved = generator.savedChunk(pos.x, pos.z);
            if (saved != null) visitor.visitRoot(saved);
        }, STORAGE_IO);
    }

    public ChunkGenerator getGenerator() { return generator; }
}
