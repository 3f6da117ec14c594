/*
 * Changes the delivery tracker's behaviour. It runs completion redistribution before a quest
 * completes and replaces fixed distances in tick and renderParticles with config values. It also
 * makes the cargo spawn check ignore height, lifts the delivery endpoint to the terrain surface,
 * hides two chat messages, and lets the cargo lookup fall back to a search across levels. Most
 * hooks use require = 0 and are skipped when their target is absent. The cargo lookup uses require
 * = 1, so applying the mixin fails if that call is missing.
 */
package com.privavel.laglessadq.mixin;

import com.privavel.laglessadq.LaglessAdqConfig;
import com.privavel.laglessadq.LaglessCargoProtection;
import com.ladderstar.adq.DeliveryTracker;
import com.ladderstar.adq.QuestModel;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Iterator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DeliveryTracker.class, remap = false)
public abstract class DeliveryTrackerMixin {
    /**
     * Runs at HEAD, before the tracker's own completion logic, and passes through its remaining
     * count.
     */
    @Inject(method = "completeQuest", at = @At("HEAD"), require = 0)
    private static void laglessAdq$redistributeCompletion(ServerPlayer player, QuestModel quest, Iterator<QuestModel> remainingIterator, int remaining, CallbackInfo ci) {
        LaglessCargoProtection.redistributeOnCompletion(player.getServer(), quest, remaining);
    }

    /**
     * Every 15.0 double literal in tick is replaced by the configured trigger distance.
     */
    @ModifyConstant(method = "tick", constant = @Constant(doubleValue = 15.0))
    private static double laglessAdq$spawnDistance(double original) {
        return LaglessAdqConfig.CARGO_SPAWN_TRIGGER_DISTANCE.get();
    }

    /**
     * Only the first distSqr call in tick (ordinal 0) is replaced, and Y is dropped. For example,
     * player (10, 200, 0) and point (13, 64, 4) give 9 + 16 = 25 instead of also adding 136
     * squared.
     */
    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/core/BlockPos;distSqr(Lnet/minecraft/core/Vec3i;)D", ordinal = 0), require = 0)
    private static double laglessAdq$horizontalSpawnDistance(BlockPos player, Vec3i point) {
        double dx = player.getX() - point.getX();
        double dz = player.getZ() - point.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * 90000 is 300 squared, so the configured value is read as a radius and squared here; a radius
     * of 64 gives 4096.
     */
    @ModifyConstant(method = "renderParticles", constant = @Constant(doubleValue = 90000.0), require = 0)
    private static double laglessAdq$particleRadiusSquared(double original) {
        double radius = LaglessAdqConfig.OBJECTIVE_PARTICLE_RADIUS.get();
        return radius * radius;
    }

    /**
     * Every 4.0 literal in tick is replaced, and the config value is returned as it is, without
     * squaring.
     */
    @ModifyConstant(method = "tick", constant = @Constant(doubleValue = 4.0), require = 0)
    private static double laglessAdq$turnInRadius(double original) {
        return LaglessAdqConfig.DELIVERY_TURN_IN_RADIUS.get();
    }

    @Redirect(
            method = "tick",
            at = @At(value = "INVOKE", target = "Lcom/ladderstar/adq/QuestModel;getEndingPos()Lnet/minecraft/core/BlockPos;"),
            require = 0
    )
    private static BlockPos laglessAdq$surfaceDeliveryEndpoint(QuestModel quest) {
        BlockPos endpoint = quest.getEndingPos();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || endpoint == null) {
            return endpoint;
        }
        ServerPlayer player = quest.getAcceptedBy() == null
                ? null
                : server.getPlayerList().getPlayer(quest.getAcceptedBy());
        if (player == null) {
            return endpoint;
        }

        ServerLevel level = player.serverLevel();
        // Shifting by 4 gives the chunk coordinate and masking with 15 gives the local column; X =
        // -17 gives chunk -2, column 15.
        LevelChunk chunk = level.getChunkSource().getChunkNow(
                endpoint.getX() >> 4,
                endpoint.getZ() >> 4
        );
        if (chunk == null) {
            return endpoint;
        }

        int y = chunk.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                endpoint.getX() & 15,
                endpoint.getZ() & 15
        );
        return new BlockPos(endpoint.getX(), y + 8, endpoint.getZ());
    }

    @Redirect(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerPlayer;sendSystemMessage(Lnet/minecraft/network/chat/Component;Z)V"
            ),
            require = 0
    )
    private static void laglessAdq$suppressDeliveryDistance(ServerPlayer player, Component message, boolean actionBar) {
        if (message == null || !message.getString().contains("Cargo distance to delivery")) {
            player.sendSystemMessage(message, actionBar);
        }
    }

    @Redirect(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerPlayer;sendSystemMessage(Lnet/minecraft/network/chat/Component;)V"
            ),
            require = 0
    )
    private static void laglessAdq$suppressDeliveryLocation(ServerPlayer player, Component message) {
        // Same filter for the one-argument overload, dropping only messages that contain the
        // destination-village phrase.
        if (message == null || !message.getString().contains("Transport the physical cargo contraption to the destination village at")) {
            player.sendSystemMessage(message);
        }
    }

    @Redirect(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/ryanhcode/sable/api/sublevel/ServerSubLevelContainer;getSubLevel(Ljava/util/UUID;)Ldev/ryanhcode/sable/sublevel/SubLevel;"
            ),
            require = 1
    )
    private static SubLevel laglessAdq$findCargoAcrossLevels(ServerSubLevelContainer container, UUID id) {
        SubLevel current = container == null ? null : container.getSubLevel(id);
        if (current != null) {
            return current;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : LaglessCargoProtection.findSubLevel(server, id);
    }
}
