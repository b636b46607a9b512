// Stand-in for Minecraft's HoverEvent
package net.minecraft.network.chat;

import org.jetbrains.annotations.Nullable;

/** What hovering over the text shows: an action and its value. */
public final class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    /** Stand-in: the action. */
    public Action<?> getAction() { return action; }

    /** Stand-in: the value when the action is the given one, else null. */
    @SuppressWarnings("unchecked")
    @Nullable public <T> T getValue(Action<T> wanted) { return wanted == action ? (T) value : null; }

    public static final class Action<T> {
        /** Show a text. */
        public static final Action<Component> f_130831_ = new Action<>();

        private Action() {}
    }
}
