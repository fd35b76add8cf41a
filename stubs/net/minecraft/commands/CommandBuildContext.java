// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandBuildContext (registry lookups for arguments).
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;

public class CommandBuildContext {
    private final RegistryAccess registries;

    public CommandBuildContext(RegistryAccess registries) { this.registries = registries; }

    public static CommandBuildContext m_255082_(RegistryAccess registries, Object featureFlags) { return new CommandBuildContext(registries); } // simple

    public static CommandBuildContext simple(RegistryAccess registries) { return new CommandBuildContext(registries); }

    public <T> HolderLookup<T> m_227133_(ResourceKey<? extends Registry<T>> key) { return registries.m_175515_(key); }  // holderLookup
}
