package com.privavel.laglessadq;

import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FtbQuestsTest extends GameTest {
    @Test
    void taggedTaskUnlocksSpecialTemplatesForTheTeam() {
        LaglessAdqConfig.ENABLE_FTB_QUESTS_INTEGRATION.set(true);
        ServerPlayer steve = join("Steve", 0, 0, 4);
        templates().removeIf(t -> !t.name.startsWith("[special]"));
        run(steve, "adq_tweaks generate");
        assertTrue(board().isEmpty());
        new Task("other_tag").complete(steve);
        assertFalse(steve.messages.contains("[ADQ Tweaks] Special delivery contracts unlocked."));
        new Task("adq_special_unlock").complete(steve);
        assertTrue(steve.messages.contains("[ADQ Tweaks] Special delivery contracts unlocked."));
        run(steve, "adq_tweaks generate");
        assertEquals("[special] Royal Cargo", board().get(0).getName());
    }
}
