// Stand-in for Brigadier's com.mojang.brigadier.ImmutableStringReader.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();
    int getCursor();
    int getRemainingLength();
    int getTotalLength();
    String getRead();
    boolean canRead(int length);
    char peek(int offset);
    String getRemaining();
    boolean canRead();
    char peek();
}
