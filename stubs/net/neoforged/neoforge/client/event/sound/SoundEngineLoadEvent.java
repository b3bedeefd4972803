// Stand-in for NeoForge 21.1.
package net.neoforged.neoforge.client.event.sound;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * This stub carries no sound engine, unlike NeoForge's, which gives handlers the engine being
 * loaded.
 */
public class SoundEngineLoadEvent extends Event implements IModBusEvent {
}
