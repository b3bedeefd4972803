/*
 * Fixed set of headlight tints. Each one holds an RGB triple in the 0 to 1 range and a lowercase
 * translation key for its display name.
 */
package com.bravelix.kurumamod;

import java.util.Locale;

/**
 * 車のヘッドライトの色。
 */
public enum HeadlightColor {
    /** ハロゲン球。 */
    HALOGEN(1.0f, 0.94f, 0.82f),
    /** 白色。 */
    WHITE(1.0f, 1.0f, 1.0f),
    /** HID バルブ。 */
    HID(0.92f, 0.96f, 1.0f),
    /** 青白い LED。 */
    LED(0.82f, 0.9f, 1.0f),
    /** イエローバルブ。 */
    YELLOW(1.0f, 0.85f, 0.45f);

    /** 光の色調（RGB、0〜1）。 */
    private final float[] rgb;

    HeadlightColor(float r, float g, float b) {
        this.rgb = new float[]{r, g, b};
    }

    /**
     * Returns the stored array itself rather than a copy, so callers must not write into it.
     */
    public float[] rgb() {
        return rgb;
    }

    /** 画面に出す名前の翻訳キー。 */
    public String translationKey() {
        return "screen.kurumamod.headlight.color." + name().toLowerCase(Locale.ROOT);
    }
}
