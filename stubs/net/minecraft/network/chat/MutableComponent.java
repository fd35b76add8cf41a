// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(ComponentContents contents) { this.contents = contents; }

    public static MutableComponent m_237204_(ComponentContents contents) { return new MutableComponent(contents); } // create

    @Override public ComponentContents m_214077_() { return contents; }
    @Override public List<Component> m_7360_() { return siblings; }
    @Override public Style m_7383_() { return style; }

    public MutableComponent m_6270_(Style s) { this.style = s; return this; }                       // setStyle
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }   // append(String)
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }                 // append
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); } // withStyle(op)
    public MutableComponent m_130944_(ChatFormatting... fs) { return m_6270_(style.m_131152_(fs)); } // withStyle(...)
    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.m_131157_(f)); }     // withStyle(f)

    @Override public boolean equals(Object o) {
        // Compares contents and style by their toString text, where the game calls equals on each.
        return o instanceof MutableComponent m && m.contents.toString().equals(contents.toString())
                && m.style.toString().equals(style.toString()) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return contents.toString().hashCode(); }
    /**
     * Gives plain text, unlike the game's toString, which shows contents, style and siblings.
     */
    @Override public String toString() { return getString(); }
}
