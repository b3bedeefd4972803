// Stand-in for the host (FML, NeoForge and the integrated server/client loop): not a real class of theirs.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Boots the client the way FML does (mixins, mod construction, @EventBusSubscriber classes,
 * registration, configs, sounds, shaders), then runs one process's server and client: each tick the
 * server ticks, the client copies follow, and a frame fires the render stages.
 */
public final class StandInHost {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    /** The entity renderers the mods registered, by entity type. */
    public static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();
    private static Minecraft minecraft;
    private static ServerLevel serverLevel;
    private static ServerPlayer serverPlayer;
    private static boolean thirdPerson;

    private StandInHost() {
    }

    /** Once per process; the config files go to the folder in -Dfml.configDir (default run/config). */
    public static synchronized Minecraft boot() {
        if (minecraft != null) {
            return minecraft;
        }
        try {
            List<URL> tomls = Collections.list(StandInHost.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"));
            List<UnmodifiableConfig> mods = new ArrayList<>();
            for (URL url : tomls) {
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    UnmodifiableConfig toml = new TomlParser().parse(reader);
                    mods.add(toml);
                    List<UnmodifiableConfig> mixins = toml.getOrElse("mixins", List.of());
                    MixinWeaver.weave(mixins.stream().map(m -> m.<String>get("config")).toArray(String[]::new));
                }
            }
            minecraft = new Minecraft(WIDTH, HEIGHT);
            for (int i = 0; i < tomls.size(); i++) {
                List<UnmodifiableConfig> entries = mods.get(i).get("mods");
                load(entries.get(0).get("modId"), Paths.get(tomls.get(i).toURI()).getParent().getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        postToMods(new RegisterEvent());
        postToMods(new RegisterPayloadHandlersEvent());
        Path configDir = Paths.get(System.getProperty("fml.configDir", "run/config"));
        for (String modId : ModList.get().modIds()) {
            ModContainer container = ModList.get().getModContainerById(modId).orElseThrow();
            // Every config type, SERVER included, loads here from one folder; NeoForge loads
            // SERVER configs per world.
            for (ModConfig config : container.configs()) {
                try {
                    Files.createDirectories(configDir);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                config.getSpec().load(configDir.resolve(config.fileName()));
                // Every mod bus gets this; NeoForge sends config events only to the owning mod's
                // bus.
                postToMods(new ModConfigEvent.Loading(config));
            }
        }
        reloadSounds();
        postToMods(new EntityRenderersEvent.RegisterRenderers());
        postToMods(new RegisterKeyMappingsEvent());
        postToMods(new RegisterShadersEvent(minecraft.getResourceManager()));
        // The title screen's first tick, before any world.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        return minecraft;
    }

    /** Constructs the @Mod class and registers the mod's @EventBusSubscriber classes on their buses. */
    private static void load(String modId, Path root) throws IOException, ReflectiveOperationException {
        IEventBus modBus = BusBuilder.builder().build();
        MOD_BUSES.add(modBus);
        ModContainer container = new ModContainer(modId);
        ModList.get().add(container);
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString();
                // Mixin classes must never be loaded directly.
                if (name.endsWith(".class") && !name.contains("/mixin/") && !name.startsWith("META-INF")) {
                    classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                            StandInHost.class.getClassLoader()));
                }
            }
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            // This host runs as the client.
            if (mod != null && mod.value().equals(modId) && List.of(mod.dist()).contains(Dist.CLIENT)) {
                // Only IEventBus and ModContainer are supplied here; NeoForge also injects Dist
                // and the mod's container subtypes.
                Constructor<?> constructor = type.getConstructors()[0];
                Object[] args = new Object[constructor.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> param = constructor.getParameterTypes()[i];
                    args[i] = param == IEventBus.class ? modBus : container;
                }
                constructor.newInstance(args);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId) && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
    }

    public static void postToMods(Event event) {
        MOD_BUSES.forEach(bus -> bus.post(event));
    }

    /** Rebuilds the sound engine: playing sounds stop, then SoundEngineLoadEvent goes to the mods. */
    public static void reloadSounds() {
        minecraft.getSoundManager().reload(ModList.get().modIds(), minecraft.getResourceManager());
        postToMods(new SoundEngineLoadEvent());
    }

    /** Opens a mod's config screen as the mod list's Config button does. */
    public static void openConfigScreen(String modId) {
        ModList.get().getModContainerById(modId)
                .flatMap(container -> container.getCustomExtension(IConfigScreenFactory.class)
                        .map(factory -> factory.createScreen(container, null)))
                .ifPresent(minecraft::setScreen);
    }

    /** Joins a new, empty world (leaving the previous one). */
    public static void newWorld() {
        if (minecraft.level != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            // Leaving a world stops every sound, as the game does when it clears the level.
            minecraft.getSoundManager().playing().clear();
        }
        serverLevel = new ServerLevel();
        minecraft.level = new ClientLevel();
        serverPlayer = new ServerPlayer(serverLevel);
        minecraft.player = new LocalPlayer(minecraft.level);
        minecraft.player.setId(serverPlayer.getId());
        serverLevel.addFreshEntity(serverPlayer);
        minecraft.level.addFreshEntity(minecraft.player);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    public static ServerLevel serverLevel() {
        return serverLevel;
    }

    public static ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Block changes reach the client at once. */
    public static void setBlock(BlockPos pos, BlockState state) {
        serverLevel.setBlockAndUpdate(pos, state);
        minecraft.level.setBlockAndUpdate(pos, state);
    }

    public static void spawn(Entity entity) {
        serverLevel.addFreshEntity(entity);
        sync();
    }

    /** The local player uses (right-clicks) a server entity. */
    public static void use(Entity entity) {
        if (entity.isPickable()) {
            entity.interact(serverPlayer, InteractionHand.MAIN_HAND);
        }
        sync();
    }

    public static void setThirdPerson(boolean on) {
        thirdPerson = on;
    }

    /** One game tick: player input to the server, server tick, client copies, sounds, client tick event. */
    public static void tick() {
        serverPlayer.xxa = minecraft.player.xxa;
        serverPlayer.zza = minecraft.player.zza;
        serverLevel.tick();
        sync();
        minecraft.getSoundManager().tick();
        // Only Post is fired; NeoForge also fires ClientTickEvent.Pre before the tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * What the network carries. A new client copy is made as the game makes it: a fresh entity of the type
     * at the server's position joins the client level, then the synced data follows. A copy that the local
     * player drives sends its position to the server; every other copy takes the server's.
     */
    private static void sync() {
        ClientLevel client = minecraft.level;
        for (Entity copy : new ArrayList<>(client.entities())) {
            Entity source = serverLevel.getEntity(copy.getId());
            if (source == null || source.isRemoved()) {
                copy.discard();
                client.removeEntity(copy);
            }
        }
        for (Entity source : serverLevel.entities()) {
            Entity copy = client.getEntity(source.getId());
            if (copy == null) {
                copy = source.getType().create(client);
                copy.setId(source.getId());
                copy.setPos(source.getX(), source.getY(), source.getZ());
                copy.setYRot(source.getYRot());
                copy.setOldPosAndRot();
                client.addFreshEntity(copy);
            }
            if (copy.isControlledByLocalInstance()) {
                source.setPos(copy.getX(), copy.getY(), copy.getZ());
                source.setYRot(copy.getYRot());
            } else {
                copy.setOldPosAndRot();
                copy.setPos(source.getX(), source.getY(), source.getZ());
                copy.setYRot(source.getYRot());
            }
            copy.getEntityData().copyFrom(source.getEntityData(), source.dataKeys());
        }
        for (Entity source : serverLevel.entities()) {
            Entity copy = client.getEntity(source.getId());
            new ArrayList<>(copy.getPassengers()).forEach(Entity::stopRiding);
            source.getPassengers().forEach(p -> client.getEntity(p.getId()).startRiding(copy));
        }
    }

    /** As the level renderer does: each entity where it stands between two ticks, relative to the camera. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderEntities(Vec3 eye, float partialTick) {
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        // No frustum or distance culling, unlike the level renderer.
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            EntityRenderer renderer = RENDERERS.get(entity.getType());
            if (renderer != null) {
                PoseStack pose = new PoseStack();
                pose.translate(Mth.lerp(partialTick, entity.xo, entity.getX()) - eye.x,
                        Mth.lerp(partialTick, entity.yo, entity.getY()) - eye.y, Mth.lerp(partialTick, entity.zo, entity.getZ()) - eye.z);
                // Full block and sky light.
                renderer.render(entity, entity.getYRot(), partialTick, pose, buffers, 0xF000F0);
            }
        }
        buffers.endBatch();
    }

    /** One frame: the camera is set up for the local player, then each render stage is posted. */
    public static void renderFrame(float partialTick) {
        Camera camera = minecraft.gameRenderer.getMainCamera();
        camera.setup(minecraft.level, minecraft.player, thirdPerson, false, partialTick);
        Matrix4f modelView = new Matrix4f().rotateY((camera.getYRot() + 180.0F) * (float) Math.PI / 180.0F);
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), (float) WIDTH / HEIGHT, 0.05F, 512.0F);
        minecraft.getMainRenderTarget().bindWrite(true);
        GL11.glClearColor(0.5F, 0.7F, 1.0F, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        RenderSystem.getModelViewStack().set(modelView);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
        // Only entities with a registered renderer are drawn; no terrain, sky or particles.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                renderEntities(camera.getPosition(), partialTick);
            }
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Matrix4f(modelView),
                    new Matrix4f(projection), runsNormally -> partialTick, camera));
        }
    }
}
