// Stand-in for Minecraft 1.21.1.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final int key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.key = keyCode;
        ALL.add(this);
    }

    /** What the keyboard does on a key press: each mapping bound to the key counts a click. */
    public static void click(int keyCode) {
        // The game clicks only one mapping per key.
        ALL.stream().filter(mapping -> mapping.key == keyCode).forEach(mapping -> mapping.clickCount++);
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
