// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.EditBox (written from the mod's calls): a text field, cursor always at the end.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true, editable = true;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;
    private Component hint;
    private int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int w, int h, Component message) {
        super(x, y, w, h, message);
        this.font = font;
    }

    /** setValue */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    /** getValue */
    public String m_94155_() { return value; }

    /** insertText: at the end */
    public void m_94164_(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '§') sb.append(c);
        // Appends at the end, as there is no cursor; Minecraft's EditBox inserts at the cursor and
        // replaces any selection.
        String next = value + sb;
        if (next.length() > maxLength) next = next.substring(0, maxLength);
        if (!filter.test(next)) return;
        value = next;
        changed();
    }

    private void changed() { if (responder != null) responder.accept(value); }

    /** setMaxLength */
    public void m_94199_(int n) {
        maxLength = n;
        if (value.length() > n) { value = value.substring(0, n); changed(); }
    }
    /** setResponder */
    public void m_94151_(Consumer<String> r) { this.responder = r; }
    /** setHint */
    public void m_257771_(Component hint) { this.hint = hint; }

    /** canConsumeInput */
    public boolean m_94204_() { return f_93624_ && m_93696_() && editable; }

    @Override
    public void m_5716_(double mx, double my) { m_93692_(true); }

    @Override
    public boolean m_5534_(char c, int mods) {
        if (!m_94204_()) return false;
        if (c < ' ' || c == 127 || c == '§') return false;
        m_94164_(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (!m_94204_()) return false;
        if (key == 259) { // backspace
            if (!value.isEmpty()) {
                // Always drops the last character; Minecraft deletes before the cursor or the
                // selection, and a whole word with Control held.
                String next = value.substring(0, value.length() - 1);
                if (filter.test(next)) { value = next; changed(); }
            }
            return true;
        }
        // These keys are claimed but change nothing; in Minecraft they move the cursor or delete
        // after it.
        return key == 261 || key == 262 || key == 263 || key == 268 || key == 269; // delete, arrows, home, end
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
        int x = m_252754_(), y = m_252907_();
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x, ty = bordered ? y + (f_93619_ - 8) / 2 : y;
        if (!value.isEmpty()) g.m_280056_(font, font.m_92834_(value, f_93618_ - 8), tx, ty, textColor, true);
        else if (hint != null && !m_93696_()) g.m_280614_(font, hint, tx, ty, 0xFF808080, false);
    }

    @Override public String toString() {
        return kind() + " \"" + value + "\"" + (hint != null && value.isEmpty() ? " (" + hint.getString() + ")" : "")
                + " " + (f_93623_ ? "active" : "inactive") + (m_93696_() ? " focused" : "");
    }
}
