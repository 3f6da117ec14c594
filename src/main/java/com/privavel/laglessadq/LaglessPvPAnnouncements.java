/*
 * Announces to the whole server, in cargo PvP mode only, that a player accepted a quest, invites
 * others to destroy it, and names the compass command to track them.
 */
package com.privavel.laglessadq;

import com.ladderstar.adq.QuestGenerator;
import com.ladderstar.adq.QuestModel;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class LaglessPvPAnnouncements {
    private LaglessPvPAnnouncements() {}

    /**
     * Stays silent unless the quest is in the available list and accepted by this same player.
     */
    public static void announceAccepted(ServerPlayer player, UUID questId) {
        if (!LaglessAdqConfig.CARGO_PVP.get() || player == null || player.getServer() == null) return;
        QuestModel quest = QuestGenerator.getAvailableQuests().stream()
                .filter(q -> q.getQuestId().equals(questId) && player.getUUID().equals(q.getAcceptedBy()))
                .findFirst().orElse(null);
        if (quest == null) return;
        String name = player.getGameProfile().getName();
        player.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                "[ADQ Tweaks] " + name + " accepted '" + quest.getName() + "'. Destroy it for rewards. Track it with /adq_tweaks compass " + name + "."
        ), false);
    }
}
