/*
 * Checks that Tire and Turbo clamp or replace invalid values, that Turbo.steadyBoost rises across
 * the coupe's rev range, the PartSlot name lookup and empty labels, the label and flags of each
 * GateDisplay, and the car collision rule toggle.
 */
package com.bravelix.kurumamod.physics;

import static org.junit.jupiter.api.Assertions.*;

import com.bravelix.kurumamod.CarRules;
import com.bravelix.kurumamod.GateDisplay;
import com.bravelix.kurumamod.part.PartSlot;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ValueRulesTest {
    @Test
    void tireAndTurboClampAndSpool() {
        var tire = new Tire(Double.NaN, Map.of("ice", 0.1, "snow", Double.NaN, "sand", 5.0), Map.of());
        // A NaN stiffness gives 1.0; ice at 0.1 is raised to 0.3; NaN snow gives 1.0; sand at 5.0
        // is capped at 3.0; paved, which is not in the map, gives 1.0.
        assertEquals(List.of(1.0, 0.3, 1.0, 3.0, 1.0), List.of(tire.stiffness(), tire.gripOn("ice"),
                tire.gripOn("snow"), tire.gripOn("sand"), tire.gripOn("paved")));
        // The constructor replaces out-of-range arguments, so these pairs compare equal; for
        // example, 9 becomes 1.5 and −1 becomes 0.
        assertEquals(new Turbo(0, 0.95, 0.96, 0), new Turbo(Double.NaN, 2, 0.5, 5));
        assertEquals(new Turbo(1.5, 0, 1, 0.1), new Turbo(9, -1, 2, 0));
        var spec = CarSpec.get(ResourceLocation.fromNamespaceAndPath("kurumamod", "coupe"));
        var turbo = new Turbo(1, 0.2, 0.6, 1);
        // r is a fraction of the way from idle to redline. At r = 0.3, t = (0.3 − 0.2) / (0.6 −
        // 0.2) = 0.25, and 3t² − 2t³ = 0.15625. Boost is 0 at or below 0.2 and 1 from 0.6 on, even
        // past redline.
        assertArrayEquals(new double[] {0, 0.15625, 1, 1}, Stream.of(0.2, 0.3, 0.6, 2.0).mapToDouble(
                r -> turbo.steadyBoost(spec, spec.idleRpm() + r * (spec.redlineRpm() - spec.idleRpm()))).toArray(), 1e-9);
    }

    @Test
    void slotGateAndRules() {
        assertEquals(PartSlot.BLOWOFF, PartSlot.byName("blowoff"));
        // The lookup is case-sensitive, so an upper-case name finds nothing.
        assertNull(PartSlot.byName("TURBO"));
        assertEquals(List.of("Stock", "Normal", "None", "None"),
                Stream.of(PartSlot.VALUES).map(s -> Component.translatable(s.emptyKey()).getString()).toList());
        // For each GateDisplay there are three entries: its label, then showsPlane, then
        // showsPosts.
        assertEquals(List.of("Full", true, true, "Posts only", false, true, "Hidden", false, false),
                Stream.of(GateDisplay.values()).flatMap(g -> Stream.of(Component.translatable(g.translationKey()).getString(),
                        g.showsPlane(), g.showsPosts())).toList());
        assertTrue(CarRules.carCollision());
        CarRules.setCarCollision(false);
        assertFalse(CarRules.carCollision());
        // Collision is switched back on so later tests see it enabled.
        CarRules.setCarCollision(true);
    }
}
