// Stand-in for NeoForge 21.1.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** The loaded mods, plus Iris and Sodium where their replacements are on the class path. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public Set<String> modIds() {
        return mods.keySet();
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId)
                || modId.equals("iris") && present("net.irisshaders.iris.Iris")
                || modId.equals("sodium") && present("net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter");
    }

    private static boolean present(String className) {
        try {
            Class.forName(className, false, ModList.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
