// Stand-in for Forge's net.minecraftforge.client.settings.IKeyConflictContext.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
    boolean conflicts(IKeyConflictContext other);
}
