/*
 * Once cargo spawning and assembly report success, finds the cargo's sub-level by the quest's
 * cargo entity id. It then tags that sub-level's user data with the quest id and cargo root id and
 * records its measured mass as the quest's actual weight. Nothing happens when the call returned
 * false, the cargo id is null, or the found sub-level is not a ServerSubLevel.
 */
package com.privavel.laglessadq.mixin;

import com.privavel.laglessadq.LaglessCargoProtection;
import com.ladderstar.adq.CargoAssembler;
import com.ladderstar.adq.QuestGenerator;
import com.ladderstar.adq.QuestModel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CargoAssembler.class, remap = false)
public abstract class CargoAssemblerMixin {

    @Inject(
            method = "spawnAndAssembleCargo",
            at = @At("RETURN")
    )
    private static void laglessAdq$tagAndMeasure(ServerPlayer player, QuestModel quest, CallbackInfoReturnable<Boolean> cir) {
        // Injecting at RETURN gives access to the method's Boolean result; false means no cargo
        // was assembled.
        if (!cir.getReturnValue() || quest.getCargoEntityId() == null) {
            return;
        }

        SubLevel subLevel = LaglessCargoProtection.findSubLevel(player.getServer(), quest.getCargoEntityId());
        if (subLevel instanceof ServerSubLevel serverSubLevel) {
            CompoundTag data = serverSubLevel.getUserDataTag();
            // A new tag is attached first so that the UUIDs written below stay on the sub-level.
            if (data == null) {
                data = new CompoundTag();
                serverSubLevel.setUserDataTag(data);
            }
            data.putUUID("LaglessADQQuestId", quest.getQuestId());
            data.putUUID("LaglessADQCargoRoot", quest.getCargoEntityId());

            double massKg = serverSubLevel.getMassTracker().getMass();
            // Only a finite, positive mass replaces the weight; NaN, infinity, zero or a negative
            // value leave it as it was, and quests are saved only when it changed.
            if (Double.isFinite(massKg) && massKg > 0.0) {
                ((QuestModelAccessor) quest).laglessAdq$setActualWeight(massKg);
                QuestGenerator.saveQuests();
            }
        }
    }
}
