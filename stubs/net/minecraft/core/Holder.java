// Stand-in for Minecraft 1.20.1's net.minecraft.core.Holder (a registry entry or a direct value).
package net.minecraft.core;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Holder<T> {
    T m_203334_();                              // value
    boolean m_203633_();                        // isBound
    Optional<ResourceKey<T>> m_203543_();       // unwrapKey

    default boolean m_203373_(ResourceLocation id) { return m_203543_().map(k -> k.m_135782_().equals(id)).orElse(false); } // is(id)
    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().map(k -> k == key).orElse(false); }                 // is(key)
    default boolean m_203425_(Predicate<ResourceKey<T>> p) { return m_203543_().map(p::test).orElse(false); }             // is(predicate)
    default T get() { return m_203334_(); }

    static <T> Holder<T> m_205709_(T value) { return new Direct<>(value); }  // direct

    record Direct<T>(T f_205722_) implements Holder<T> {
        @Override public T m_203334_() { return f_205722_; }
        @Override public boolean m_203633_() { return true; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
        @Override public String toString() { return "Direct{" + f_205722_ + "}"; }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public static <T> Reference<T> m_255112_(HolderOwner<T> owner, ResourceKey<T> key) { return new Reference<>(key, null); } // createStandAlone

        public ResourceKey<T> m_205785_() { return key; }  // key
        @Override public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }
        @Override public boolean m_203633_() { return value != null; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        public void m_247654_(T value) { this.value = value; }  // bindValue
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
