// Stand-in for Minecraft 1.21.1.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

/**
 * The client: a hidden GLFW window whose GL 3.2 core context stays current on the creating thread,
 * and a main render target drawn into instead of the window.
 */
public class Minecraft {
    /**
     * Fixed false here; the game sets it true when running on macOS.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;
    public final GameRenderer gameRenderer;
    public final Font font = new Font();
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ResourceProvider classpath = ResourceProvider.classpath();
    private final ResourceManager resourceManager = location -> classpath.open(location);
    private final RenderTarget mainRenderTarget;
    private boolean paused;

    public Minecraft(int width, int height) {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start (is a display such as Xvfb running?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long window = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        if (window == 0L) {
            throw new IllegalStateException("No GL 3.2 core context");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        mainRenderTarget = new TextureTarget(width, height, true, ON_OSX);
        gameRenderer = new GameRenderer();
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public boolean isPaused() {
        return paused;
    }

    /** A screen that pauses the game pauses it while it is open. */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            // Screens always get 854 by 480 here, where the game passes the window's scaled GUI
            // width and height.
            screen.init(this, 854, 480);
        }
        // Pausing follows only the screen here; the game also needs a singleplayer world that is
        // not opened to LAN.
        paused = screen != null && screen.isPauseScreen();
    }
}
