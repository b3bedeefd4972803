/*
 * Drives the mod's config screen by clicking at fixed coordinates. Slider and button clicks change
 * ClientConfig values at once, a toggle rebuilds the widgets on the next render, and the done
 * button writes kurumamod-client.toml. A second open then restores the range, colour and
 * shader-pack values shown below and saves them. Finally, the screen is opened with no world
 * loaded, and the background fill must be drawn before every label.
 */
package com.bravelix.kurumamod.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bravelix.kurumamod.ClientConfig;
import com.bravelix.kurumamod.HeadlightColor;
import com.bravelix.kurumamod.TestWorld;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.Test;

class HeadlightScreenTest {
    /**
     * Static so that click can reach it; it is reassigned after each open.
     */
    private static Screen screen;

    /** Clicks at (x, y), then renders, where a pending rebuild happens. */
    private static void click(int x, int y) {
        assertTrue(screen.mouseClicked(x, y, 0));
        screen.render(new GuiGraphics(), 0, 0, 0);
    }

    private static String saved() throws Exception {
        // Reads the saved client config from the directory named by the fml.configDir property.
        return Files.readString(Path.of(System.getProperty("fml.configDir"), "kurumamod-client.toml"));
    }

    @Test
    void editsApplyLiveAndDoneSavesTheFile() throws Exception {
        var mc = StandInHost.boot();
        StandInHost.openConfigScreen("kurumamod");
        screen = mc.screen;
        // 854 wide: two columns, the left one at x 65; sliders at x 195 (handle track 199..391), R at 399.
        assertEquals(25, screen.children().size());
        click(295, 50);
        assertEquals(2.5, ClientConfig.headlightAim, 1e-9);
        // x 405 on the aim row is the R button, which puts aim back to 1.0.
        click(405, 50);
        assertEquals(1.0, ClientConfig.headlightAim, 1e-9);
        click(343, 190);
        assertEquals(100.0, ClientConfig.headlightRange, 1e-9);
        click(300, 240);
        assertEquals(HeadlightColor.WHITE, ClientConfig.headlightColor);
        click(300, 215);
        assertFalse(ClientConfig.headlightWithShaderPacks);
        assertEquals(18, screen.children().size());
        // x 500 at y 270 saves the file; in the second open, x 350 at y 270 brings back the values
        // checked below.
        click(500, 270);
        String file = saved();
        assertTrue(file.contains("range = 100.0")
                && file.contains("color = \"WHITE\"") && file.contains("with_shader_packs = false"), file);

        StandInHost.openConfigScreen("kurumamod");
        screen = mc.screen;
        click(350, 270);
        assertEquals(25, screen.children().size());
        assertTrue(ClientConfig.headlightWithShaderPacks);
        assertEquals(48.0, ClientConfig.headlightRange, 1e-9);
        assertEquals(HeadlightColor.HALOGEN, ClientConfig.headlightColor);
        click(500, 270);
        file = saved();
        assertTrue(file.contains("range = 48.0") && file.contains("color = \"HALOGEN\"")
                && file.contains("with_shader_packs = true"), file);

        // From the title screen's mod list (no world): the menu background first, every label over it.
        var level = mc.level;
        // A null level matches the title screen; it is restored in finally so later tests keep the
        // world.
        mc.level = null;
        List<String> drawn;
        try {
            StandInHost.openConfigScreen("kurumamod");
            drawn = TestWorld.render(mc.screen);
        } finally {
            mc.level = level;
        }
        // A last index of 0 means the only fill is the first thing drawn, so every label lies over
        // the background.
        assertEquals(0, drawn.lastIndexOf("fill"));
        assertTrue(drawn.containsAll(List.of("Headlights", "Aim (down)", "Colour", "Draw")), drawn.toString());
    }
}
