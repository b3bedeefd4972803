/*
 * Looks up Iris's current render pipeline through reflection to find the texture that holds
 * colortex0, then either copies it into a private half-float texture or binds it as the draw
 * target. The lookup runs lazily, once, in resolve(), and a failure there or while reading the
 * pipeline in colorTexture sets broken, after which colorTexture returns -1 for good. colorTexture
 * must run before copy or bindForWrite, because it stores the width and height that those two use
 * for allocation, blitting and the viewport. All state is static and shared between these calls.
 */
package com.bravelix.kurumamod.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Set;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;

/**
 * シェーダーパック（Iris）の仕上げ前の絵（colortex0）を取り出し、写し、書き戻す。
 *
 * Iris は直接参照せず、すべてリフレクションで引く。Iris が無い・形が違う環境では
 * 何もせず -1 を返す。
 */
final class IrisScene {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Set at the start of resolve, so the lookup is tried only once even when it fails.
     */
    private static boolean resolved;

    /** 引けなかった・読めなかったら立てる。以後は何もしない。 */
    private static boolean broken;

    /**
     * Filled by resolve; if resolve stops partway, broken is set and colorTexture never reaches
     * these handles.
     */
    private static Method getPipelineManager;
    private static Method getPipelineNullable;
    private static Class<?> irisPipelineClass;
    private static Field renderTargetsField;
    private static Method getFlippedAfterTranslucent;
    private static Method renderTargetsGet;
    private static Method getMainTexture;
    private static Method getAltTexture;
    private static Method getWidth;
    private static Method getHeight;

    /** 絵を使い始めたことをログに出すのは一度だけ。 */
    private static boolean announced;

    /** 写し先のテクスチャとフレームバッファ。大きさが変わったら作り直す。 */
    private static int copyTexture = -1;
    /**
     * copyFramebuffer has copyTexture as colour attachment 0; copyWidth and copyHeight record the
     * size it was allocated at, so copy can detect a resize.
     */
    private static int copyFramebuffer = -1;
    private static int copyWidth;
    private static int copyHeight;

    /** シェーダーの絵を読み書きするために付け替えて使い回すフレームバッファ。 */
    private static int sceneFramebuffer = -1;

    /**
     * Size of colortex0 from the last successful colorTexture; it keeps the previous values (0 at
     * first) when colorTexture returns -1.
     */
    private static int width;
    private static int height;

    private IrisScene() {
    }

    /**
     * いまの colortex0 のテクスチャ。使えなければ -1。
     *
     * 表と裏を入れ替えて使っているので、どちらが今の絵かは
     * {@code getFlippedAfterTranslucent()} を毎回読んで決める。
     */
    static int colorTexture() {
        if (!resolved) {
            resolve();
        }
        if (broken) {
            return -1;
        }
        try {
            Object manager = getPipelineManager.invoke(null);
            Object pipeline = getPipelineNullable.invoke(manager);
            // No pipeline, or a pipeline of another class, returns -1 without setting broken, so
            // the next call tries again.
            if (pipeline == null || !irisPipelineClass.isInstance(pipeline)) {
                return -1;
            }
            Object targets = renderTargetsField.get(pipeline);
            // Render target index 0 is colortex0.
            Object target = renderTargetsGet.invoke(targets, 0);
            if (target == null) {
                return -1;
            }
            // If index 0 is in the returned set, the picture currently sits in the alt texture
            // rather than the main one, so this must be read on every call.
            Set<?> flipped = (Set<?>) getFlippedAfterTranslucent.invoke(pipeline);
            boolean alt = flipped.contains(0);
            // Saved here for copy and bindForWrite, which take no size of their own.
            width = (Integer) getWidth.invoke(target);
            height = (Integer) getHeight.invoke(target);
            int texture = (Integer) (alt ? getAltTexture : getMainTexture).invoke(target);
            if (!announced) {
                announced = true;
                LOGGER.info(
                    "シェーダーパックの仕上げ前の絵に光を入れる（colortex0 の{}、{}x{}）",
                    alt ? "裏" : "表", width, height);
            }
            return texture;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("シェーダーパックの絵が読めなかった。以後は仕上がった画面に光を重ねる", e);
            broken = true;
            return -1;
        }
    }

