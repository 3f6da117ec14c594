// Stand-in for Minecraft's Registry: ids to values, with tags.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> {
    T get(ResourceLocation id);
    ResourceLocation getKey(T value);
    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);
}
