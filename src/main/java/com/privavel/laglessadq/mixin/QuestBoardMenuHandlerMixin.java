/*
 * Passes the accepting player and quest id to LaglessPvPAnnouncements.announceAccepted after
 * handleQuestAccept finishes. An injection at RETURN fires at every return point, so it also runs
 * when the handler exits early.
 */
package com.privavel.laglessadq.mixin;

import com.privavel.laglessadq.LaglessPvPAnnouncements;
import com.ladderstar.adq.QuestBoardMenuHandler;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = QuestBoardMenuHandler.class, remap = false)
public abstract class QuestBoardMenuHandlerMixin {
    @Inject(
            method = "handleQuestAccept",
            at = @At("RETURN"),
            require = 0
    )
    private static void laglessAdq$announcePvpContract(ServerPlayer player, UUID questId, CallbackInfo ci) {
        LaglessPvPAnnouncements.announceAccepted(player, questId);
    }
}
