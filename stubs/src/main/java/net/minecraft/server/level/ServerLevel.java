// Stand-in for Minecraft's ServerLevel: a flat dimension of the stand-in server, with the player
// actions the game posts events for (break, place), explosions and mobs destroying blocks.
package net.minecraft.server.level;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    public final List<ItemStack> droppedItems = new ArrayList<>();
    private long gameTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int groundY, int minY, int maxY, int savedRadius, Path folder) {
        super(dimension, groundY, minY, maxY);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, new ChunkGenerator(savedRadius));
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
    }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> players() { return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList(); }
    public long getGameTime() { return gameTime; }
    public void tick() { gameTime++; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public RegistryAccess registryAccess() { return server.registryAccess(); }
    /**
     * Spawn is fixed at 0, ground, 0, while the game reads it from world data.
     */
    public BlockPos getSharedSpawnPos() { return new BlockPos(0, getGroundY(), 0); }

    /**
     * Distance, longDistance, spreads and speed are ignored, while the game sends only within 32
     * blocks, or 512 with longDistance.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y, double z,
                                                             int count, double dx, double dy, double dz, double speed) {
        if (player.level() != this) return false;
        player.particles.add(new ServerPlayer.SentParticle(type, x, y, z, count));
        return true;
    }

    /** Removes a block; a block of a Sable sub-level leaves that sub-level. */
    public void removeBlock(BlockPos pos) {
        setBlock(pos, Blocks.AIR.defaultBlockState());
        ServerSubLevelContainer.getContainer(this).blockRemoved(pos);
    }

    public boolean destroyBlock(ServerPlayer player, BlockPos pos) {
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(this, pos, getBlockState(pos), player)).isCanceled()) return false;
        removeBlock(pos);
        return true;
    }

    public boolean placeBlock(ServerPlayer player, BlockPos pos, BlockState state) {
        // The player is not handed to the place event, while the game's EntityPlaceEvent names the
        // placing entity.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(this, pos, state)).isCanceled()) return false;
        setBlock(pos, state);
        return true;
    }

    public boolean mobDestroyBlock(LivingEntity mob, BlockPos pos) {
        if (NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(mob)).isCanceled()) return false;
        removeBlock(pos);
        return true;
    }

    /** Breaks the non-air blocks within radius that the Detonate listeners leave in the list. */
    public void explode(double x, double y, double z, float radius) {
        List<BlockPos> affected = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos pos = new BlockPos((int) Math.floor(x) + dx, (int) Math.floor(y) + dy, (int) Math.floor(z) + dz);
            // Blocks are taken by distance alone, without the blast resistance the game's
            // explosion weighs.
            if (dx * dx + dy * dy + dz * dz <= radius * radius && !getBlockState(pos).isAir()) affected.add(pos);
        }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, affected));
        affected.forEach(this::removeBlock);
    }
}
