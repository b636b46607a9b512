// Stand-in for Minecraft's ClickEvent
package net.minecraft.network.chat;

/** What clicking the text does: an action and its value (e.g. the command to run). */
public record ClickEvent(Action action, String value) {
    public enum Action { RUN_COMMAND }
}
