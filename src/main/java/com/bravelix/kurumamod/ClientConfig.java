/*
 * Declares the client config spec in two sections, headlight and car, each value with a default
 * and, for numbers, an allowed range. refresh() copies the current values into plain static
 * fields. The static blocks push and pop sections on the shared builder, so the order of
 * declarations decides which section a value belongs to. SPEC is built last, after every value is
 * defined. The static copies hold Java defaults (0, false, null) until refresh() first runs.
 */
package com.bravelix.kurumamod;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * クライアント側の設定（kurumamod-client.toml）。
 *
 * <p>描画や音のコードは毎フレーム読むので、値は {@link #refresh()} で static なフィールドへ写しておく。</p>
 */
public final class ClientConfig {
    /**
     * Shared by every initializer below; Java runs the static initializers and static blocks in
     * source order, which is what places each define inside the right section.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    static {
        BUILDER.push("headlight");
    }

    /** 光軸を車の軸からどれだけ下へ向けるか（度）。 */
    public static final ModConfigSpec.DoubleValue HEADLIGHT_AIM = BUILDER
            .comment("Degrees the beam points below the car's axis")
            .defineInRange("aim", 1.0, 0.0, 5.0);
    /** 車体の傾きのうち、ライトが打ち消す割合（オートレベライザー）。 */
    public static final ModConfigSpec.DoubleValue HEADLIGHT_LEVELING = BUILDER
            .comment("Share of the body's pitch the lamps cancel (0 = none, 1 = all)")
            .defineInRange("leveling", 0.5, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue HEADLIGHT_FOG = BUILDER
            .comment("Fog density the beam scatters in before rain and thunder are added")
            .defineInRange("fog", 0.025, 0.0, 0.2);
    public static final ModConfigSpec.DoubleValue HEADLIGHT_BRIGHTNESS = BUILDER
            .defineInRange("brightness", 1.0, 0.0, 3.0);
    public static final ModConfigSpec.DoubleValue HEADLIGHT_SMOKE = BUILDER
            .comment("How much tire smoke lights up in the beam")
            .defineInRange("smoke", 1.0, 0.0, 4.0);
    /** 光を描く車の台数。11 は無制限。 */
    public static final ModConfigSpec.DoubleValue HEADLIGHT_CARS = BUILDER
            .comment("Cars whose headlights are drawn; 11 = unlimited")
            .defineInRange("cars", 4.0, 1.0, 11.0);
    /** 光の届く距離（ブロック）。 */
    public static final ModConfigSpec.DoubleValue HEADLIGHT_RANGE = BUILDER
            .comment("Reach of the beam in blocks")
            .defineInRange("range", 48.0, 16.0, 128.0);
    public static final ModConfigSpec.DoubleValue HEADLIGHT_PACK_CONTRAST = BUILDER
            .comment("With a shader pack: contrast of the lit surface colour")
            .defineInRange("pack_contrast", 1.0, 0.0, 2.0);
    public static final ModConfigSpec.DoubleValue HEADLIGHT_PACK_TINT = BUILDER
            .comment("With a shader pack: how much the light colour tints the surface")
            .defineInRange("pack_tint", 0.5, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue HEADLIGHT_PACK_ADD = BUILDER
            .comment("With a shader pack: light added regardless of the surface colour")
            .defineInRange("pack_add", 0.1, 0.0, 0.5);
    public static final ModConfigSpec.BooleanValue HEADLIGHT_WITH_SHADER_PACKS = BUILDER
            .comment("Draw the headlights while a shader pack is in use")
            .define("with_shader_packs", true);
    /**
     * Stored by enum constant; the renderer reads the copied field's rgb() for the glow colour.
     */
    public static final ModConfigSpec.EnumValue<HeadlightColor> HEADLIGHT_COLOR = BUILDER
            .defineEnum("color", HeadlightColor.HALOGEN);
    public static final ModConfigSpec.BooleanValue HEADLIGHT_PACK_PRE_COMPOSITE = BUILDER
            .comment("With a shader pack: light the pack's picture before its composite passes")
            .define("pack_pre_composite", true);

    static {
        // pop() closes headlight and push("car") opens the next section in the same chain, so
        // every value defined after this block belongs to car.
        BUILDER.pop().push("car");
    }

    public static final ModConfigSpec.BooleanValue GPU_CAR_MESHES = BUILDER
            .comment("Keep car meshes on the GPU and draw them with the car_mesh shader")
            .define("gpu_car_meshes", true);
    /** スキッドマークが消えるまでの秒数。 */
    public static final ModConfigSpec.DoubleValue SKID_MARK_SECONDS = BUILDER
            .defineInRange("skid_mark_seconds", 10.0, 1.0, 60.0);
    public static final ModConfigSpec.BooleanValue SHOW_OWN_SKID_MARKS = BUILDER
            .define("show_own_skid_marks", true);
    public static final ModConfigSpec.BooleanValue SHOW_OTHER_SKID_MARKS = BUILDER
            .define("show_other_skid_marks", true);

    /**
     * pop() closes car before build(); KurumaMod registers this object as the CLIENT config and
     * compares config events against it.
     */
    public static final ModConfigSpec SPEC = BUILDER.pop().build();

    /**
     * Plain copies read by render and sound code each frame, filled by refresh().
     */
    public static double headlightAim;
    public static double headlightLeveling;
    public static double headlightFog;
    public static double headlightBrightness;
    public static double headlightSmoke;
    /**
     * The int copy of HEADLIGHT_CARS; 11 means unlimited, as the spec's comment says.
     */
    public static int headlightCars;
    public static double headlightRange;
    public static double headlightPackContrast;
    public static double headlightPackTint;
    public static double headlightPackAdd;
    public static boolean headlightWithShaderPacks;
    public static HeadlightColor headlightColor;
    public static boolean headlightPackPreComposite;
    public static boolean gpuCarMeshes;
    public static double skidMarkSeconds;
    public static boolean showOwnSkidMarks;
    public static boolean showOtherSkidMarks;

    private ClientConfig() {
    }

    /** 設定の値を static なフィールドへ写す。読み込み・再読み込み・画面での変更のたびに呼ぶ。 */
    public static void refresh() {
        headlightAim = HEADLIGHT_AIM.get();
        headlightLeveling = HEADLIGHT_LEVELING.get();
        headlightFog = HEADLIGHT_FOG.get();
        headlightBrightness = HEADLIGHT_BRIGHTNESS.get();
        headlightSmoke = HEADLIGHT_SMOKE.get();
        // Rounds the double to the nearest whole count before the cast: 4.4 becomes 4, 4.5 becomes
        // 5 and 10.6 becomes 11.
        headlightCars = (int) Math.round(HEADLIGHT_CARS.get());
        headlightRange = HEADLIGHT_RANGE.get();
        headlightPackContrast = HEADLIGHT_PACK_CONTRAST.get();
        headlightPackTint = HEADLIGHT_PACK_TINT.get();
        headlightPackAdd = HEADLIGHT_PACK_ADD.get();
        headlightWithShaderPacks = HEADLIGHT_WITH_SHADER_PACKS.get();
        headlightColor = HEADLIGHT_COLOR.get();
        headlightPackPreComposite = HEADLIGHT_PACK_PRE_COMPOSITE.get();
        gpuCarMeshes = GPU_CAR_MESHES.get();
        skidMarkSeconds = SKID_MARK_SECONDS.get();
        showOwnSkidMarks = SHOW_OWN_SKID_MARKS.get();
        showOtherSkidMarks = SHOW_OTHER_SKID_MARKS.get();
    }
}
