// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.ComponentContents.
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents f_237124_ = new ComponentContents() {   // EMPTY
        @Override public String text() { return ""; }
        @Override public String toString() { return "empty"; }
    };

    /** Stand-in: the plain text of this contents alone (no siblings). */
    String text();
}
