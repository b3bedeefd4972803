package com.bravelix.kurumamod;

import java.util.Locale;

/**
 * 車庫のゲートの見え方（3 段階）。
 */
public enum GateDisplay {
    /** ぜんぶ見える。門柱と、その間に張った架空面。 */
    FULL,

    /** 門柱だけ残す。平面だけ消す。 */
    POSTS,

    /** ぜんぶ消す。 */
    HIDDEN;

    /** 架空面を描くか。 */
    public boolean showsPlane() { return this == FULL; }

    /** 門柱を描くか。 */
    public boolean showsPosts() { return this != HIDDEN; }

    /** 表示名の翻訳キー。 */
    public String translationKey() { return "config.kurumamod.gate_display." + name().toLowerCase(Locale.ROOT); }
}
