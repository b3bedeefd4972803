/*
 * Boots a Minecraft client through StandInHost and prints whether the mod's particle types, car
 * entity type and server-bound payloads were registered. It then lays a flat test road, spawns a
 * car, fits a preset with a turbo and a blow-off valve, and drives the car through three phases.
 * Each phase holds one steering and throttle input on the local player and ticks and renders frame
 * by frame. It then prints one line of car state and draw counts taken from the last frame's
 * recorded draws. The steps run in one fixed order: boot, registry checks, newWorld, painting,
 * spawning, fitting, then driving.
 */
package com.bravelix.kurumamod.example;

import com.bravelix.kurumamod.KurumaMod;
import com.bravelix.kurumamod.client.PresetParts;
import com.bravelix.kurumamod.entity.CarEntity;
import com.bravelix.kurumamod.part.PartFitment;
import com.bravelix.kurumamod.part.PartSlot;
import com.bravelix.kurumamod.physics.Wheel;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.BufferUploader;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Plays the host's part for a few seconds of driving, then prints what the mod did.
 * Start: {@code xvfb-run -a mvn -q compile exec:exec}.
 */
public final class DriveExample {
    private DriveExample() {
    }

    public static void main(String[] args) {
        // The returned client is kept for its sound manager and level; drive reads the client
        // again through Minecraft.getInstance().
        Minecraft minecraft = StandInHost.boot();
        // Each id is built from the kurumamod namespace and the path, then looked up in the
        // particle type registry.
        for (String id : new String[]{"dust", "tire_smoke"}) {
            System.out.println("particle type kurumamod:" + id + " registered: "
                    + BuiltInRegistries.PARTICLE_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath("kurumamod", id)));
        }
        System.out.println("entity type kurumamod:car registered: " + BuiltInRegistries.ENTITY_TYPE.containsKey(KurumaMod.CAR.getId()));
        // Prints the keys of PayloadRegistrar.TO_SERVER, where the payload type that KurumaMod
        // registers with playToServer is expected to appear.
        System.out.println("payloads to the server: " + PayloadRegistrar.TO_SERVER.keySet());

        StandInHost.newWorld();
        // A stone road along +Z with a patch of ice and one of gravel.
        paint(Blocks.STONE, -20, -8, 20, 160);
        // Ice at z 60..75 is painted after the stone, so it replaces that stretch of road; the
        // order of the paint calls decides each block's surface.
        paint(Blocks.ICE, -20, 60, 20, 75);
        // Gravel replaces the stone at z 100..115 in the same way.
        paint(Blocks.GRAVEL, -20, 100, 20, 115);
        CarEntity car = KurumaMod.CAR.get().create(StandInHost.serverLevel());
        // One block above the road layer, which paint sets at y 0.
        car.setPos(0.0, 1.0, 0.0);
        StandInHost.spawn(car);
        StandInHost.use(car);
        StandInHost.tick();
        // Reports how many sounds the client's sound manager is playing once the car has joined
        // the world and one tick has passed.
        System.out.println("sounds playing after the car joined: " + minecraft.getSoundManager().playing().size());
        // The driver picks a preset with a turbo and a blow-off valve; the mod sends one request per slot.
        int skipped = PresetParts.apply(PartFitment.EMPTY
                .with(PartSlot.TURBO, new PartFitment.Setting(ResourceLocation.fromNamespaceAndPath("kurumamod", "small_turbo")))
                .with(PartSlot.BLOWOFF, new PartFitment.Setting(ResourceLocation.fromNamespaceAndPath("kurumamod", "blowoff_valve"))));
        // One tick runs between apply and the print, so the requests that apply sent are processed
        // before current() is read; skipped is the count that apply returned.
        StandInHost.tick();
        System.out.println("preset fitted (" + skipped + " skipped): " + PresetParts.current());

        // drive reads the client level's copy of the car, found by the same entity id, rather than
        // the server object created above.
        CarEntity seen = (CarEntity) minecraft.level.getEntity(car.getId());
        // Eighty ticks of full throttle straight ahead, then twenty with full strafe and throttle,
        // then twenty with the forward input reversed; each phase starts from the state the one
        // before it left.
        drive(seen, 80, 0.0F, 1.0F, "throttle");
        drive(seen, 20, 1.0F, 1.0F, "hard turn");
        drive(seen, 20, 0.0F, -1.0F, "brake");
    }

    /**
     * Sets every block in the inclusive rectangle x0..x1 by z0..z1 at y 0 to the block's default
     * state; for example, -20..20 by -8..160 covers 41 × 169 = 6929 blocks.
     */
    private static void paint(Block block, int x0, int z0, int x1, int z1) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                StandInHost.setBlock(new BlockPos(x, 0, z), block.defaultBlockState());
            }
        }
    }

    /**
     * Holds strafe and forward on the local player for the given number of ticks, rendering one
     * frame at partial tick 0.5 after each tick, then prints the values from the final frame only.
     */
    private static void drive(CarEntity car, int ticks, float strafe, float forward, String what) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player.xxa = strafe;
        minecraft.player.zza = forward;
        int skidQuads = 0;
        for (int i = 0; i < ticks; i++) {
            StandInHost.tick();
            // Cleared before each frame, so the counts taken afterwards describe that frame alone.
            BufferUploader.DRAWS.clear();
            // skidQuads is overwritten after every frame. It counts the vertices whose index-3
            // value is under 0.1 in draws with no shader and divides by four corners per quad.
            StandInHost.renderFrame(0.5F);
            // Skid marks are grey; the lamps' glow goes into the same buffer.
            skidQuads = (int) BufferUploader.DRAWS.stream().filter(d -> d.shader() == null)
                    .flatMap(d -> d.mesh().vertices().stream()).filter(v -> v[3] < 0.1F).count() / 4;
        }
        // Takes the LampCount uniform from the first draw whose shader has one; with no such draw,
        // lamps prints as 0.
        Uniform lamps = BufferUploader.DRAWS.stream().filter(d -> d.shader() != null && d.shader().getUniform("LampCount") != null)
                .map(d -> d.shader().getUniform("LampCount")).findFirst().orElse(null);
        // Counts the last frame's draws whose shader is named kurumamod:car_mesh.
        long carMeshes = BufferUploader.DRAWS.stream().filter(d -> d.shader() != null && d.shader().getName().equals("kurumamod:car_mesh")).count();
        // Speed, gear and boost come from the car's render getters, and the surface printed is the
        // rear-left wheel's.
        System.out.printf("%-9s speed %5.1f m/s  gear %d  boost %.2f  surface %s  skid-mark quads %d  lamps %d  sounds %d  car mesh draws %d%n",
                what, car.getRenderSpeed(), car.getRenderGear(), car.getRenderBoost(), car.getRenderSurface(Wheel.REAR_LEFT),
                skidQuads, lamps == null ? 0 : lamps.getIntBuffer().get(0), minecraft.getSoundManager().playing().size(), carMeshes);
    }
}
