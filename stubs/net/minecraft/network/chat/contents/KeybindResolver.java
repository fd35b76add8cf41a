// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.contents.KeybindResolver (client sets the resolver).
package net.minecraft.network.chat.contents;

import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class KeybindResolver {
    static Function<String, Supplier<Component>> keyResolver = name -> () -> Component.m_237115_(name);

}
