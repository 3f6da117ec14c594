package com.privavel.laglessadq.mixin;

import com.privavel.laglessadq.LaglessQuestEngine;
import com.ladderstar.adq.QuestGenerator;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = QuestGenerator.class, remap = false)
public abstract class QuestGeneratorMixin {
    /**
     * ADQ's own generation would place a quest anywhere; the request goes to the loaded-chunk
     * engine instead, under the shared cooldown.
     */
    @Inject(method = "generateQuest", at = @At("HEAD"), cancellable = true)
    private static void laglessAdq$routeNativeGeneration(ServerLevel level, UUID requestingPlayer, CallbackInfo ci) {
        ci.cancel();
        LaglessQuestEngine.routeNativeAdqRequest(level, requestingPlayer);
    }
}
