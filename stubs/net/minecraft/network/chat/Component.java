// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component (written from the mod's calls).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    Style m_7383_();                    // getStyle
    ComponentContents m_214077_();      // getContents
    List<Component> m_7360_();          // getSiblings

    /** Plain text: contents then siblings, translations resolved through Language. */
    @Override
    default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().text());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }

    default MutableComponent m_6879_() { return MutableComponent.m_237204_(m_214077_()); }  // plainCopy

    default MutableComponent m_6881_() {                  // copy
        MutableComponent c = m_6879_();
        c.m_6270_(m_7383_());
        for (Component s : m_7360_()) c.m_7220_(s);
        return c;
    }

    static MutableComponent m_237113_(String text) { return MutableComponent.m_237204_(new LiteralContents(text)); }  // literal
    static MutableComponent m_237115_(String key) { return MutableComponent.m_237204_(new TranslatableContents(key, null, TranslatableContents.f_237494_)); } // translatable
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, null, args)); } // translatable
    static MutableComponent m_237117_(String name) { return MutableComponent.m_237204_(new KeybindContents(name)); } // keybind
    static MutableComponent m_237119_() { return MutableComponent.m_237204_(ComponentContents.f_237124_); } // empty
}
