// Stand-in for Minecraft's ChunkGenerator. No terrain is generated: it holds the saved chunk data of
// the area generated around spawn (radius savedRadius chunks), whose structure starts lie on a plain
// grid: villages every 8 chunks, an outpost or a mineshaft between them, INVALID starts elsewhere.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

public class ChunkGenerator {
    public static final List<String> VILLAGES = List.of("minecraft:village_plains", "minecraft:village_desert",
        "minecraft:village_savanna", "minecraft:village_snowy", "minecraft:village_taiga");
    private final int savedRadius;

    public ChunkGenerator(int savedRadius) { this.savedRadius = savedRadius; }

    /** The saved tag of a chunk, or null when it was never generated. */
    public CompoundTag savedChunk(int cx, int cz) {
        if (Math.abs(cx) > savedRadius || Math.abs(cz) > savedRadius) return null;
        CompoundTag starts = new CompoundTag();
        int cell = Math.floorDiv(cx, 8) + Math.floorDiv(cz, 8);
        if (Math.floorMod(cx, 8) == 0 && Math.floorMod(cz, 8) == 0) {
            starts.put(VILLAGES.get(Math.floorMod(cell, 5)), start(VILLAGES.get(Math.floorMod(cell, 5)), cx, cz, 40));
        } else if (Math.floorMod(cx, 8) == 4 && Math.floorMod(cz, 8) == 4) {
            String id = Math.floorMod(cell, 2) == 0 ? "minecraft:pillager_outpost" : "minecraft:mineshaft";
            starts.put(id, start(id, cx, cz, 12));
        } else if (Math.floorMod(cx + cz, 4) == 1) {
            CompoundTag invalid = new CompoundTag();
            invalid.putString("id", "INVALID");
            starts.put("minecraft:mineshaft", invalid);
        }
        CompoundTag structures = new CompoundTag();
        structures.put("starts", starts);
        CompoundTag chunk = new CompoundTag();
        chunk.putInt("xPos", cx);
        chunk.putInt("zPos", cz);
        chunk.putString("Status", "minecraft:full");
        chunk.put("structures", structures);
        return chunk;
    }

    private static CompoundTag start(String id, int cx, int cz, int size) {
        CompoundTag start = new CompoundTag();
        start.putString("id", id);
        start.putInt("ChunkX", cx);
        start.putInt("ChunkZ", cz);
        int x = (cx << 4) - 8, z = (cz << 4) - 8;
        start.put("BB", new IntArrayTag(new int[]{x, 60, z, x + size - 1, 75, z + size - 1}));
        return start;
    }

    /** Searches the same saved starts, nearest first, within searchRadius chunks. */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
                                                                     BlockPos pos, int searchRadius, boolean skipKnown) {
        // The game finds candidates from each structure's placement rules whether or not chunks
        // were generated, and uses skipKnown to pass over structures already explored; here only
        // saved starts within savedRadius match and skipKnown is ignored.
        Set<String> ids = StreamSupport.stream(structures.spliterator(), false)
            .flatMap(h -> h.unwrapKey().stream()).map(k -> k.location().toString()).collect(Collectors.toSet());
        int pcx = pos.getX() >> 4, pcz = pos.getZ() >> 4;
        for (int r = 0; r <= searchRadius; r++) {
            for (int cx = pcx - r; cx <= pcx + r; cx++) {
                for (int cz = pcz - r; cz <= pcz + r; cz++) {
                    if (Math.max(Math.abs(cx - pcx), Math.abs(cz - pcz)) != r) continue;
                    CompoundTag chunk = savedChunk(cx, cz);
                    if (chunk == null) continue;
                    CompoundTag starts = chunk.getCompound("structures").getCompound("starts");
                    for (String id : starts.getAllKeys()) {
                        if (ids.contains(starts.getCompound(id).getString("id"))) {
                            ResourceKey<Structure> key = new ResourceKey<>(net.minecraft.core.registries.Registries.STRUCTURE.location(),
                                net.minecraft.resources.ResourceLocation.parse(id));
                            return Pair.of(new BlockPos((cx << 4) + 8, level.getGroundY(), (cz << 4) + 8), Holder.of(key));
                        }
                    }
                }
            }
        }
        return null;
    }
}
