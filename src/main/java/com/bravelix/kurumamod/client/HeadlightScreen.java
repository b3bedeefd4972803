/*
 * Builds a headlight tuning screen from slider rows, each bound to a ModConfigSpec double value,
 * plus toggles for shader-pack mode, beam color and pre-composite blending. init lays out the
 * widgets. When the shader-pack option is on, the pack rows go in a right-hand column if the
 * window is wide enough, otherwise below the main rows. Toggles that change the layout only set
 * rebuildPending, and render rebuilds the widgets at the start of the next frame. render draws the
 * labels after the widgets and marks any non-default value in yellow. The config is saved to disk
 * when the screen closes.
 */
package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.ClientConfig;
import com.bravelix.kurumamod.HeadlightColor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Headlight tuning. Every change is applied live and persisted the
 * moment the screen closes.
 */
public final class HeadlightScreen extends Screen {

    /** One tunable quantity: config value + slider range + display format. */
    private record Row(String key, double step, String format, ModConfigSpec.DoubleValue value) {
        /**
         * Bounds are looked up from the spec on every call, so they always match the declared
         * range.
         */
        double min() { return range().getMin(); }
        double max() { return range().getMax(); }
        double get() { return value.get(); }
        double defaultValue() { return value.getDefault(); }

        private ModConfigSpec.Range<Double> range() {
            // Finds this value's spec entry by its config path and reads the declared min/max
            // range.
            return ((ModConfigSpec.ValueSpec) ClientConfig.SPEC.getSpec().get(value.getPath())).getRange();
        }

        void set(double v) {
            // Clamping keeps slider rounding and resets inside the spec range, e.g. a raw 2.03 on
            // a 0–2 range is stored as 2.0.
            value.set(Mth.clamp(v, min(), max()));
            ClientConfig.refresh();
        }
    }

    /** Display order: the five look tweaks, then the two limits. */
    private static final Row[] ROWS = {
        new Row("aim", 0.05, "%.2f°", ClientConfig.HEADLIGHT_AIM),
        new Row("leveling", 0.05, "%.2f", ClientConfig.HEADLIGHT_LEVELING),
        new Row("fog", 0.0025, "%.4f", ClientConfig.HEADLIGHT_FOG),
        new Row("brightness", 0.05, "%.2f", ClientConfig.HEADLIGHT_BRIGHTNESS),
        new Row("smoke", 0.25, "%.2f", ClientConfig.HEADLIGHT_SMOKE),
        new Row("cars", 1.0, "%.0f", ClientConfig.HEADLIGHT_CARS),
        new Row("range", 1.0, "%.0f m", ClientConfig.HEADLIGHT_RANGE),
    };

    /**
     * Shader-pack rows; built and drawn only when packVisible() holds, and tracked in packWidgets.
     */
    private static final Row[] PACK_ROWS = {
        new Row("pack_contrast", 0.05, "%.2f", ClientConfig.HEADLIGHT_PACK_CONTRAST),
        new Row("pack_tint", 0.05, "%.2f", ClientConfig.HEADLIGHT_PACK_TINT),
        new Row("pack_add", 0.02, "%.2f", ClientConfig.HEADLIGHT_PACK_ADD),
    };

    private static final int COLUMN_GAP = 16;
    private static final int ROW_HEIGHT = 24;
    private static final int TOP = 40;
    private static final int SLIDER_WIDTH = 200;
    private static final int LABEL_WIDTH = 130;
    private static final int RESET_WIDTH = 20;

    /**
     * Set by callbacks whose change alters the layout; render consumes it before drawing anything.
     */
    private boolean rebuildPending;

    /**
     * Shader-pack row widgets; render enables them only while a shader
     * pack is in use.
     */
    private final List<AbstractWidget> packWidgets = new ArrayList<>();

    public HeadlightScreen() {
        super(Component.translatable("screen.kurumamod.headlight.title"));
    }

    private static boolean packVisible() {
        return ClientConfig.headlightWithShaderPacks;
    }

