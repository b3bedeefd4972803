// Stand-in for NeoForge 21.1.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.StandInHost;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        /** The host makes the renderer at once and keeps it for its type. */
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                                                              EntityRendererProvider<T> provider) {
            // Each renderer here gets a bare context. NeoForge only stores the provider, and the
            // game builds renderers later on resource reload with a context holding its models and
            // managers.
            StandInHost.RENDERERS.put(entityType, provider.create(new EntityRendererProvider.Context()));
        }
    }
}
