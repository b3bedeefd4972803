// Stand-in for Minecraft 1.21.1.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

/** A literal text or a translation key with arguments, resolved by {@link Language}. */
public final class Component {
    private final String text;
    private final boolean translatable;
    private final Object[] args;

    private Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, false, new Object[0]);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, true, args);
    }

    public String getString() {
        if (!translatable) {
            return text;
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        return Language.getInstance().format(text, resolved);
    }

    @Override
    public String toString() {
        // Returns the resolved text, while the game's toString prints the component's structure,
        // such as literal{hi}, not its text.
        return getString();
    }
}
