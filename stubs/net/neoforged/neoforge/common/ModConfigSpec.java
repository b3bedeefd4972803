// Stand-in for NeoForge 21.1.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/**
 * A tree of value specs (night-config) and the TOML file they are read from and saved to.
 */
public class ModConfigSpec implements IConfigSpec {
    private final Config spec;
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ModConfigSpec(Config spec, List<ConfigValue<?>> values) {
        this.spec = spec;
        this.values = values;
    }

    public UnmodifiableConfig getSpec() {
        return spec;
    }

    /** Missing, mistyped or out-of-range entries are reset to their defaults, then the file is written. */
    @Override
    public void load(Path path) {
        // Written at once, as NeoForge does; night-config would write later on its own thread.
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().build();
        file.load();
        for (ConfigValue<?> value : values) {
            ValueSpec valueSpec = spec.get(value.path);
            if (!valueSpec.test(file.get(value.path))) {
                // Any failed check resets the entry to its default, so with a range of 0 to 1, a
                // default of 0.5 and a file value of 3, this stub writes 0.5. NeoForge instead
                // clamps an out-of-range number to the nearer bound and writes 1.
                file.set(value.path, value.raw(value.getDefault()));
            }
            file.setComment(value.path, valueSpec.comment);
        }
        file.save();
    }

    public void save() {
        if (file != null) {
            file.save();
        }
    }

    public static class Builder {
        private final Config spec = Config.inMemory();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            // The name is kept as one path segment here. NeoForge splits a dotted name into
            // segments, so push("a.b") nests two levels there but makes one key named "a.b" in
            // this stub. The same holds for names passed to define.
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V define(V value, ValueSpec valueSpec) {
            valueSpec.comment = comment;
            comment = null;
            spec.set(value.getPath(), valueSpec);
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return path;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(min, max);
            return define(new DoubleValue(path(name), defaultValue),
                    new ValueSpec(range, v -> v instanceof Number n && range.contains(n.doubleValue())));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return define(new BooleanValue(path(name), defaultValue), new ValueSpec(null, v -> v instanceof Boolean));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            Class<E> type = defaultValue.getDeclaringClass();
            return define(new EnumValue<>(path(name), defaultValue, type), new ValueSpec(null,
                    v -> v instanceof String s && java.util.Arrays.stream(type.getEnumConstants()).anyMatch(e -> e.name().equals(s))));
        }

        public ModConfigSpec build() {
            ModConfigSpec built = new ModConfigSpec(spec, values);
            values.forEach(v -> v.owner = built);
            return built;
        }
    }

    public static class ValueSpec {
        private final Range<?> range;
        private final java.util.function.Predicate<Object> validator;
        private String comment;

        ValueSpec(Range<?> range, java.util.function.Predicate<Object> validator) {
            this.range = range;
            this.validator = validator;
        }

        @SuppressWarnings("unchecked")
        public <V extends Comparable<? super V>> Range<V> getRange() {
            return (Range<V>) range;
        }

        public boolean test(Object value) {
            return validator.test(value);
        }
    }

    public static class Range<V extends Comparable<? super V>> {
        private final V min;
        private final V max;

        Range(V min, V max) {
            this.min = min;
            this.max = max;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        boolean contains(V value) {
            return value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private ModConfigSpec owner;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            return convert(loaded().get(path));
        }

        public void set(T value) {
            loaded().set(path, raw(value));
        }

        private CommentedFileConfig loaded() {
            if (owner == null || owner.file == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            return owner.file;
        }

        Object raw(Object value) {
            return value;
        }

        abstract T convert(Object raw);
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Boolean convert(Object raw) {
            return (Boolean) raw;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(List<String> path, E defaultValue, Class<E> type) {
            super(path, defaultValue);
            this.type = type;
        }

        @Override
        Object raw(Object value) {
            return ((Enum<?>) value).name();
        }

        @Override
        E convert(Object raw) {
            return Enum.valueOf(type, (String) raw);
        }
    }
}