    static int width() {
        return width;
    }

    static int height() {
        return height;
    }

    /**
     * シェーダーの絵を写し先のテクスチャへ写し、そのテクスチャを返す。
     */
    static int copy(int sceneTexture) {
        // Reallocates when nothing exists yet or the size changed; for example, going from
        // 1920x1080 to 1280x720 deletes the old texture and framebuffer and builds new ones at
        // 1280x720.
        if (copyTexture < 0 || copyWidth != width || copyHeight != height) {
            if (copyTexture >= 0) {
                GlStateManager._deleteTexture(copyTexture);
                GlStateManager._glDeleteFramebuffers(copyFramebuffer);
            }
            copyTexture = GlStateManager._genTexture();
            GlStateManager._bindTexture(copyTexture);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            // RGBA16F keeps values outside 0 to 1 through the copy; the null buffer allocates
            // storage without uploading data.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F,
                width, height, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (ByteBuffer) null);
            copyFramebuffer = GlStateManager.glGenFramebuffers();
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, copyFramebuffer);
            GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D, copyTexture, 0);
            copyWidth = width;
            copyHeight = height;
        }
        // Reads from the shared framebuffer with the scene texture attached and draws into
        // copyFramebuffer over the same rectangle, so no scaling happens; both bindings are left
        // as they are set here.
        bindScene(GL30.GL_READ_FRAMEBUFFER, sceneTexture);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copyFramebuffer);
        // 同じ大きさのままの写しなのでNEARESTでいい。
        GlStateManager._glBlitFrameBuffer(0, 0, width, height, 0, 0, width, height,
            GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        return copyTexture;
    }

    /**
     * シェーダーの絵へ書き込めるようにフレームバッファとビューポートを合わせる。
     */
    static void bindForWrite(int sceneTexture) {
        // Binding GL_FRAMEBUFFER sets both the read and the draw target, and the viewport is
        // matched to the scene size.
        bindScene(GL30.GL_FRAMEBUFFER, sceneTexture);
        GlStateManager._viewport(0, 0, width, height);
    }

    /**
     * 使い回しのフレームバッファを結び、色の添付先をシェーダーの絵に付け替える。
     * フレームバッファは無いときだけ作る。
     */
    private static void bindScene(int target, int sceneTexture) {
        // One framebuffer is created and reused; the attachment is replaced on every call, so the
        // caller can pass whichever texture colorTexture returned this frame.
        if (sceneFramebuffer < 0) {
            sceneFramebuffer = GlStateManager.glGenFramebuffers();
        }
        GlStateManager._glBindFramebuffer(target, sceneFramebuffer);
        GlStateManager._glFramebufferTexture2D(target, GL30.GL_COLOR_ATTACHMENT0,
            GL11.GL_TEXTURE_2D, sceneTexture, 0);
    }

    private static void resolve() {
        // Set before the try so that a failed lookup is not repeated on every frame.
        resolved = true;
        try {
            Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
            getPipelineManager = iris.getMethod("getPipelineManager");

            Class<?> manager = Class.forName("net.irisshaders.iris.pipeline.PipelineManager");
            getPipelineNullable = manager.getMethod("getPipelineNullable");

            irisPipelineClass = Class.forName("net.irisshaders.iris.pipeline.IrisRenderingPipeline");
            // The field is read directly, so setAccessible is needed; if access is refused it
            // throws a RuntimeException, which the catch below handles.
            renderTargetsField = irisPipelineClass.getDeclaredField("renderTargets");
            renderTargetsField.setAccessible(true);
            getFlippedAfterTranslucent = irisPipelineClass.getMethod("getFlippedAfterTranslucent");

            Class<?> targets = Class.forName("net.irisshaders.iris.targets.RenderTargets");
            renderTargetsGet = targets.getMethod("get", int.class);

            Class<?> target = Class.forName("net.irisshaders.iris.targets.RenderTarget");
            getMainTexture = target.getMethod("getMainTexture");
            getAltTexture = target.getMethod("getAltTexture");
            getWidth = target.getMethod("getWidth");
            getHeight = target.getMethod("getHeight");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            LOGGER.info("シェーダーパックの仕上げ前の絵には触れない（{}）", e.toString());
            broken = true;
        }
    }
}
