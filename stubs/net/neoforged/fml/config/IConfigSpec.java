// Stand-in for NeoForge 21.1.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** FML reads the file, corrects it against the spec and keeps it for later saves. */
    void load(Path file);
}
