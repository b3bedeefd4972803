/*
 * Draws a right-aligned description panel for the selected tire or turbo candidate. render builds
 * a list of Row objects (headings, text lines, bars and one torque graph), adds up their heights
 * to size the background, scales the whole panel down to fit between top and bottom, and draws the
 * rows from top to bottom. Tire rows compare the tire's multipliers with each road surface's own
 * grip. Turbo rows compare the same CarSpec with Turbo.NONE and with the chosen turbo, sampling
 * torque between idle and redline. The pose push and pop keep the translation and scale local to
 * the panel.
 */
package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.part.CarPart;
import com.bravelix.kurumamod.part.CarParts;
import com.bravelix.kurumamod.part.PartSlot;
import com.bravelix.kurumamod.physics.CarSpec;
import com.bravelix.kurumamod.physics.Tire;
import com.bravelix.kurumamod.physics.Turbo;
import com.bravelix.kurumamod.surface.RoadSurface;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * パーツ管理の右側に並ぶ、選んでいる候補の説明。
 *
 * 種類で出すものを変える。
 *  - タイヤ: 硬さと路面別の効きを棒にし、基準の位置に印を打つ。転がりは変えている路面だけ倍率で並べる。
 *  - ターボ: この車でのピーク値の変化、効く回転域とラグ、回転数ごとのトルクのグラフ。
 *
 * 行（Rowインタフェース）を積み重ねて組み立てる。
 */
final class PartInfoPanel {

    /** パネルの幅。 */
    static final int WIDTH = 174;

    /** 内側の余白。 */
    private static final int PADDING = 6;

    /** 1行の高さ。 */
    private static final int LINE = 11;

    /** 棒の始まる場所。全行で揃える。 */
    private static final int BAR_LEFT = 58;

    /** 棒の長さ。 */
    private static final int BAR_WIDTH = 72;

    private static final int COLOR_BACK     = 0xB0101010;
    private static final int COLOR_BAR_BACK = 0x40FFFFFF;
    /**
     * Also used for headings and for the boosted part of the torque graph.
     */
    private static final int COLOR_BAR      = 0xFFFFC83C;
    private static final int COLOR_NORMAL_MARK = 0xFFFFFFFF;
    private static final int COLOR_BETTER   = 0xFF7CD67C;
    private static final int COLOR_WORSE    = 0xFFE07070;
    /**
     * Used for unchanged ratios, the preview or fitted line, the natural torque in the graph and
     * the axis labels.
     */
    private static final int COLOR_NA       = 0xFF8A8A8A;

    /** 路面の効きがこの値で棒いっぱいになる。 */
    private static final double GRIP_FULL_SCALE = 1.30;

    private PartInfoPanel() {
    }

    /** 説明を出す種類。 */
    static boolean covers(PartSlot slot) {
        // render treats every slot other than TIRE as TURBO, so this is the check that tells
        // whether a slot has a panel at all.
        return slot == PartSlot.TIRE || slot == PartSlot.TURBO;
    }

    static void render(GuiGraphics graphics, Font font, PartSlot slot, @Nullable ResourceLocation partId,
                       Component label, boolean preview, CarSpec spec, int right, int top, int bottom) {
        // spec is used only by the turbo rows.
        List<Row> rows = slot == PartSlot.TIRE ? tireRows(tireOf(partId)) : turboRows(turboOf(partId), spec);

        // Two paddings plus the title and subtitle lines plus all rows; for a tire, the rows total
        // 13+11+13+66+13+11 = 127, so the height is 161, and with 120 px available the scale
        // becomes about 0.75.
        int height = PADDING + LINE + LINE + PADDING + rows.stream().mapToInt(Row::height).sum();
        float scale = Math.min(1.0f, (float) (bottom - top) / height);
        // 縮めすぎて読めなくなるなら出さない。
        if (scale < 0.5f) {
            return;
        }

        graphics.pose().pushPose();
        // Shifts left by the scaled width so that the panel's right edge lands on right.
        graphics.pose().translate(right - WIDTH * scale, top, 0);
        graphics.pose().scale(scale, scale, 1.0f);

        graphics.fill(0, 0, WIDTH, height, COLOR_BACK);
        int y = PADDING;
        graphics.drawString(font, label, PADDING, y, 0xFFE8E8E8, false);
        y += LINE;
        graphics.drawString(font,
                preview ? Component.translatable("screen.kurumamod.part.info.preview")
                        : Component.translatable("screen.kurumamod.part.info.fitted"),
                PADDING, y, COLOR_NA, false);
        y += LINE;
        for (Row row : rows) {
            row.draw(graphics, font, y);
            y += row.height();
        }

        graphics.pose().popPose();
    }

