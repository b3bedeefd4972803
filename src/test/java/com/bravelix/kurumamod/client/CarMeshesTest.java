/*
 * Tests the GPU car-mesh path. Re-registering shaders swaps in a new mesh shader. Drawing a model
 * uploads the body faces as given, then every face mirrored in x with reversed corner order, and
 * sets the pose and lightmap uniforms. A ridden car draws with that shader twice per frame. With
 * the config off, or with a shader pack on, the car goes through the ordinary entity buffer
 * instead. BufferUploader.DRAWS records each upload with its shader and vertices.
 */
package com.bravelix.kurumamod.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bravelix.kurumamod.ClientConfig;
import com.bravelix.kurumamod.TestWorld;
import com.bravelix.kurumamod.entity.CarEntity;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class CarMeshesTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("kurumamod", path);
    }

    @Test
    void registeredShaderDrawsTheMesh() {
        ShaderInstance old = CarMeshes.shader();
        // Posting the registration event rebuilds the shader, so the new instance must differ from
        // the old one and the path must become enabled.
        StandInHost.postToMods(new RegisterShadersEvent(StandInHost.boot().getResourceManager()));
        ShaderInstance shader = CarMeshes.shader();
        assertNotSame(old, shader);
        assertTrue(CarMeshes.enabled());

        ObjModel model = ObjModel.load(id("models/car/coupe.obj"));
        PoseStack poses = new PoseStack();
        poses.translate(1, 2, 3);
        var draws = BufferUploader.DRAWS;
        draws.clear();
        for (boolean mirror : new boolean[]{false, true})
            CarMeshes.draw(model, !mirror, mirror, id("textures/entity/car/coupe.png"), poses.last(), 0x00F000A0);
        assertSame(shader, draws.get(0).shader());
        List<float[]> body = draws.get(0).mesh().vertices(), all = draws.get(1).mesh().vertices();
        assertEquals(4 * model.bodyFaces.length, body.size());
        // Upload vertex i matches model corner i, which starts at float i × 12 with its position
        // first. In the mirrored draw, i ^ 3 swaps corners within each quad (0↔3, 1↔2); this
        // reversal keeps the winding consistent after x is negated.
        for (int i = 0; i < all.size(); i++) {
            float[] p = Arrays.copyOfRange(model.vertices, i * 12, i * 12 + 3);
            if (i < body.size()) assertArrayEquals(p, Arrays.copyOf(body.get(i), 3));
            p[0] = -p[0];
            // mirrored: x flips, corners reversed
            assertArrayEquals(p, Arrays.copyOf(all.get(i ^ 3), 3), 0);
        }
        // Vertices stay in model space, and the pose reaches the shader as the MeshMat uniform.
        assertEquals(poses.last().pose(), new Matrix4f(shader.getUniform("MeshMat").getFloatBuffer()));
        // Packed light 0x00F000A0 is split into its low half 0xA0 (block light) and its high half
        // 0xF0 (sky light), sent as two ints.
        assertEquals(IntBuffer.wrap(new int[]{0xA0, 0xF0}), shader.getUniform("MeshLight").getIntBuffer());
    }

    /**
     * Returns a copy, because DRAWS is cleared again by the next call.
     */
    private static List<BufferUploader.Draw> frame() {
        BufferUploader.DRAWS.clear();
        StandInHost.renderFrame(1);
        return List.copyOf(BufferUploader.DRAWS);
    }

    @Test
    void seatedCarIsDrawnWithItsGpuMesh() {
        TestWorld.world(Blocks.STONE, 4);
        StandInHost.use(TestWorld.car("coupe", 0, 0));
        StandInHost.tick();
        // A seated car gives the same two mesh-shader draws as the two passes above.
        assertEquals(2, frame().stream().filter(d -> d.shader() == CarMeshes.shader()).count());
    }

    @Test
    void offWithTheConfigOrAShaderPack() {
        TestWorld.world(Blocks.STONE, 4);
        CarEntity car = TestWorld.car("coupe", 0, 0);
        StandInHost.tick();
        // refresh() follows the frame so later tests do not see the setting switched off.
        ClientConfig.gpuCarMeshes = false;
        List<BufferUploader.Draw> draws = frame();
        ClientConfig.refresh();
        // Nobody drives: no glow, only the entity buffer, both halves through the Sodium writer (x mirrored
        // in order), moved to the car.
        assertEquals(1, draws.size());
        List<float[]> vertices = draws.get(0).mesh().vertices();
        ObjModel model = CarModel.get(car.getCarId()).model();
        // Two halves, each with 4 corners for every face: first unmirrored, then mirrored.
        assertEquals(2 * 4 * model.faces.length, vertices.size());
        Vec3 eye = StandInHost.boot().gameRenderer.getMainCamera().getPosition();
        for (int half = 0; half < 2; half++) {
            // The first corner of each half has x sign +1, then −1. The car's position is added
            // and the camera's subtracted, since the entity buffer is camera-relative.
            assertArrayEquals(new float[]{(float) ((1 - 2 * half) * model.vertices[0] + car.getX() - eye.x),
                    (float) (model.vertices[1] + car.getY() - eye.y), (float) (model.vertices[2] + car.getZ() - eye.z)},
                    Arrays.copyOf(vertices.get(half * vertices.size() / 2), 3), 1e-4F);
        }
        // With a shader pack on, the mesh shader must not be used at all.
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);
        try {
            assertEquals(0, frame().stream().filter(d -> d.shader() == CarMeshes.shader()).count());
        } finally {
            IrisApi.getInstance().getConfig().setShadersEnabledAndApply(false);
        }
    }
}
