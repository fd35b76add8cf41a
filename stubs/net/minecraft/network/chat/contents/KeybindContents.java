// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.contents.KeybindContents.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public class KeybindContents implements ComponentContents {
    private final String name;
    public KeybindContents(String name) { this.name = name; }
    @Override public String text() { return KeybindResolver.keyResolver.apply(name).get().getString(); }
    @Override public String toString() { return "keybind{" + name + "}"; }
}
