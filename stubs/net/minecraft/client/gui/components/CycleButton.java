// Stand-in for Minecraft 1.21.1.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final List<T> values;
    private final Function<T, Component> toString;
    private final OnValueChange<T> onValueChange;
    private T value;

    CycleButton(int x, int y, int width, int height, List<T> values, T value,
                Function<T, Component> toString, OnValueChange<T> onValueChange) {
        super(x, y, width, height, toString.apply(value));
        this.values = values;
        this.value = value;
        this.toString = toString;
        this.onValueChange = onValueChange;
    }

    public static <T> Builder<T> builder(Function<T, Component> toString) {
        return new Builder<>(toString);
    }

    public static Builder<Boolean> booleanBuilder(Component on, Component off) {
        return new Builder<Boolean>(b -> b ? on : off).withValues(true, false);
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return booleanBuilder(Component.translatable("options.on"), Component.translatable("options.off"))
                .withInitialValue(initial);
    }

    public T getValue() {
        return value;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Always steps forward here; the game steps back when Shift is held.
        value = values.get((values.indexOf(value) + 1) % values.size());
        setMessage(toString.apply(value));
        onValueChange.onValueChange(this, value);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> toString;
        private List<T> values = List.of();
        private T initialValue;

        Builder(Function<T, Component> toString) {
            this.toString = toString;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> withInitialValue(T value) {
            this.initialValue = value;
            return this;
        }

        /** The stand-in always shows only the value. */
        public Builder<T> displayOnlyValue() {
            return this;
        }

        /**
         * The label is ignored, so the message is only the value; the game shows label and value
         * unless displayOnlyValue was called.
         */
        public CycleButton<T> create(int x, int y, int width, int height, Component label, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, values,
                    initialValue != null ? initialValue : values.get(0), toString, onValueChange);
        }
    }
}
