// Stand-in for Iris (not served).
package net.irisshaders.iris.targets;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** A pair of RGBA16F textures that the pack's passes swap between. */
public final class RenderTarget {
    private final int width;
    private final int height;
    private final int mainTexture;
    private final int altTexture;

    RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        mainTexture = texture(width, height);
        altTexture = texture(width, height);
    }

    private static int texture(int width, int height) {
        int id = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, width, height, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (ByteBuffer) null);
        return id;
    }

    public int getMainTexture() {
        return mainTexture;
    }

    public int getAltTexture() {
        return altTexture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    void destroy() {
        GL11.glDeleteTextures(new int[]{mainTexture, altTexture});
    }
}
