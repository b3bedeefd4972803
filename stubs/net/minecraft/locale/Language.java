// Stand-in for Minecraft 1.21.1.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

/** en_us only: every assets/<namespace>/lang/en_us.json on the class path. */
public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    private Language() {
        try {
            // Namespaces are found from the asset roots on the class path.
            for (URL root : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                java.io.File[] dirs = new java.io.File(root.toURI()).listFiles();
                for (java.io.File dir : dirs == null ? new java.io.File[0] : dirs) {
                    java.io.File lang = new java.io.File(dir, "lang/en_us.json");
                    if (lang.isFile()) {
                        try (InputStream in = lang.toURI().toURL().openStream()) {
                            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                            json.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException | IllegalArgumentException e) {
            throw new IllegalStateException(e);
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
