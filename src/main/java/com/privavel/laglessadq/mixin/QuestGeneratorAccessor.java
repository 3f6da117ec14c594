/*
 * Exposes QuestGenerator's static customTemplates field through a static accessor; the
 * AssertionError body runs only if the accessor was not applied.
 */
package com.privavel.laglessadq.mixin;

import com.ladderstar.adq.QuestGenerator;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to ADQ's custom template list.
 */
@Mixin(value = QuestGenerator.class, remap = false)
public interface QuestGeneratorAccessor {
    @Accessor("customTemplates")
    static List<QuestGenerator.CustomQuestTemplate> laglessAdq$getCustomTemplates() {
        throw new AssertionError();
    }
}
