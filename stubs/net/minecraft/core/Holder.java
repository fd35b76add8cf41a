// Stand-in for Minecraft 1.20.1's net.minecraft.core.Holder (a registry entry or a direct value).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();                              // value
    boolean m_203633_();                        // isBound

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public ResourceKey<T> m_205785_() { return key; }  // key
        @Override public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }
        @Override public boolean m_203633_() { return value != null; }
        public void m_247654_(T value) { this.value = value; }  // bindValue
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
