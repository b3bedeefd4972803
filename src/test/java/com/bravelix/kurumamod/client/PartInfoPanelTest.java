/*
 * Renders PartInfoPanel through a GuiGraphics that records each string it is asked to draw, then
 * checks the texts shown for the coupe's big turbo and for rally tires. The expected torque and
 * power strings are recomputed by sweeping every whole rpm from idle to redline.
 */
package com.bravelix.kurumamod.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bravelix.kurumamod.part.CarParts;
import com.bravelix.kurumamod.part.PartSlot;
import com.bravelix.kurumamod.physics.CarSpec;

import java.util.*;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class PartInfoPanelTest {
    private static final CarSpec COUPE = CarSpec.get(id("coupe"));

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("kurumamod", path);
    }

    /**
     * bottom is passed as the panel's lower limit; at 10 the tire panel draws nothing.
     */
    private static List<String> render(PartSlot slot, String part, int bottom) {
        var texts = new ArrayList<String>();
        PartInfoPanel.render(new GuiGraphics() {
            // Only the text is kept; the returned x is never read by the test.
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                texts.add(text);
                return x;
            }
        }, new Font(), slot, id(part), Component.literal("Part"), true, COUPE, 400, 0, bottom);
        return texts;
    }

    @Test
    void turboPeaksSpoolAndLag() {
        var turbo = CarParts.get(id("big_turbo")).turbo();
        double[] peak = new double[4];
        // The rpm rises by 1 each step; peak keeps, in order, the highest stock torque, boosted
        // torque, stock power and boosted power, each on its own, so the four peaks may come from
        // different rpm.
        for (double rpm = COUPE.idleRpm(); rpm <= COUPE.redlineRpm(); rpm++) {
            double t = COUPE.engineTorque(rpm), b = t * (1 + turbo.boostGain() * turbo.steadyBoost(COUPE, rpm));
            // PS = N·m × rpm × 2π / 60 / 735.5
            double[] now = {t, b, t * rpm * Math.PI / 22065, b * rpm * Math.PI / 22065};
            Arrays.setAll(peak, i -> Math.max(peak[i], now[i]));
        }
        List<String> texts = render(PartSlot.TURBO, "big_turbo", 400);
        assertTrue(texts.containsAll(List.of(String.format("%.0f → %.0f N·m", peak[0], peak[1]),
                String.format("%.0f → %.0f ps", peak[2], peak[3]), "4005 〜 6420 rpm", "1.0/s (Slow)")));
    }

    @Test
    void tireFactorsAndNoRoom() {
        List<String> texts = render(PartSlot.TIRE, "rally_tire", 400);
        assertTrue(texts.containsAll(List.of("Stiffness", "×0.85", "Snow", "×1.25")));
        // The paved and sand factors share one line, and it is the last string drawn.
        assertEquals("Paved ×1.15  Sand ×0.80", texts.get(texts.size() - 1));
        assertEquals(List.of(), render(PartSlot.TIRE, "rally_tire", 10));
    }
}
