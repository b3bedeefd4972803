package com.bravelix.kurumamod.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bravelix.kurumamod.ClientConfig;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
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
        assertEquals(24, body.size());
        for (int i = 0; i < 48; i++) {
            float[] p = Arrays.copyOfRange(model.vertices, i * 12, i * 12 + 3);
            if (i < 24) assertArrayEquals(p, Arrays.copyOf(body.get(i), 3));
            p[0] = -p[0];
            // mirrored: x flips, corners reversed
            assertArrayEquals(p, Arrays.copyOf(all.get(i ^ 3), 3));
        }
        assertEquals(poses.last().pose(), new Matrix4f(shader.getUniform("MeshMat").getFloatBuffer()));
        assertEquals(IntBuffer.wrap(new int[]{0xA0, 0xF0}), shader.getUniform("MeshLight").getIntBuffer());
    }

    @Test
    void offWithTheConfigOrAShaderPack() {
        StandInHost.boot();
        ClientConfig.gpuCarMeshes = false;
        assertFalse(CarMeshes.enabled());
        ClientConfig.refresh();
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);
        try {
            assertFalse(CarMeshes.enabled());
        } finally {
            IrisApi.getInstance().getConfig().setShadersEnabledAndApply(false);
        }
    }
}
