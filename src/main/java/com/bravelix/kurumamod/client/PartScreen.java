/*
 * Lets the player who is driving a car pick a part for each slot of that car. The client tick
 * handler opens the screen when the registered key is pressed. init builds one cycle button per
 * slot, offering the empty slot plus every catalog part that fits the car. Each change sends a
 * request to the server and records the slot and value. Every frame, render enables rows whose
 * required slot is filled, draws slot labels and shows the info panel for the last changed slot.
 */
package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.entity.CarEntity;
import com.bravelix.kurumamod.network.CarPartRequestPacket;
import com.bravelix.kurumamod.part.CarParts;
import com.bravelix.kurumamod.part.PartFitment;
import com.bravelix.kurumamod.part.PartSlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * 運転している車の部品を選ぶ画面。枠ごとに一行で、押すたびに空きと車に合う部品を順に替え、サーバーに頼む。
 * 最後に替えた枠に説明があれば右に出す。
 */
@EventBusSubscriber(modid = "kurumamod", value = Dist.CLIENT)
public final class PartScreen extends Screen {
    /** 画面を開くキー。 */
    static final KeyMapping KEY = new KeyMapping("key.kurumamod.parts", GLFW.GLFW_KEY_P, "key.categories.kurumamod");

    private static final int LEFT = 20;
    private static final int TOP = 40;
    /**
     * Row y is TOP + slot ordinal × ROW_HEIGHT, so the slot with ordinal 2 sits at 40 + 48 = 88.
     */
    private static final int ROW_HEIGHT = 24;

    private final CarEntity car;
    /**
     * Indexed by slot ordinal in render, which holds because init adds exactly one row per
     * PartSlot.VALUES entry in order; the done button is not stored here.
     */
    private final List<AbstractWidget> rows = new ArrayList<>();
    /** 最後に替えた枠と、そこで選んだもの。 */
    private PartSlot changed;
    /**
     * Set together with changed in the button callback, so it is non-null whenever changed is.
     */
    private PartFitment.Setting choice;

    PartScreen(CarEntity car) {
        super(Component.translatable("key.kurumamod.parts"));
        this.car = car;
    }

    /**
     * The label uses only the path of the part id, so two ids with the same path and different
     * namespaces share a label.
     */
    private static Component name(PartSlot slot, PartFitment.Setting setting) {
        return setting.partId() == null ? Component.translatable(slot.emptyKey())
                : Component.translatable("part.kurumamod." + setting.partId().getPath());
    }

    @Override
    protected void init() {
        // init can run more than once on the same screen, so old rows are dropped to keep indices
        // aligned with slot ordinals.
        rows.clear();
        for (PartSlot slot : PartSlot.VALUES) {
            // The empty choice always comes first, so a slot can be cleared even when no catalog
            // part fits this car.
            List<PartFitment.Setting> choices = new ArrayList<>(List.of(PartFitment.Setting.EMPTY));
            CarParts.inSlot(slot).stream().filter(part -> part.fits(car.getCarId()))
                    .forEach(part -> choices.add(new PartFitment.Setting(part.id())));
            rows.add(addRenderableWidget(CycleButton.<PartFitment.Setting>builder(setting -> name(slot, setting))
                    .withValues(choices.toArray(new PartFitment.Setting[0]))
                    .withInitialValue(car.getFitment().get(slot))
                    .displayOnlyValue()
                    .create(LEFT + 110, TOP + slot.ordinal() * ROW_HEIGHT, 150, 20, slot.displayName(), (button, value) -> {
                        // The screen never edits the fitment itself; render re-reads the car's
                        // fitment each frame and compares it with choice.
                        PacketDistributor.sendToServer(new CarPartRequestPacket(car.getId(), slot, value));
                        changed = slot;
                        choice = value;
                    })));
        }
        // Placed one row past the last slot plus an 8-pixel gap.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(LEFT + 110, TOP + PartSlot.VALUES.length * ROW_HEIGHT + 8, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        PartFitment fitment = car.getFitment();
        for (PartSlot slot : PartSlot.VALUES) {
            // A part that needs another (the blow-off valve a turbo) waits until that one is fitted.
            rows.get(slot.ordinal()).active = slot.requires() == null || fitment.getPart(slot.requires()) != null;
        }
        // The background is drawn first in super.render, so the labels go on after it.
        super.render(graphics, mouseX, mouseY, partialTick);
        for (PartSlot slot : PartSlot.VALUES) {
            // The +6 offset lines the label up with the 20-pixel button in the same row.
            graphics.drawString(font, slot.displayName(), LEFT, TOP + slot.ordinal() * ROW_HEIGHT + 6, 0xFFFFFF);
        }
        // Shown only after a change made on this screen and only for slots PartInfoPanel covers.
        if (changed != null && PartInfoPanel.covers(changed)) {
            PartInfoPanel.render(graphics, font, changed, choice.partId(), name(changed, choice),
                    !choice.equals(fitment.get(changed)), car.getSpec(), width - 10, TOP, height - 10);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game runs on behind the screen, so a fitted part shows as fitted at once.
        return false;
    }

    /** キーが押されたら、運転しているときだけ開く。 */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Drains every press queued since the last tick; presses made while not driving are
        // discarded.
        while (KEY.consumeClick()) {
            if (CarClientDriver.isDriver(minecraft)) {
                minecraft.setScreen(new PartScreen(CarClientDriver.ridingCar(minecraft)));
            }
        }
    }

    /**
     * 部品の画面のキーを登録する。
     */
    @EventBusSubscriber(modid = "kurumamod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {
        }

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // Registered on the mod bus, which is why this handler lives in a separate nested
            // class.
            event.register(KEY);
        }
    }
}
