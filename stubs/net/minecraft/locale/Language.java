// Stand-in for Minecraft 1.21.1.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import net.neoforged.fml.ModList;

/** en_us only: assets/<mod id>/lang/en_us.json of every loaded mod. */
public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    /**
     * Loaded once from mod jars on the classpath; the game replaces the instance on each resource
     * reload and also reads vanilla and resource pack files.
     */
    public static Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    private Language() {
        for (String modId : ModList.get().modIds()) {
            InputStream in = Language.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json");
            if (in != null) {
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
            }
        }
    }

    /** The key itself when it is unknown, as the game shows it. */
    public String format(String key, Object... args) {
        String pattern = entries.getOrDefault(key, key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}
