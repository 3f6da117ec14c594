/*
 * In createMarkers, ensureAndCalibrateCompass and updateCompassToDelivery, each read of the
 * quest's ending position is replaced by LaglessAdqSurface.resolve(quest), so markers and the
 * compass use that resolved position. With require = 0, a method lacking the call is left
 * unchanged.
 */
package com.privavel.laglessadq.mixin;

import com.privavel.laglessadq.LaglessAdqSurface;
import com.ladderstar.adq.MarkerManager;
import com.ladderstar.adq.QuestModel;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = MarkerManager.class, remap = false)
public abstract class MarkerManagerMixin {

    @Redirect(
            method = {"createMarkers", "ensureAndCalibrateCompass", "updateCompassToDelivery"},
            at = @At(value = "INVOKE", target = "Lcom/ladderstar/adq/QuestModel;getEndingPos()Lnet/minecraft/core/BlockPos;"),
            require = 0
    )
    private static BlockPos laglessAdq$surfaceMarker(QuestModel quest) {
        return LaglessAdqSurface.resolve(quest);
    }
}
