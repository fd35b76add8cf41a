// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.ComponentUtils (plus launcher helpers).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;

public class ComponentUtils {
    public static Component m_130729_(Message m) { return m instanceof Component c ? c : Component.m_237113_(m.getString()); } // fromMessage

    /** Stand-in helper: every click event of the component tree, in order (for the launcher). */
    public static List<ClickEvent> clickEvents(Component c) {
        List<ClickEvent> out = new ArrayList<>();
        collect(c, out);
        return out;
    }

    private static void collect(Component c, List<ClickEvent> out) {
        if (c.m_7383_().m_131182_() != null) out.add(c.m_7383_().m_131182_());
        for (Component s : c.m_7360_()) collect(s, out);
    }
}
