package com.bravelix.kurumamod;

import com.bravelix.kurumamod.entity.CarEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInHost;

/**
 * テスト用：スタンドインのホストを起こし、新しいワールドに道と車を置いて走らせる。
 */
public final class TestWorld {
    private TestWorld() {
    }

    /** A new world whose ground (y = 0) is {@code ground} over x, z in [-r, r]. */
    public static Minecraft world(Block ground, int r) {
        // The host must boot before a world can exist, and the world must exist before any block
        // can be set.
        Minecraft minecraft = StandInHost.boot();
        StandInHost.newWorld();
        // The square is inclusive, so r = 4 paints 9 × 9 = 81 blocks and r = 0 paints one block.
        paint(ground, -r, -r, r, r);
        return minecraft;
    }

    public static void paint(Block block, int x0, int z0, int x1, int z1) {
        // Both bounds are inclusive, and x0 > x1 or z0 > z1 paints nothing.
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                StandInHost.setBlock(new BlockPos(x, 0, z), block.defaultBlockState());
            }
        }
    }

    /** Spawns a server car on the ground at (x, z) and returns it. */
    public static CarEntity car(String id, double x, double z) {
        // The car is created in the server level, and the client gets its own copy through the
        // host.
        CarEntity car = KurumaMod.CAR.get().create(StandInHost.serverLevel());
        car.setCarId(ResourceLocation.fromNamespaceAndPath("kurumamod", id));
        // y = 1.0 is the top face of the ground painted at y = 0.
        car.setPos(x, 1.0, z);
        StandInHost.spawn(car);
        return car;
    }

    /** The client copy of a server entity. */
    @SuppressWarnings("unchecked")
    public static <T> T client(T serverEntity) {
        // Looks the entity up by its id, which server and client share. Passing anything that is
        // not an entity throws ClassCastException.
        return (T) Minecraft.getInstance().level.getEntity(((net.minecraft.world.entity.Entity) serverEntity).getId());
    }

    /** Renders a screen and returns what it drew in order: each text, and "fill" for each filled area. */
    public static List<String> render(Screen screen) {
        List<String> drawn = new ArrayList<>();
        // Only these two calls are recorded. Every other draw goes to GuiGraphics's own code and
        // leaves no entry.
        screen.render(new GuiGraphics() {
            public void fill(int x1, int y1, int x2, int y2, int color) {
                drawn.add("fill");
            }

            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                drawn.add(text);
                return x;
            }
        }, 0, 0, 0);
        return drawn;
    }

    /** Holds the movement keys (strafe, forward) for {@code ticks} game ticks. */
    public static void drive(int ticks, float strafe, float forward) {
        // The inputs stay set after this method returns, so call drive(0, 0, 0) to let go of them.
        Minecraft.getInstance().player.xxa = strafe;
        Minecraft.getInstance().player.zza = forward;
        // ticks = 0 only sets the keys.
        for (int i = 0; i < ticks; i++) {
            StandInHost.tick();
        }
    }
}
