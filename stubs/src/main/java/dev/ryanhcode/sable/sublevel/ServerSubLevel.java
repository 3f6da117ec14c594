// Stand-in for Sable's ServerSubLevel: a set of blocks standing in a level, with a plot, a mass of a
// plain per-block weight, a pose at the blocks' centre, a user data tag and the sub-level it split from.
package dev.ryanhcode.sable.sublevel;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    public static final double MASS_PER_BLOCK = 250.0;

    public record Plot(Set<BlockPos> blocks) {
        public boolean contains(Vec3 point) {
            return blocks.contains(new BlockPos((int) Math.floor(point.x()), (int) Math.floor(point.y()), (int) Math.floor(point.z())));
        }
    }

    public record MassTracker(Set<BlockPos> blocks) {
        public double getMass() { return blocks.size() * MASS_PER_BLOCK; }
    }

    public record Pose(Vector3d position) {}

    private final UUID id = UUID.randomUUID();
    private final UUID splitFrom;
    private final Set<BlockPos> blocks = new LinkedHashSet<>();
    private final Pose pose = new Pose(new Vector3d());
    private ServerLevel level;
    private CompoundTag userData;

    public ServerSubLevel(ServerLevel level, Set<BlockPos> blocks, UUID splitFrom) {
        this.level = level;
        this.splitFrom = splitFrom;
        setBlocks(level, blocks);
    }

    public void setBlocks(ServerLevel level, Set<BlockPos> positions) {
        this.level = level;
        blocks.clear();
        blocks.addAll(positions);
        Vector3d centre = pose.position().zero();
        blocks.forEach(p -> centre.add(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5));
        if (!blocks.isEmpty()) centre.div(blocks.size());
    }

    public UUID getUniqueId() { return id; }
    public UUID getSplitFromSubLevel() { return splitFrom; }
    public CompoundTag getUserDataTag() { return userData; }
    public void setUserDataTag(CompoundTag tag) { userData = tag; }
    public ServerLevel getLevel() { return level; }
    public Set<BlockPos> getBlocks() { return Set.copyOf(blocks); }
    public Plot getPlot() { return new Plot(blocks); }
    public MassTracker getMassTracker() { return new MassTracker(blocks); }
    public Pose logicalPose() { return pose; }
}