    /**
     * 130 + 200 + 4 + 20 = 354: label, slider, gap and reset button.
     */
    private static final int COLUMN_WIDTH = LABEL_WIDTH + SLIDER_WIDTH + 4 + RESET_WIDTH;

    /** Two columns when the panel pack is on AND the window is wide
     *  enough to hold them side by side. */
    private boolean twoColumns() {
        // Needs 2 * 354 + 2 * 16 = 740 pixels, which keeps a margin of at least one gap beside the
        // 724-pixel pair.
        return packVisible() && this.width >= (2 * COLUMN_WIDTH + 2 * COLUMN_GAP);
    }

    private int left() {
        // At width 800 in two columns: (800 − 724) / 2 = 38, so the pack column starts at 38 + 354
        // + 16 = 408.
        return twoColumns() ? (this.width - (2 * COLUMN_WIDTH + COLUMN_GAP)) / 2
            : (this.width - COLUMN_WIDTH) / 2;
    }

    private int packLeft() {
        return twoColumns() ? left() + COLUMN_WIDTH + COLUMN_GAP : left();
    }

    /** The panel pack's header sits one row above its sliders — in the
     *  right column when two-column, or inline below the main rows
     *  otherwise — and its pre-composite toggle one row below that. */
    private int packFirstRow() {
        // Single column: rows 0–6 are sliders, 7 the shader-pack toggle, 8 the color, 9 the pack
        // header, so pack sliders start at 10.
        return twoColumns() ? 1 : ROWS.length + 3;
    }

    private int bottomRow() {
        if (!packVisible()) return ROWS.length + 2;
        // Single column gives max(9, 10 + 3 + 1) = 14; two columns give max(9, 1 + 3 + 1) = 9.
        return Math.max(ROWS.length + 2, packFirstRow() + PACK_ROWS.length + 1);
    }

    /**
     * group is null for main rows; only pack rows are collected so render can enable or disable
     * them.
     */
    private void addRow(Row row, int x, int y, List<AbstractWidget> group) {
        var slider = addRenderableWidget(new Slider(x + LABEL_WIDTH, y, SLIDER_WIDTH, 20, row));
        var reset = addRenderableWidget(Button.builder(Component.literal("R"), b -> {
            row.set(row.defaultValue());
            // The reset button writes the config directly, so the slider's position and text must
            // be re-read.
            slider.sync();
        }).bounds(x + LABEL_WIDTH + SLIDER_WIDTH + 4, y, RESET_WIDTH, 20).build());
        if (group != null) {
            group.add(slider);
            group.add(reset);
        }
    }

    private static int rowY(int index) {
        // Row 9 sits at 40 + 9 * 24 = 256.
        return TOP + index * ROW_HEIGHT;
    }

