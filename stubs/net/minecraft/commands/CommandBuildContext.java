// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandBuildContext (registry lookups for arguments).
package net.minecraft.commands;

import net.minecraft.core.RegistryAccess;

public class CommandBuildContext {
    private final RegistryAccess registries;

    public CommandBuildContext(RegistryAccess registries) { this.registries = registries; }

    public static CommandBuildContext m_255082_(RegistryAccess registries, Object featureFlags) { return new CommandBuildContext(registries); } // simple

}
