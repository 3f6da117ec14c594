// Stand-in for Sable's ServerSubLevelContainer: the sub-levels of one level. The host's part:
// assembling blocks into a sub-level, moving one (also to another level), and splitting one when a
// removed block leaves its blocks in disconnected groups: the largest group stays, every other one
// becomes a new sub-level split from it.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ServerSubLevelContainer {
    private static final Map<ServerLevel, ServerSubLevelContainer> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<UUID, ServerSubLevel> subLevels = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ServerLevel level;

    private ServerSubLevelContainer(ServerLevel level) { this.level = level; }

    public static ServerSubLevelContainer getContainer(ServerLevel level) { return CONTAINERS.computeIfAbsent(level, ServerSubLevelContainer::new); }

    public SubLevel getSubLevel(UUID id) { return subLevels.get(id); }

    public Collection<ServerSubLevel> getAllSubLevels() { return List.copyOf(subLevels.values()); }

    public ServerSubLevel assemble(Set<BlockPos> blocks) { return add(new ServerSubLevel(level, blocks, null)); }

    private ServerSubLevel add(ServerSubLevel sub) { subLevels.put(sub.getUniqueId(), sub); return sub; }

    public void removeSubLevel(ServerSubLevel sub, SubLevelRemovalReason reason) {
        if (subLevels.remove(sub.getUniqueId()) == null) return;
        sub.getBlocks().forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState()));
    }

    /** Moves the sub-level's blocks by an offset, into the target level. */
    public static void move(ServerSubLevel sub, ServerLevel target, int dx, int dy, int dz) {
        ServerLevel from = sub.getLevel();
        Map<BlockPos, BlockState> moved = new HashMap<>();
        for (BlockPos pos : sub.getBlocks()) {
            moved.put(pos.offset(dx, dy, dz), from.getBlockState(pos));
            from.setBlock(pos, Blocks.AIR.defaultBlockState());
        }
        moved.forEach(target::setBlock);
        getContainer(from).subLevels.remove(sub.getUniqueId());
        getContainer(target).add(sub).setBlocks(target, moved.keySet());
    }

    /** Called by the level when a block is removed. */
    public void blockRemoved(BlockPos pos) {
        for (ServerSubLevel sub : getAllSubLevels()) {
            Set<BlockPos> rest = new LinkedHashSet<>(sub.getBlocks());
            if (!rest.remove(pos)) continue;
            List<Set<BlockPos>> groups = groups(rest);
            if (groups.isEmpty()) { subLevels.remove(sub.getUniqueId()); return; }
            groups.sort(Comparator.comparingInt(g -> -g.size()));
            sub.setBlocks(level, groups.get(0));
            for (Set<BlockPos> group : groups.subList(1, groups.size())) add(new ServerSubLevel(level, group, sub.getUniqueId()));
            return;
        }
    }

    private static List<Set<BlockPos>> groups(Set<BlockPos> blocks) {
        List<Set<BlockPos>> groups = new ArrayList<>();
        Set<BlockPos> left = new LinkedHashSet<>(blocks);
        while (!left.isEmpty()) {
            Set<BlockPos> group = new LinkedHashSet<>();
            Deque<BlockPos> queue = new ArrayDeque<>(List.of(left.iterator().next()));
            while (!queue.isEmpty()) {
                BlockPos p = queue.poll();
                if (!left.remove(p)) continue;
                group.add(p);
                for (int[] d : new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}}) queue.add(p.offset(d[0], d[1], d[2]));
            }
            groups.add(group);
        }
        return groups;
    }
}
