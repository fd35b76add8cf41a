// Stand-in for Brigadier's com.mojang.brigadier.ImmutableStringReader.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();
    int getCursor();
    int getTotalLength();
    boolean canRead(int length);
    String getRemaining();
    boolean canRead();
    char peek();
}
