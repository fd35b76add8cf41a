// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.ComponentUtils (plus launcher helpers).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public class ComponentUtils {
    public static Component m_130729_(Message m) { return m instanceof Component c ? c : Component.m_237113_(m.getString()); } // fromMessage

}
