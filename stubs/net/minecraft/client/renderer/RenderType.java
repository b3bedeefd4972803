// Stand-in for Minecraft 1.21.1.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                () -> state.shards.forEach(RenderStateShard::setupRenderState),
                () -> state.shards.forEach(RenderStateShard::clearRenderState)) {
        };
    }

    /** Textures are not loaded by the stand-in, and its vanilla shaders record draws without a program. */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        // Each call builds a new type, so two calls make separate BufferSource keys; the game
        // memoizes one type per texture and also sets lightmap, overlay and transparency state.
        return create("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false,
                CompositeState.builder().setShaderState(new ShaderStateShard(() -> null)).setCullState(NO_CULL)
                        .createCompositeState(true));
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private RenderStateShard shader = new RenderStateShard("no_shader", () -> { }, () -> { }) { };
            private RenderStateShard texture = shader;
            private RenderStateShard transparency = shader;
            private RenderStateShard cull = shader;

            public Builder setShaderState(ShaderStateShard state) {
                shader = state;
                return this;
            }

            public Builder setTextureState(TextureStateShard state) {
                texture = state;
                return this;
            }

            public Builder setTransparencyState(TransparencyStateShard state) {
                transparency = state;
                return this;
            }

            public Builder setCullState(CullStateShard state) {
                cull = state;
                return this;
            }

            /**
             * The outline flag is ignored here, while the game records whether the type affects
             * outlines.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.of(shader, texture, transparency, cull));
            }
        }
    }
}
