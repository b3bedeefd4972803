// Stand-in for NeoForge 21.1.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted once on each mod bus when the registries open. */
public class RegisterEvent extends Event implements IModBusEvent {
}
