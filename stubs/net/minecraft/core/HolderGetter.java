// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderGetter (look up entries by key).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key);  // get

}