    private static Tire tireOf(@Nullable ResourceLocation partId) {
        CarPart part = partId == null ? null : CarParts.get(partId);
        // A missing id, an id not in the catalogue, or a part without tire data all fall back to
        // Tire.NORMAL, so the panel shows baseline values instead of failing.
        return part == null || part.tire() == null ? Tire.NORMAL : part.tire();
    }

    private static Turbo turboOf(@Nullable ResourceLocation partId) {
        CarPart part = partId == null ? null : CarParts.get(partId);
        // Same fallback for turbos: anything without turbo data reads as Turbo.NONE.
        return part == null || part.turbo() == null ? Turbo.NONE : part.turbo();
    }

    /** 並べる路面の順。 */
    private static final RoadSurface[] SURFACES = {
            RoadSurface.PAVED, RoadSurface.DIRT, RoadSurface.GRAVEL,
            RoadSurface.SAND, RoadSurface.SNOW, RoadSurface.ICE,
    };

    private static List<Row> tireRows(Tire tire) {
        List<Row> rows = new ArrayList<>();

        rows.add(heading("screen.kurumamod.part.info.response"));
        // 硬さは1.5で棒いっぱい、基準の1に印を打つ。
        rows.add(bar(Component.translatable("screen.kurumamod.part.info.stiffness"),
                tire.stiffness() / 1.5,
                1.0 / 1.5,
                ratio(tire.stiffness())));

        rows.add(heading("screen.kurumamod.part.info.grip"));
        for (RoadSurface surface : SURFACES) {
            // The bar shows surface grip times the tire factor, the mark shows the surface's own
            // grip and the number shows the factor; for a reference of 0.5 and a factor of 1.2,
            // the fill is 0.6 / 1.3, so 33 px, and the mark is at 28 px.
            double reference = surface.gripScale();
            double factor = tire.gripOn(surface.surfaceName());
            double grip = reference * factor;
            rows.add(bar(Component.translatable(surface.translationKey()),
                    grip / GRIP_FULL_SCALE,
                    reference / GRIP_FULL_SCALE,
                    ratio(factor)));
        }

        // 転がりは基準から変えている路面だけを倍率で並べる。
        List<String> rolling = new ArrayList<>();
        for (RoadSurface surface : SURFACES) {
            double factor = tire.rollingOn(surface.surfaceName());
            // Factors within 1e-6 of 1.0 count as unchanged; each listed entry is the translated
            // surface name followed by the factor to two decimals, and entries are joined with two
            // spaces.
            if (Math.abs(factor - 1.0) > 1.0e-6) {
                rolling.add(Component.translatable(surface.translationKey()).getString()
                        + " ×" + String.format("%.2f", factor));
            }
        }
        rows.add(heading("screen.kurumamod.part.info.rolling"));
        rows.add(text(rolling.isEmpty()
                ? Component.translatable("screen.kurumamod.part.info.same_as_normal")
                : Component.literal(String.join("  ", rolling)), 0xFFE8E8E8));

        return rows;
    }

    /** 棒の右に置く数字。基準より上下した分だけ色を変える。 */
    private record Ratio(String text, int color) {
    }

    private static Ratio ratio(double factor) {
        // Within 1e-6 of 1.0 the number is grey, above 1.0 it is green and below it red; 0.85
        // shows as ×0.85 in red.
        int color = Math.abs(factor - 1.0) < 1.0e-6 ? COLOR_NA
                : factor > 1.0 ? COLOR_BETTER : COLOR_WORSE;
        return new Ratio("×" + String.format("%.2f", factor), color);
    }

