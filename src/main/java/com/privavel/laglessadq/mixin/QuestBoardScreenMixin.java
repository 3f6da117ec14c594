/*
 * Replaces the literal 2 with 1 in refreshWidgets, as both double and int, and the int 2 in
 * renderWindow. Each @ModifyConstant changes every matching literal in its method, and require = 0
 * leaves a method without one as it is.
 */
package com.privavel.laglessadq.mixin;

import com.ladderstar.adq.client.QuestBoardScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = QuestBoardScreen.class, remap = false)
public abstract class QuestBoardScreenMixin {

    @ModifyConstant(
            method = "refreshWidgets",
            constant = @Constant(doubleValue = 2.0),
            require = 0
    )
    private double laglessAdq$pageCount(double original) {
        return 1.0;
    }

    /**
     * Any other int 2 in refreshWidgets is turned into 1 as well, whatever it is used for.
     */
    @ModifyConstant(
            method = "refreshWidgets",
            constant = @Constant(intValue = 2),
            require = 0
    )
    private int laglessAdq$pageSlots(int original) {
        return 1;
    }

    @ModifyConstant(
            method = "renderWindow",
            constant = @Constant(intValue = 2),
            require = 0
    )
    private int laglessAdq$pageRenderSlots(int original) {
        return 1;
    }
}
