/*
 * Holds one static flag marking a mirror render pass in progress, written through the field and
 * read through isRendering().
 */
package com.bravelix.kurumamod.client;

/**
 * 鏡に映す描画の状態。鏡の描画パスはこの印を立てて描く。
 */
final class MirrorRenderer {

    /** 鏡の描画パスの最中だけ true。 */
    static boolean rendering;

    private MirrorRenderer() {
    }

    /** 鏡に映す描画の最中か。 */
    static boolean isRendering() {
        return rendering;
    }
}
