// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent (mod bus): collects key mappings.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) { ForgeHooksClient.KEY_MAPPINGS.add(key); }
}
