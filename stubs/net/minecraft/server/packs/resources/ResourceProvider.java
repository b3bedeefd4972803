// Stand-in for Minecraft 1.21.1.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

/** Resources come from assets/<namespace>/<path> on the class path. */
@FunctionalInterface
public interface ResourceProvider {
    InputStream open(ResourceLocation location) throws IOException;

    static ResourceProvider classpath() {
        return location -> {
            InputStream in = ResourceProvider.class.getResourceAsStream(
                    "/assets/" + location.getNamespace() + "/" + location.getPath());
            if (in == null) {
                throw new FileNotFoundException(location.toString());
            }
            return in;
        };
    }
}
