package com.bravelix.kurumamod.client;

import static com.bravelix.kurumamod.part.PartSlot.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bravelix.kurumamod.TestWorld;
import com.bravelix.kurumamod.entity.CarEntity;
import com.bravelix.kurumamod.part.PartSlot;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class PartScreenTest {
    private CarEntity car;

    /** A new world and car: the screen the parts key opens for the player seated in it. */
    private Screen open(String carId) {
        TestWorld.world(Blocks.STONE, 4);
        car = TestWorld.car(carId, 0, 0);
        return press();
    }

    /**
     * Seats the player, presses the parts key and ticks so that the key is handled. Returns
     * whatever screen is then open.
     */
    private Screen press() {
        StandInHost.use(car);
        // Clearing first means that a null result shows the key opened nothing, rather than a
        // leftover screen.
        Minecraft.getInstance().setScreen(null);
        KeyMapping.click(GLFW.GLFW_KEY_P);
        StandInHost.tick();
        return Minecraft.getInstance().screen;
    }

    /** Renders, which sets the rows' states, then clicks a row's button and ticks. */
    private static boolean click(Screen screen, PartSlot slot) {
        TestWorld.render(screen);
        // Rows are 24 pixels apart, starting at y 45: ordinal 1 is at y 69. x 200 lands on the
        // row's button.
        boolean clicked = screen.mouseClicked(200, 45 + slot.ordinal() * 24, 0);
        StandInHost.tick();
        return clicked;
    }

    @Test
    void driverFitsTheSportTire() {
        Screen screen = open("coupe");
        assertTrue(click(screen, TIRE));
        assertEquals(ResourceLocation.parse("kurumamod:sport_tire"), car.getFitment().getPart(TIRE));
        List<String> drawn = TestWorld.render(screen);
        // The menu background comes first and the slot labels over it.
        assertEquals(0, drawn.indexOf("fill"), drawn.toString());
        assertTrue(drawn.containsAll(List.of("Tires", "Sport tires", "Fitted")), drawn.toString());
    }

    @Test
    void blowoffWaitsForTurboWagonGetsNoBigTurboPassengerOpensNothing() {
        Screen screen = open("wagon");
        // Without a turbo, the blowoff row does not take the click.
        assertFalse(click(screen, BLOWOFF));
        click(screen, TURBO);
        assertTrue(click(screen, BLOWOFF));
        // Past the small turbo the row comes back to none: the coupe's big turbo is not offered.
        click(screen, TURBO);
        assertNull(car.getFitment().getPart(TURBO));

        StandInHost.serverPlayer().stopRiding();
        // Something else sits in front, so the player rides as a passenger.
        TestWorld.car("coupe", 5, 0).startRiding(car);
        // A passenger's key press opens no screen.
        assertNull(press());
    }
}
