// Stand-in for Minecraft 1.21.1.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Each type keeps its own builder until endBatch here, while the game's BufferSource
            // ends the previous shared-buffer type's batch as soon as another unfixed type is
            // requested.
            return builders.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
        }

        public void endBatch() {
            List.copyOf(builders.keySet()).forEach(this::endBatch);
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = builders.remove(type);
            MeshData mesh = builder == null ? null : builder.build();
            if (mesh != null) {
                type.setupRenderState();
                BufferUploader.drawWithShader(mesh);
                type.clearRenderState();
            }
        }
    }
}
