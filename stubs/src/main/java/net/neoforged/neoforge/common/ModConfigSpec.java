// Stand-in for NeoForge net.neoforged.neoforge.common.ModConfigSpec: typed config values with defaults and comments,
// kept in a TOML file through night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> value : values) {
            value.spec = this;
        }
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Reads the file; missing or invalid values are reset to their defaults and the file is written back. */
    @Override
    public void load(Path file) {
        try {
            java.nio.file.Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        CommentedFileConfig loaded = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build();
        loaded.load();
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            Object current = loaded.get(value.path);
            if (current == null || !value.accepts(current)) {
                loaded.set(value.path, value.defaultValue);
                changed = true;
            }
            if (!value.comment.isEmpty()) {
                loaded.setComment(value.path, value.comment);
            }
        }
        config = loaded;
        if (changed || !file.toFile().isFile()) {
            loaded.save();
        }
    }

    /** Writes the current values to the file. */
    public void save() {
        if (config == null) {
            throw new IllegalStateException("Cannot save config value before config is loaded.");
        }
        config.save();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                      Supplier<T> newElement, Predicate<Object> validator) {
            // The newElement supplier is ignored in this stub, unlike NeoForge, which keeps it to
            // make new entries for the list.
            return add(new ConfigValue<List<? extends T>>(path, defaultValue, comment,
                    o -> o instanceof List<?> list && list.stream().allMatch(validator)));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;
        private ModConfigSpec spec;

        ConfigValue(String path, T defaultValue, String comment, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        boolean accepts(Object value) {
            return validator.test(value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return (T) spec.config.get(path);
        }

        public void set(T value) {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded.");
            }
            spec.config.set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, o -> o instanceof Boolean);
        }
    }
}