    private static List<Row> turboRows(Turbo turbo, CarSpec spec) {
        List<Row> rows = new ArrayList<>();

        // Both results come from the same spec, so the two numbers differ only by the turbo.
        double[] natural = peakTorqueAndPower(spec, Turbo.NONE);
        double[] boosted = peakTorqueAndPower(spec, turbo);
        rows.add(heading("screen.kurumamod.part.info.torque"));
        rows.add(text(Component.literal(String.format("%.0f → %.0f N·m", natural[0], boosted[0])),
                turbo.present() ? COLOR_BETTER : 0xFFE8E8E8));

        rows.add(heading("screen.kurumamod.part.info.power"));
        rows.add(text(Component.literal(String.format("%.0f → %.0f ps", natural[1], boosted[1])),
                turbo.present() ? COLOR_BETTER : 0xFFE8E8E8));

        if (!turbo.present()) {
            rows.add(text(Component.translatable("screen.kurumamod.part.info.natural"), COLOR_NA));
        } else {
            // 効き始めから効き切るまでの回転数と、ラグの程度を出す。
            rows.add(heading("screen.kurumamod.part.info.spool"));
            // spoolFrom and spoolFull are fractions of the idle-to-redline range, turned into rpm
            // here.
            rows.add(text(Component.literal(String.format("%.0f \u301c %.0f rpm",
                    rpmAt(spec, turbo.spoolFrom()), rpmAt(spec, turbo.spoolFull()))), 0xFFE8E8E8));
            rows.add(heading("screen.kurumamod.part.info.lag"));
            rows.add(text(Component.translatable("screen.kurumamod.part.info.lag_value",
                    String.format("%.1f", turbo.spoolRate()), lagWord(turbo.spoolRate())), 0xFFE8E8E8));
        }

        rows.add(heading("screen.kurumamod.part.info.curve"));
        rows.add(new Graph(spec, turbo));

        return rows;
    }

    /** アイドルからレッドラインまでの割合をこの車のrpmにする。 */
    private static double rpmAt(CarSpec spec, double fraction) {
        // With idle at 800, redline at 7000 and a fraction of 0.5, this gives 800 + 0.5 × 6200 =
        // 3900 rpm.
        return spec.idleRpm() + fraction * (spec.redlineRpm() - spec.idleRpm());
    }

    /**
     * 回転数が落ち着いたときに効いている過給（0〜1）。効き始めから効き切るまでを滑らかにつなぐ。
     */
    private static double steadyBoost(CarSpec spec, Turbo turbo, double rpm) {
        return turbo.steadyBoost(spec, rpm);
    }

    private static double torqueWith(CarSpec spec, Turbo turbo, double rpm) {
        // Engine torque times (1 + boostGain × boost); 200 N·m with a gain of 0.5 at a boost of
        // 0.6 gives 200 × 1.3 = 260 N·m.
        return spec.engineTorque(rpm) * (1.0 + turbo.boostGain() * steadyBoost(spec, turbo, rpm));
    }

    /** ピークトルク[N·m]と最大出力[PS]。 */
    private static double[] peakTorqueAndPower(CarSpec spec, Turbo turbo) {
        // Samples 201 points, both ends included, and takes each maximum on its own, so peak
        // torque and peak power can come from different rpm.
        double peakTorque = 0.0;
        double peakPower = 0.0;
        int steps = 200;
        for (int i = 0; i <= steps; i++) {
            double rpm = spec.idleRpm() + (spec.redlineRpm() - spec.idleRpm()) * i / steps;
            double torque = torqueWith(spec, turbo, rpm);
            peakTorque = Math.max(peakTorque, torque);
            peakPower = Math.max(peakPower,
                    torque * rpm * 2.0 * Math.PI / 60.0 / 735.5);
        }
        return new double[]{peakTorque, peakPower};
    }

    private static Component lagWord(double rate) {
        // A rate of 2.5 or more is quick, 1.5 or more is medium, and anything lower is slow.
        String key = rate >= 2.5 ? "quick" : rate >= 1.5 ? "medium" : "slow";
        return Component.translatable("screen.kurumamod.part.info.lag." + key);
    }

    /**
     * height is the vertical space a row takes; draw receives the row's top y in the panel's
     * unscaled coordinates.
     */
    private interface Row {
        int height();

        void draw(GuiGraphics graphics, Font font, int y);
    }

    private static Row heading(String key) {
        return new Row() {
            public int height() {
                // Two extra pixels above the heading separate groups; the text is drawn 2 px lower
                // to match.
                return LINE + 2;
            }

            public void draw(GuiGraphics graphics, Font font, int y) {
                graphics.drawString(font, Component.translatable(key),
                        PADDING, y + 2, COLOR_BAR, false);
            }
        };
    }