    @Override
    protected void init() {
        // init runs again on every rebuild or resize, so widgets from the previous layout are
        // dropped first.
        packWidgets.clear();
        int left = left();

        for (int i = 0; i < ROWS.length; i++) {
            addRow(ROWS[i], left, rowY(i), null);
        }

        if (packVisible()) {
            for (int i = 0; i < PACK_ROWS.length; i++) {
                addRow(PACK_ROWS[i], packLeft(), rowY(packFirstRow() + i), packWidgets);
            }
        }

        // The shader-pack toggle shows or hides the pack rows, so it
        // needs a full rebuild to take effect.
        addRenderableWidget(CycleButton.onOffBuilder(ClientConfig.headlightWithShaderPacks)
            .displayOnlyValue()
            .create(left + LABEL_WIDTH, rowY(ROWS.length), SLIDER_WIDTH, 20,
                Component.empty(), (button, value) -> {
                    ClientConfig.HEADLIGHT_WITH_SHADER_PACKS.set(value);
                    ClientConfig.refresh();
                    // Deferred to render rather than rebuilding inside this callback.
                    rebuildPending = true;
                }));

        addRenderableWidget(CycleButton.<HeadlightColor>builder(color -> Component.translatable(color.translationKey()))
            .withValues(HeadlightColor.values())
            .withInitialValue(ClientConfig.headlightColor)
            .displayOnlyValue()
            .create(left + LABEL_WIDTH, rowY(ROWS.length + 1), SLIDER_WIDTH, 20,
                Component.empty(), (button, value) -> {
                    ClientConfig.HEADLIGHT_COLOR.set(value);
                    ClientConfig.refresh();
                }));

        if (packVisible()) {
            packWidgets.add(addRenderableWidget(CycleButton.booleanBuilder(
                    Component.translatable("screen.kurumamod.headlight.pack_pre_composite.blend"),
                    Component.translatable("screen.kurumamod.headlight.pack_pre_composite.overlay"))
                .withInitialValue(ClientConfig.headlightPackPreComposite)
                .displayOnlyValue()
                .create(packLeft() + LABEL_WIDTH, rowY(packFirstRow() + PACK_ROWS.length),
                    SLIDER_WIDTH, 20, Component.empty(), (button, value) -> {
                        ClientConfig.HEADLIGHT_PACK_PRE_COMPOSITE.set(value);
                        ClientConfig.refresh();
                    })));
        }

        // With the pack rows hidden, the bottom buttons sit at 256 + 8 = 264.
        int bottom = rowY(bottomRow()) + 8;
        addRenderableWidget(Button.builder(Component.translatable("screen.kurumamod.headlight.reset_all"), b -> {
            for (Row row : ROWS) {
                row.set(row.defaultValue());
            }
            for (Row row : PACK_ROWS) {
                row.set(row.defaultValue());
            }
            // These three defaults are fixed here rather than read from the spec.
            ClientConfig.HEADLIGHT_WITH_SHADER_PACKS.set(true);
            ClientConfig.HEADLIGHT_COLOR.set(HeadlightColor.HALOGEN);
            ClientConfig.HEADLIGHT_PACK_PRE_COMPOSITE.set(true);
            ClientConfig.refresh();
            // Sliders are not synced one by one; the rebuild recreates them from the reset values,
            // and it also restores the toggles' shown state.
            rebuildPending = true;
        }).bounds(this.width / 2 - 104, bottom, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> this.onClose())
            .bounds(this.width / 2 + 4, bottom, 100, 20)
            .build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The tuning view wants an undimmed world behind it: the beam
        // reacting to each slider only makes sense over a live scene.
        if (this.minecraft == null || this.minecraft.level == null) {
            // Without a loaded level there is no scene, so the normal background is drawn.
            super.renderBackground(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (rebuildPending) {
            // Cleared before rebuildWidgets, which calls init again.
            rebuildPending = false;
            rebuildWidgets();
        }
        // The background and the widgets first, so the labels beside them are not painted over.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 16, 0xFFFFFF);

        int left = left();
        for (int i = 0; i < ROWS.length; i++) {
            drawLabel(graphics, ROWS[i], left, rowY(i));
        }

        if (packVisible()) {
            // Checked each frame, so pack widgets from a fresh rebuild get the right state on
            // their first frame.
            boolean packOn = HeadlightVolume.ShaderPacks.inUse();
            for (AbstractWidget widget : packWidgets) {
                widget.active = packOn;
            }
            // The header turns grey while no shader pack is in use.
            int header = packOn ? 0xFFFFFF : 0x888888;
            int packLeft = packLeft();
            graphics.drawString(this.font, Component.translatable("screen.kurumamod.headlight.pack_header"),
                packLeft, rowY(packFirstRow() - 1) + 6, header);
            for (int i = 0; i < PACK_ROWS.length; i++) {
                if (packOn) {
                    drawLabel(graphics, PACK_ROWS[i], packLeft, rowY(packFirstRow() + i));
                } else {
                    // Greyed label with no changed-value highlight while the pack rows are
                    // inactive.
                    graphics.drawString(this.font,
                        Component.translatable("screen.kurumamod.headlight." + PACK_ROWS[i].key()),
                        packLeft, rowY(packFirstRow() + i) + 6, 0x888888);
                }
            }
            graphics.drawString(this.font, Component.translatable("screen.kurumamod.headlight.pack_pre_composite"),
                packLeft, rowY(packFirstRow() + PACK_ROWS.length) + 6,
                !packOn ? 0x888888 : (ClientConfig.headlightPackPreComposite ? 0xFFFFFF : 0xFFFF55));
        }

        // Yellow when off, which differs from the reset-all value of on.
        graphics.drawString(this.font, Component.translatable("screen.kurumamod.headlight.with_shader_packs"),
            left, rowY(ROWS.length) + 6, ClientConfig.headlightWithShaderPacks ? 0xFFFFFF : 0xFFFF55);
        graphics.drawString(this.font, Component.translatable("screen.kurumamod.headlight.color"),
            left, rowY(ROWS.length + 1) + 6, ClientConfig.headlightColor == HeadlightColor.HALOGEN ? 0xFFFFFF : 0xFFFF55);

        // Warn when a shader pack suppresses this mod's beam.
        if (HeadlightVolume.suppressedByShaderPack()) {
            // Placed 36 pixels below the bottom row, clear of the 20-pixel buttons that start 8
            // pixels below it.
            graphics.drawCenteredString(this.font,
                Component.translatable("screen.kurumamod.headlight.shader_pack"),
                this.width / 2, rowY(bottomRow()) + 36, 0xFFAA55);
        }
    }

    private void drawLabel(GuiGraphics graphics, Row row, int x, int y) {
        // A half-step tolerance ignores float drift; for fog (step 0.0025) the value must differ
        // by more than 0.00125.
        boolean changed = Math.abs(row.get() - row.defaultValue()) > row.step() * 0.5;
        graphics.drawString(this.font, Component.translatable("screen.kurumamod.headlight." + row.key()),
            x, y + 6, changed ? 0xFFFF55 : 0xFFFFFF);
    }

    @Override
    public void onClose() {
        // Written before super.onClose so every live change made here is stored.
        ClientConfig.SPEC.save();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false stops the game from pausing, so the world keeps running behind the
        // sliders.
        return false;
    }

    /** A slider whose 0–1 position maps onto one {@link Row}'s range. */
    private static final class Slider extends AbstractSliderButton {
        private final Row row;

        Slider(int x, int y, int width, int height, Row row) {
            // The initial 0–1 position comes from the current config value.
            super(x, y, width, height, Component.empty(), toSlider(row, row.get()));
            this.row = row;
            // Gives the slider its initial text; row must be assigned first because updateMessage
            // reads it.
            updateMessage();
        }

        private static double toSlider(Row row, double v) {
            // On a 0–2 range, 0.5 maps to 0.25; values outside the range pin to an end.
            return Mth.clamp((v - row.min()) / (row.max() - row.min()), 0.0, 1.0);
        }

        /** Re-read the config value (after a reset button moved it). */
        void sync() {
            // Sets the position directly, bypassing applyValue, so the value is not snapped again.
            this.value = toSlider(row, row.get());
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // At 11 or more the car limit is shown as unlimited instead of as a number.
            if (row.key().equals("cars") && row.get() >= 11.0) {
                setMessage(Component.translatable("screen.kurumamod.headlight.cars.unlimited"));
            } else {
                // Locale.ROOT keeps the decimal point a dot whatever the user's locale.
                setMessage(Component.literal(String.format(Locale.ROOT, row.format(), row.get())));
            }
        }

        @Override
        protected void applyValue() {
            double raw = row.min() + this.value * (row.max() - row.min());
            // Snaps to the step: on a 0–2 range with step 0.05, position 0.37 gives 0.74, 14.8
            // steps, rounded to 15, stored as 0.75.
            row.set(Math.round(raw / row.step()) * row.step());
        }
    }
}
