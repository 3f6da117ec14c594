// Stand-in for Minecraft's LevelChunk: a loaded chunk; heights come from its level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    public int getHeight(Heightmap.Types type, int localX, int localZ) {
        return level.getHeight(type, (pos.x << 4) + (localX & 15), (pos.z << 4) + (localZ & 15));
    }
}