    private static Row text(Component line, int color) {
        return new Row() {
            public int height() {
                return LINE;
            }

            public void draw(GuiGraphics graphics, Font font, int y) {
                // Cut to 162 px, so text starting at x = 10 ends within the 174 px panel.
                graphics.drawString(font,
                        font.plainSubstrByWidth(line.getString(), WIDTH - PADDING - 6),
                        PADDING + 4, y, color, false);
            }
        };
    }

    private static Row bar(Component name, double value, double reference, Ratio ratio) {
        return new Row() {
            public int height() {
                return LINE;
            }

            public void draw(GuiGraphics graphics, Font font, int y) {
                graphics.drawString(font, name, PADDING + 4, y, 0xFFE8E8E8, false);

                // The track is 7 px tall; the fill and then a 1 px mark, one pixel taller at each
                // end, are drawn over it, and the ratio text starts at x = 134.
                int barTop = y + 1;
                int barBottom = y + 8;
                graphics.fill(BAR_LEFT, barTop, BAR_LEFT + BAR_WIDTH, barBottom, COLOR_BAR_BACK);

                // Values are clamped to 0 to 1, so a stiffness above 1.5 simply fills the whole
                // bar.
                int fill = (int) Math.round(Math.max(0.0, Math.min(1.0, value)) * BAR_WIDTH);
                graphics.fill(BAR_LEFT, barTop, BAR_LEFT + fill, barBottom, COLOR_BAR);

                int mark = BAR_LEFT + (int) Math.round(Math.max(0.0, Math.min(1.0, reference)) * BAR_WIDTH);
                graphics.fill(mark, barTop - 1, mark + 1, barBottom + 1, COLOR_NORMAL_MARK);

                graphics.drawString(font, ratio.text(), BAR_LEFT + BAR_WIDTH + 4, y, ratio.color(), false);
            }
        };
    }

    /**
     * 回転数ごとのトルクの棒グラフ。素のトルクを上に重ね、過給ぶんがどこに出るかを見せる。
     */
    private record Graph(CarSpec spec, Turbo turbo) implements Row {
        public int height() {
            // 34 px of graph plus room for the rpm labels drawn 2 px below it.
            return 46;
        }

        public void draw(GuiGraphics graphics, Font font, int y) {
            int left = PADDING + 4;
            // width is 154 px, so columnWidth is 154 / 52 = 2 and samples is 77; the last column
            // ends exactly at left + width.
            int width = WIDTH - 2 * left;
            int graphBottom = y + 34;
            // Bars are scaled against the boosted peak, so the tallest boosted column reaches the
            // full 34 px.
            double peakTorque = peakTorqueAndPower(spec, turbo)[0];

            graphics.fill(left, y, left + width, graphBottom, COLOR_BAR_BACK);
            // 列ごとに塗る。
            int columnWidth = Math.max(1, width / 52);
            int samples = (width + columnWidth - 1) / columnWidth;
            for (int i = 0; i < samples; i++) {
                int x = left + i * columnWidth;
                // Each column samples rpm at its centre, so the first one sits just above idle
                // rather than on it.
                double rpm = spec.idleRpm() + (spec.redlineRpm() - spec.idleRpm()) * (i + 0.5) * columnWidth / width;
                int turboY = graphBottom
                        - (int) Math.round(torqueWith(spec, turbo, rpm) / peakTorque * 34);
                int naturalY = graphBottom
                        - (int) Math.round(spec.engineTorque(rpm) / peakTorque * 34);
                // 過給後を先に塗り、素のトルクを上から重ねる。
                graphics.fill(x, turboY, x + columnWidth, graphBottom, COLOR_BAR);
                graphics.fill(x, naturalY, x + columnWidth, graphBottom, COLOR_NA);
            }

            // Idle rpm goes at the left end and redline at the right, aligned to the graph's right
            // edge.
            graphics.drawString(font, String.format("%.0f", spec.idleRpm()),
                    left, graphBottom + 2, COLOR_NA, false);
            String redline = String.format("%.0f rpm", spec.redlineRpm());
            graphics.drawString(font, redline,
                    left + width - font.width(redline), graphBottom + 2, COLOR_NA, false);
        }
    }
}
