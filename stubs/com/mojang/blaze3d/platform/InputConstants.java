// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.InputConstants (written from the mod's calls).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    private InputConstants() {}

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
        private final Map<Integer, Key> keys = new HashMap<>();

        public Key m_84895_(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) { this.type = type; this.value = value; }

        public Type m_84868_() { return type; }
        public int m_84873_() { return value; }
        /**
         * Names are built from the type and number, such as key.keysym.65, unlike Minecraft's
         * names, such as key.keyboard.a.
         */
        public String m_84874_() { return "key." + type.name().toLowerCase() + "." + value; }
        @Override public String toString() { return m_84874_(); }
    }

    /** UNKNOWN */
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    /** getKey(keyCode, scanCode) */
    public static Key m_84827_(int key, int scan) {
        return key == -1 ? Type.SCANCODE.m_84895_(scan) : Type.KEYSYM.m_84895_(key);
    }
}
