// Stand-in for ADQ's MarkerManager: contract markers and the delivery compass, kept as plain state.
package com.ladderstar.adq;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MarkerManager {
    /** Quest id to its pickup and delivery markers. */
    public static final Map<UUID, List<BlockPos>> MARKERS = new ConcurrentHashMap<>();
    /** Player id to the position the player's compass points at. */
    public static final Map<UUID, BlockPos> COMPASS_TARGETS = new ConcurrentHashMap<>();

    public static void createMarkers(ServerPlayer player, QuestModel quest) {
        MARKERS.put(quest.getQuestId(), List.of(quest.getStartingPos(), quest.getEndingPos()));
    }

    /** Gives a compass once and points it at the delivery. */
    public static void ensureAndCalibrateCompass(ServerPlayer player, QuestModel quest) {
        if (player.getInventory().countItem(Items.COMPASS) == 0) player.getInventory().add(new ItemStack(Items.COMPASS, 1));
        COMPASS_TARGETS.put(player.getUUID(), quest.getEndingPos());
    }

    public static void updateCompassToDelivery(ServerPlayer player, QuestModel quest) {
        COMPASS_TARGETS.put(player.getUUID(), quest.getEndingPos());
    }
}
