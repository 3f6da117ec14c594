/*
 * Checks that a completed FTB Quests task tagged adq_special_unlock makes "[special]" templates
 * available to the requester's team. It also checks that the unlock is saved in the world folder.
 * The templates are cut down to special ones only, so an empty board means locked and a Royal
 * Cargo quest means unlocked.
 */
package com.privavel.laglessadq;

import dev.ftb.mods.ftbquests.quest.task.Task;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FtbQuestsTest extends GameTest {
    @Test
    void taggedTaskUnlocksSpecialTemplatesForTheTeam() throws IOException {
        LaglessAdqConfig.ENABLE_FTB_QUESTS_INTEGRATION.set(true);
        ServerPlayer steve = join("Steve", 0, 0, 4);
        // Only special templates remain, so any quest that appears proves the unlock.
        templates().removeIf(t -> !t.name.startsWith("[special]"));
        run(steve, "adq_tweaks generate");
        assertTrue(board().isEmpty());
        // A task with any other tag neither unlocks nor announces anything.
        new Task("other_tag").complete(steve);
        assertFalse(steve.messages.contains("[ADQ Tweaks] Special delivery contracts unlocked."));
        new Task("adq_special_unlock").complete(steve);
        assertTrue(steve.messages.contains("[ADQ Tweaks] Special delivery contracts unlocked."));
        run(steve, "adq_tweaks generate");
        assertEquals("[special] Royal Cargo", board().get(0).getName());
        // The unlock is saved with the world: it outlives a restart, and another world starts locked.
        restartAndGenerate(server.getWorldPath());
        assertEquals("[special] Royal Cargo", board().get(0).getName());
        // A new temporary world folder has no saved unlock, so generation leaves the board empty.
        restartAndGenerate(Files.createTempDirectory(GAME_DIR, "world"));
        assertTrue(board().isEmpty());
    }
}
