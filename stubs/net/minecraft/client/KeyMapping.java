// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping (written from the mod's calls): named, pressable by the launcher.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private final KeyConflictContext context;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, null, InputConstants.Type.KEYSYM.m_84895_(keyCode), category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, null, type.m_84895_(keyCode), category);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this(name, context, type.m_84895_(keyCode), category);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Key key, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = key;
        this.key = key;
        this.context = context;
        ALL.put(name, this);
    }

    // ---- launcher side ----

    /** A press-and-release of the named mapping (one click). Returns false if no such mapping. */
    public static boolean press(String name) {
        KeyMapping k = ALL.get(name);
        if (k == null) return false;
        k.clickCount++;
        return true;
    }

    // ---- vanilla statics ----

    /** click(key) */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping k : matching(key)) k.clickCount++;
    }

    /** set(key, down) */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping k : matching(key)) k.m_7249_(down);
    }

    /** releaseAll */
    public static void m_90847_() {
        for (KeyMapping k : ALL.values()) k.down = false;
    }

    private static List<KeyMapping> matching(InputConstants.Key key) {
        List<KeyMapping> l = new ArrayList<>();
        for (KeyMapping k : ALL.values()) if (k.key == key) l.add(k);
        return l;
    }

    // ---- instance ----

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** setDown */
    public void m_7249_(boolean down) {
        // Pressing here also counts a click, whereas the game's setDown only records the down
        // state and takes its clicks from click(key).
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    /** getName */
    public String m_90860_() { return name; }

    /** matches(keyCode, scanCode) */
    public boolean m_90832_(int keyCode, int scanCode) {
        return key == InputConstants.m_84827_(keyCode, scanCode);
    }

    /** getTranslatedKeyMessage: the key's letter, e.g. "N" */
    public Component m_90863_() { return Component.m_237113_(keyLabel(key)); }

    public static String keyLabel(InputConstants.Key key) {
        int v = key.m_84873_();
        if (key.m_84868_() == InputConstants.Type.KEYSYM) {
            if (v >= 32 && v <= 96) return String.valueOf((char) v);
            if (v == -1) return "NONE";
        }
        return key.m_84874_();
    }

    // Forge additions
    public boolean isActiveAndMatches(InputConstants.Key key) { return key != InputConstants.f_84822_ && this.key == key; }

    /**
     * Mappings sort by name alone here, while the game orders them by category first.
     */
    @Override public int compareTo(KeyMapping o) { return name.compareTo(o.name); }
    @Override public String toString() { return name; }
}
