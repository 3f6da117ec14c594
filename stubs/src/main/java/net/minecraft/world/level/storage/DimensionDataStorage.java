// Stand-in for Minecraft's DimensionDataStorage: saved data of one dimension, as SNBT files in
// <world>/<dimension>/data/<key>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Keeps files as SNBT text and throws on a read or write failure; the game uses compressed binary
 * NBT with a DataVersion and logs such failures.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) { this.dataFolder = dataFolder; this.registries = registries; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String key) {
        return (T) cache.computeIfAbsent(key, k -> {
            Path file = dataFolder.resolve(k + ".dat");
            if (!Files.exists(file)) return factory.constructor().get();
            try {
                return factory.deserializer().apply(TagParser.parseTag(Files.readString(file)).getCompound("data"), registries);
            } catch (Exception e) {
                throw new IllegalStateException("Could not read saved data " + file, e);
            }
        });
    }

    public void save() {
        cache.forEach((key, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(dataFolder);
                Files.writeString(dataFolder.resolve(key + ".dat"), root.toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
