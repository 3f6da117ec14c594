// Stand-in for NeoForge's ModConfigSpec: typed values by path, kept in TOML via night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.*;
import java.util.*;
import java.util.function.Function;

public class ModConfigSpec {
    private final Builder b;

    private ModConfigSpec(Builder b) { this.b = b; }

    /**
     * Only a missing file is filled with defaults; an existing file with absent or out-of-range
     * entries is left as is and those values take their defaults in memory, while NeoForge
     * corrects and rewrites the file.
     */
    public void load(Path file) {
        if (!Files.exists(file)) {
            CommentedConfig c = TomlFormat.newConfig(LinkedHashMap::new);
            for (ConfigValue<?> v : b.values) {
                c.set(v.path, v.def instanceof Enum<?> e ? e.name() : v.def);
                c.setComment(v.path, v.comment);
            }
            b.sections.forEach((p, s) -> { if (c.contains(p)) c.setComment(p, s); });
            TomlFormat.instance().createWriter().write(c, file, WritingMode.REPLACE);
        }
        CommentedConfig c = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR);
        for (ConfigValue<?> v : b.values) v.read(c.get(v.path));
    }

    public static class Builder {
        final List<String> stack = new ArrayList<>();
        final List<ConfigValue<?>> values = new ArrayList<>();
        final Map<List<String>, String> sections = new HashMap<>();
        String comment;

        public Builder comment(String c) { comment = c; return this; }
        public Builder pop() { stack.remove(stack.size() - 1); return this; }
        public ModConfigSpec build() { return new ModConfigSpec(this); }

        public Builder push(String name) {
            stack.add(name);
            if (comment != null) sections.put(List.copyOf(stack), comment);
            comment = null;
            return this;
        }

        public BooleanValue define(String name, boolean def) { return new BooleanValue(this, name, def); }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T def) { return new ConfigValue<>(this, name, def, o -> def.getClass().isInstance(o) ? (T) o : null); }

        public IntValue defineInRange(String name, int def, int min, int max) { return new IntValue(this, name, def, min, max); }
        public DoubleValue defineInRange(String name, double def, double min, double max) { return new DoubleValue(this, name, def, min, max); }
        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V def) { return new EnumValue<>(this, name, def); }
    }

    public static class ConfigValue<T> {
        final List<String> path = new ArrayList<>();
        final T def;
        final String comment;
        final Function<Object, T> conv;
        volatile T value;

        ConfigValue(Builder b, String name, T def, Function<Object, T> conv) {
            path.addAll(b.stack);
            path.add(name);
            this.def = value = def;
            this.conv = conv;
            comment = b.comment;
            b.comment = null;
            b.values.add(this);
        }

        public T get() { return value; }
        /**
         * Changes only the in-memory value; nothing is written back to the file, unlike NeoForge,
         * where set updates the config that save() writes.
         */
        public void set(T v) { value = v; }
        void read(Object raw) { T t = raw == null ? null : conv.apply(raw); value = t == null ? def : t; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder b, String n, boolean d) { super(b, n, d, o -> o instanceof Boolean x ? x : null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder b, String n, int d, int min, int max) { super(b, n, d, o -> o instanceof Integer x && x >= min && x <= max ? x : null); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder b, String n, double d, double min, double max) {
            super(b, n, d, o -> o instanceof Number x && x.doubleValue() >= min && x.doubleValue() <= max ? x.doubleValue() : null);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(Builder b, String n, T d) {
            super(b, n, d, o -> EnumSet.allOf(d.getDeclaringClass()).stream().filter(e -> e.name().equals(o)).findFirst().orElse(null));
        }
    }
}
