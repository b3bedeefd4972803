// Stand-in for Minecraft 1.21.1.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/** The mod's CameraMixin is woven into this class at load; keep setup/setPosition as in the game. */
public class Camera {
    private static final double EYE_HEIGHT = 1.62;
    private static final double THIRD_PERSON_DISTANCE = 4.0;
    private boolean initialized;
    private boolean detached;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float yRot;

    /**
     * Unlike the game, mirrored is ignored here and the eye height is fixed rather than the
     * entity's own.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.initialized = true;
        this.entity = entity;
        this.detached = detached;
        this.yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        setPosition(new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + EYE_HEIGHT,
                Mth.lerp(partialTick, entity.zo, entity.getZ())));
        if (detached) {
            // Third person: straight back along the view, as the game does without walls in the way.
            double yaw = yRot * Mth.DEG_TO_RAD;
            setPosition(position.add(Math.sin(yaw) * THIRD_PERSON_DISTANCE, 0.0, -Math.cos(yaw) * THIRD_PERSON_DISTANCE));
        }
    }

    protected void setPosition(Vec3 pos) {
        this.position = pos;
    }

    public Vec3 getPosition() {
        return position;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isDetached() {
        return detached;
    }

    public Entity getEntity() {
        return entity;
    }

    public float getYRot() {
        return yRot;
    }
}
