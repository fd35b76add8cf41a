// Stand-in for Brigadier's com.mojang.brigadier.suggestion.IntegerSuggestion.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public class IntegerSuggestion extends Suggestion {
    private final int value;
    public IntegerSuggestion(StringRange range, int value, Message tooltip) { super(range, Integer.toString(value), tooltip); this.value = value; }
    public int getValue() { return value; }
    @Override public int compareTo(Suggestion o) { return o instanceof IntegerSuggestion i ? Integer.compare(value, i.value) : super.compareTo(o); }
}
