// Stand-in for ADQ's QuestBoardMenuHandler: accepting a contract on the board.
package com.ladderstar.adq;

import com.ladderstar.adq.client.QuestBoardScreen;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class QuestBoardMenuHandler {
    public static void handleQuestAccept(ServerPlayer player, UUID questId) {
        for (QuestModel quest : QuestGenerator.getAvailableQuests()) {
            if (!quest.getQuestId().equals(questId)) continue;
            if (quest.getAcceptedBy() != null || quest.isCompleted()) {
                player.sendSystemMessage(Component.literal("That contract is already taken."));
                return;
            }
            quest.setAcceptedBy(player.getUUID());
            MarkerManager.createMarkers(player, quest);
            player.sendSystemMessage(Component.literal("Contract accepted: " + quest.getName()));
            QuestGenerator.saveQuests();
            resyncToAllPlayers(player.getServer());
            return;
        }
    }

    /** Refreshes every open board screen. */
    public static void resyncToAllPlayers(MinecraftServer server) { QuestBoardScreen.OPEN.forEach(QuestBoardScreen::refreshWidgets); }
}
