// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.InventoryMenu (written from the mod's calls).
package net.minecraft.world.inventory;

/** The player's own inventory view; the stand-in shares the Inventory directly, so syncing does nothing. */
public class InventoryMenu {
    public void m_38946_() {}      // broadcastChanges
}
