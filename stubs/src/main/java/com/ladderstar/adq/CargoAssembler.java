// Stand-in for ADQ's CargoAssembler: builds the contract's cargo as a Sable sub-level of oak planks
// (rows of 8 on the ground at the pickup, as many blocks as the template says) and removes it.
package com.ladderstar.adq;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

public class CargoAssembler {
    public static boolean spawnAndAssembleCargo(ServerPlayer player, QuestModel quest) {
        QuestGenerator.CustomQuestTemplate template = QuestGenerator.template(quest.getSchematicName());
        int count = template == null ? 8 : template.blockCount;
        if (count <= 0) return false;
        ServerLevel level = player.serverLevel();
        BlockPos start = quest.getStartingPos();
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, start.getX(), start.getZ());
        Set<BlockPos> blocks = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) {
            BlockPos pos = new BlockPos(start.getX() + i % 8, ground + i / 8, start.getZ());
            level.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState());
            blocks.add(pos);
        }
        ServerSubLevel cargo = ServerSubLevelContainer.getContainer(level).assemble(blocks);
        quest.setCargoEntityId(cargo.getUniqueId());
        quest.setOriginalBlockCount(count);
        return true;
    }

    public static void removeCargo(ServerLevel level, QuestModel quest) {
        if (quest.getCargoEntityId() == null) return;
        for (ServerLevel candidate : level.getServer().getAllLevels()) {
            ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(candidate);
            SubLevel cargo = container.getSubLevel(quest.getCargoEntityId());
            if (cargo instanceof ServerSubLevel sub) container.removeSubLevel(sub, SubLevelRemovalReason.REMOVED);
        }
    }
}
