// Stand-in for Minecraft's MappedRegistry: a map of ids to values, an optional default for unknown
// ids (as the game's defaulted registries give air), and named tags.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();
    private final Supplier<T> fallback;

    public MappedRegistry(Supplier<T> fallback) { this.fallback = fallback; }

    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public void bindTag(TagKey<T> tag, List<ResourceLocation> ids) {
        tags.put(tag, new HolderSet.Named<>(ids.stream()
            .map(id -> Holder.of(ResourceKey.<T>create(tag.registry(), id))).toList()));
    }

    @Override public T get(ResourceLocation id) {
        // The default is fetched first so that a registry filled by its values' class initializer is complete.
        T orElse = fallback.get();
        return byId.getOrDefault(id, orElse);
    }

    @Override public ResourceLocation getKey(T value) { return byValue.get(value); }

    @Override public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
}
