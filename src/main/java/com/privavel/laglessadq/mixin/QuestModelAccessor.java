/*
 * Generates a setter for QuestModel's actualWeight field, and @Mutable lets it write the field
 * even if it is final.
 */
package com.privavel.laglessadq.mixin;

import com.ladderstar.adq.QuestModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = QuestModel.class, remap = false)
public interface QuestModelAccessor {
    @Mutable
    @Accessor("actualWeight")
    void laglessAdq$setActualWeight(double weight);
}
