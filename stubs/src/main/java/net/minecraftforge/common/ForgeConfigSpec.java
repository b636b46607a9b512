// Stand-in for Forge's ForgeConfigSpec
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Values start at their defaults. load(Path) reads a TOML file when present (a missing, mistyped or
 * out-of-range entry keeps its default) and remembers the file; save() writes every value back to it.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /** Stand-in for the host: reads the file if it exists and makes it the target of save(). */
    public synchronized void load(Path file) {
        this.file = file;
        for (ConfigValue<?> v : values) v.reset();
        // In this stub a missing file is not created and every value keeps its default, unlike
        // Forge, which writes a new file holding the defaults.
        if (!Files.exists(file)) return;
        CommentedConfig toml = TomlFormat.instance().createParser()
                .parse(file, FileNotFoundAction.THROW_ERROR, StandardCharsets.UTF_8);
        // Bad entries fall back to their defaults only in memory here, while Forge also corrects
        // them in the file and saves it.
        for (ConfigValue<?> v : values) v.read(toml.get(v.path));
    }

    public synchronized void save() {
        // With no file loaded yet nothing is written in this stub, while Forge's save throws when
        // no config is attached.
        if (file == null) return;
        CommentedConfig toml = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            Object value = v.get();
            toml.set(v.path, value instanceof Enum<?> e ? e.name() : value);
            if (v.comment != null) toml.setComment(v.path, v.comment);
        }
        sectionComments.forEach(toml::setComment);
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(toml, file, WritingMode.REPLACE, StandardCharsets.UTF_8);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) sectionComments.put(List.copyOf(path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), takeComment(null), defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<T>(key(name), takeComment(null), defaultValue,
                    o -> type.isInstance(o) ? (T) type.cast(o) : null));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), takeComment("Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(name), takeComment("Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            String allowed = "Allowed Values: " + String.join(", ",
                    Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).map(Enum::name).toList());
            return add(new EnumValue<>(key(name), takeComment(allowed), defaultValue));
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Unclosed push(): " + path);
            ForgeConfigSpec spec = new ForgeConfigSpec(values, sectionComments);
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private List<String> key(String name) {
            List<String> key = new ArrayList<>(path);
            key.add(name);
            for (ConfigValue<?> v : values) {
                if (v.path.equals(key)) throw new IllegalArgumentException("Duplicate config key " + key);
            }
            return List.copyOf(key);
        }

        private String takeComment(String extra) {
            String c = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            comment = null;
            return c;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final String comment;
        private final T defaultValue;
        /** Turns a stored TOML value into T, or null when it is not acceptable. */
        private final Function<Object, T> reader;
        private ForgeConfigSpec spec;
        private volatile T value;

        ConfigValue(List<String> path, String comment, T defaultValue, Function<Object, T> reader) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.reader = reader;
            this.value = defaultValue;
        }

        @Override public T get() { return value; }
        public void set(T value) { this.value = value; }

        /** Writes the whole spec back to its file. */
        public void save() {
            // In this stub a value whose spec was never built is skipped silently, while Forge's
            // save throws when the spec or its config is missing.
            if (spec != null) spec.save();
        }

        void reset() { value = defaultValue; }

        void read(Object stored) {
            T v = stored == null ? null : reader.apply(stored);
            value = v == null ? defaultValue : v;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, o -> o instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, o -> (o instanceof Integer || o instanceof Long)
                    && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max ? ((Number) o).intValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, o -> o instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, String comment, E defaultValue) {
            super(path, comment, defaultValue, o -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .filter(e -> e == o || o instanceof String s && e.name().equalsIgnoreCase(s)).findFirst().orElse(null));
        }
    }
}
