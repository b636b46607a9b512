// Stand-in for Minecraft's Holder
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** Holds a registry value. */
public interface Holder<T> {
    /** value */
    T m_203334_();

    /** A registered value together with its key. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** Stand-in: the key the value is registered under. */
        public ResourceKey<T> key() { return key; }

        @Override public T m_203334_() { return value; }
    }
}
