// Stand-in for Minecraft's WorldBorder: a square around a centre, size settable.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;

    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public void setSize(double size) { this.size = size; }

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() >= centerX - size / 2 && pos.getX() + 1 <= centerX + size / 2
            && pos.getZ() >= centerZ - size / 2 && pos.getZ() + 1 <= centerZ + size / 2;
    }
}
