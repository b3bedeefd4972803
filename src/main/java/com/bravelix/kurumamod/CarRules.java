package com.bravelix.kurumamod;

/**
 * サーバー側でゲーム全体に効くランタイム設定。現状は車同士の衝突のみ。
 * 既定は ON（車同士が壊れる）。
 *
 * <p><b>プロセス内 static・非永続</b>：再起動で既定の ON に戻る。</p>
 */
public final class CarRules {
    /**
     * Holds only static members, so the constructor is private and no instance is ever made.
     */
    private CarRules() {}

    /** 車同士は壊れるか。 */
    private static boolean carCollision = true;

    /** 車同士が壊れるか（既定 {@code true}）。 */
    public static boolean carCollision() { return carCollision; }

    /** 切り替える（既定 ON へ戻すなら true）。永続化しない。 */
    public static void setCarCollision(boolean on) { carCollision = on; }
}
