/*
 * Tests the turbo blow-off sound on the client. A coupe is fitted with a small turbo and,
 * optionally, a blow-off valve, then driven with the throttle held or released one tick at a time.
 * After every tick, each playing blow-off instance is collected. The blow-off needs both the valve
 * and boost above roughly 0.3. It fires once per release, stays quiet for repeat releases within
 * its cooldown, scales its volume with boost, and also fires on an upshift.
 */
package com.bravelix.kurumamod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravelix.kurumamod.TestWorld;
import com.bravelix.kurumamod.entity.CarEntity;
import com.bravelix.kurumamod.part.PartFitment;
import com.bravelix.kurumamod.part.PartSlot;
import com.bravelix.kurumamod.part.PartFitment.Setting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.Test;

class CarTurboTest {
    /**
     * Kept across ticks; an instance listed as playing on several ticks would be added each time.
     */
    private final List<SoundInstance> blowoffs = new ArrayList<>();
    private CarEntity car;

    /**
     * Each call builds a new world and car but keeps blowoffs, so a second start in one test still
     * counts sounds from the first.
     */
    private void start(boolean valve) {
        TestWorld.world(Blocks.STONE, 100);
        car = TestWorld.car("coupe", 0, 0);
        PartFitment parts = PartFitment.EMPTY.with(PartSlot.TURBO, new Setting(ResourceLocation.parse("kurumamod:small_turbo")));
        car.setFitment(valve ? parts.with(PartSlot.BLOWOFF, new Setting(ResourceLocation.parse("kurumamod:blowoff_valve"))) : parts);
        StandInHost.use(car);
    }

    private void drive(int ticks, float forward) {
        // Uses this car's own blow-off sound, as resolved by its CarModel's sound set.
        ResourceLocation sound = CarModel.get(car.getCarId()).sounds().blowoff().getLocation();
        for (int i = 0; i < ticks; i++) {
            TestWorld.drive(1, 0, forward);
            Minecraft.getInstance().getSoundManager().playing().stream()
                    .filter(s -> s.getLocation().equals(sound)).forEach(blowoffs::add);
        }
    }

    @Test
    void releaseUnderBoostBlowsOffOnce() {
        start(true);
        drive(50, 1);
        double boost = TestWorld.client(car).getRenderBoost();
        // After 50 full-throttle ticks, boost must be above 0.3, the level the other test treats
        // as enough for a blow-off.
        assertTrue(boost > 0.3);
        drive(1, 0);
        // Pumping the throttle within the cooldown stays quiet.
        for (int i = 0; i < 3; i++) {
            drive(1, 1);
            drive(1, 0);
        }
        assertEquals(1, blowoffs.size());
        // Volume rises linearly with boost: a boost of 0.5 would give 0.35 + 0.325 = 0.675.
        assertEquals(0.35 + 0.65 * boost, blowoffs.get(0).getVolume(), 1e-6);
    }

    @Test
    void needsValveAndBoostAndBlowsOnUpshift() {
        start(false);
        drive(50, 1);
        drive(1, 0);
        assertEquals(0, blowoffs.size());

        start(true);
        // Stops as soon as boost reaches 0.1, so the release below happens with low boost.
        while (TestWorld.client(car).getRenderBoost() < 0.1) {
            drive(1, 1);
        }
        assertTrue(TestWorld.client(car).getRenderBoost() < 0.3);
        drive(1, 0);
        assertEquals(0, blowoffs.size());
        // Holds the throttle until the server car reaches second gear; that upshift, at boost
        // above 0.3, must be the only blow-off.
        while (car.getRenderGear() < 2) {
            drive(1, 1);
        }
        assertTrue(car.getRenderBoost() > 0.3);
        assertEquals(1, blowoffs.size());
    }
}
