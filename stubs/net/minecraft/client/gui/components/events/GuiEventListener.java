// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.events.GuiEventListener (written from the mod's calls).
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseMoved */
    default void m_94757_(double mx, double my) {}
    /** mouseClicked */
    default boolean m_6375_(double mx, double my, int button) { return false; }
    /** mouseReleased */
    default boolean m_6348_(double mx, double my, int button) { return false; }
    /** mouseDragged */
    default boolean m_7979_(double mx, double my, int button, double dx, double dy) { return false; }
    /** mouseScrolled */
    default boolean m_6050_(double mx, double my, double delta) { return false; }
    /** keyPressed */
    default boolean m_7933_(int key, int scan, int mods) { return false; }
    /** keyReleased */
    default boolean m_7920_(int key, int scan, int mods) { return false; }
    /** charTyped */
    default boolean m_5534_(char c, int mods) { return false; }
    /** isMouseOver */
    default boolean m_5953_(double mx, double my) { return false; }
    /** setFocused */
    void m_93692_(boolean focused);
    /** isFocused */
    boolean m_93696_();
}
