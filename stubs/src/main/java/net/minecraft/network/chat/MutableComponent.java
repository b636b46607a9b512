// Stand-in for Minecraft's MutableComponent
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

/** Literal text or a translation key with arguments, plus style and siblings. */
public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> lang;

    @Nullable private final String text;
    @Nullable private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key, Object... args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** Stand-in: the translation key, or null for literal text. */
    @Nullable public String getKey() { return key; }

    /** Stand-in: the translation arguments. */
    public Object[] getArgs() { return args.clone(); }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    /** Appends a sibling. */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Appends literal text. */
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        // Keys are always resolved through the bundled English lang file here, whereas Minecraft
        // resolves them through the currently active Language.
        StringBuilder out = new StringBuilder(key == null ? text : format(translate(key)));
        for (Component c : siblings) out.append(c.getString());
        return out.toString();
    }

    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(pattern);
        int last = 0, next = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) { out.append('%'); continue; }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index past the arguments gives an empty string in this stub, while Minecraft
            // treats the pattern as malformed and shows the raw translated text.
            Object arg = i >= 0 && i < args.length ? args[i] : "";
            out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        return out.append(pattern.substring(last)).toString();
    }

    /** The English text of a key from assets/combatmode/lang/en_us.json on the classpath; the key itself when absent. */
    private static synchronized String translate(String key) {
        if (lang == null) {
            lang = new HashMap<>();
            try (InputStream in = MutableComponent.class.getResourceAsStream("/assets/combatmode/lang/en_us.json")) {
                if (in != null) {
                    Map<String, String> read = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() {}.getType());
                    if (read != null) lang.putAll(read);
                }
            } catch (Exception e) {
                throw new IllegalStateException("Unreadable lang file en_us.json", e);
            }
        }
        return lang.getOrDefault(key, key);
    }
}
