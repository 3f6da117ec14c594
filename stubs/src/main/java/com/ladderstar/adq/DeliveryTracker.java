// Stand-in for ADQ's DeliveryTracker: every tick, for each accepted contract whose player is online,
// spawns the cargo once the player is near the pickup, then tells the distance and turns the
// contract in when the cargo reaches the delivery point.
package com.ladderstar.adq;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.Iterator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3d;

public class DeliveryTracker {
    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % 20 == 0) renderParticles(server);
        Iterator<QuestModel> iterator = QuestGenerator.getAvailableQuests().iterator();
        while (iterator.hasNext()) {
            QuestModel quest = iterator.next();
            if (quest.getAcceptedBy() == null || quest.isCompleted()) continue;
            ServerPlayer player = server.getPlayerList().getPlayer(quest.getAcceptedBy());
            if (player == null) continue;
            if (quest.getCargoEntityId() == null) {
                if (Math.sqrt(player.blockPosition().distSqr(quest.getStartingPos())) <= 15.0
                        && CargoAssembler.spawnAndAssembleCargo(player, quest)) {
                    MarkerManager.updateCompassToDelivery(player, quest);
                }
                continue;
            }
            ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(player.serverLevel());
            SubLevel found = container.getSubLevel(quest.getCargoEntityId());
            if (!(found instanceof ServerSubLevel cargo)) continue;
            Vector3d position = cargo.logicalPose().position();
            BlockPos end = quest.getEndingPos();
            double dx = position.x - (end.getX() + 0.5);
            double dz = position.z - (end.getZ() + 0.5);
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (server.getTickCount() % 20 == 0) {
                player.sendSystemMessage(Component.literal("Cargo distance to delivery: " + (int) distance), true);
                player.sendSystemMessage(Component.literal("Transport the physical cargo contraption to the destination village at "
                    + end.getX() + ", " + end.getY() + ", " + end.getZ()));
            }
            if (distance <= 4.0) {
                completeQuest(player, quest, iterator, cargo.getBlocks().size());
            }
        }
    }

    /** Flames at each delivery point for its player within 300 blocks. */
    static void renderParticles(MinecraftServer server) {
        for (QuestModel quest : QuestGenerator.getAvailableQuests()) {
            ServerPlayer player = quest.getAcceptedBy() == null ? null : server.getPlayerList().getPlayer(quest.getAcceptedBy());
            BlockPos end = quest.getEndingPos();
            if (player != null && player.distanceToSqr(end.getX() + 0.5, player.getY(), end.getZ() + 0.5) <= 90000.0) {
                player.serverLevel().sendParticles(player, ParticleTypes.FLAME, true, end.getX() + 0.5, end.getY(), end.getZ() + 0.5, 8, 0.5, 1.0, 0.5, 0.0);
            }
        }
    }

    /** Rewards ("namespace:path[:count]") shrink with the cargo lost, times the reduction scale. */
    static void completeQuest(ServerPlayer player, QuestModel quest, Iterator<QuestModel> iterator, int remainingBlocks) {
        double lost = 1.0 - Math.min(1.0, remainingBlocks / (double) Math.max(1, quest.getOriginalBlockCount()));
        double kept = Math.max(0.0, 1.0 - lost * ADQConfig.REWARD_REDUCTION_SCALE.get());
        for (String reward : quest.getRewards()) {
            String[] parts = reward.split(":");
            if (reward.startsWith("{") || parts.length < 2) continue;
            int amount = (int) Math.round((parts.length > 2 ? Integer.parseInt(parts[2]) : 1) * kept);
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(parts[0], parts[1])), amount);
            if (stack.isEmpty()) continue;
            if (!player.getInventory().add(stack)) player.drop(stack, false);
        }
        quest.setCompleted(true);
        iterator.remove();
        CargoAssembler.removeCargo(player.serverLevel(), quest);
        player.sendSystemMessage(Component.literal("Delivery complete: " + quest.getName()));
        QuestGenerator.saveQuests();
    }
}
