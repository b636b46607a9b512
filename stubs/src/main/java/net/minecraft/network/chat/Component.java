// Stand-in for Minecraft's Component
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;

/** Chat text: its own contents, a style and appended siblings; getString() gives the plain English text. */
public interface Component extends Message, FormattedText {
    /** Stand-in: this component's own style. */
    Style getStyle();

    /** Stand-in: the components appended after this one. */
    List<Component> getSiblings();

    /** Copy with the same contents, style and siblings. */
    MutableComponent m_6881_();

    /** Literal text. */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); }

    /** Text from the lang file. */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key); }

    /** Text from the lang file, its %s filled in from args. */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent m_237119_() { return m_237113_(""); }
}
