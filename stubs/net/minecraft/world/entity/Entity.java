// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private static int nextId;
    private int id = ++nextId;
    private final EntityType<?> type;
    private final Level level;
    protected final SynchedEntityData entityData;
    /** Keys in definition order, for the stand-in's server-to-client sync. */
    private final List<EntityDataAccessor<?>> dataKeys;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private boolean removed;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.dataKeys = builder.keys();
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // The game writes Pos and Rotation lists rather than these keys.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putFloat("Yaw", yRot);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        setYRot(tag.getFloat("Yaw"));
        readAdditionalSaveData(tag);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public List<EntityDataAccessor<?>> dataKeys() {
        return dataKeys;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The level calls this before each tick, so xo/yo/zo/yRotO hold last tick's pose. */
    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
    }

    public void tick() {
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        // The game also takes a discarded entity off its own vehicle; only passengers are ejected
        // here.
        removed = true;
        passengers.forEach(p -> p.vehicle = null);
        passengers.clear();
    }

    public boolean shouldRender(double x, double y, double z) {
        // The game scales this range by box size and view distance; here it is a fixed 256 blocks.
        return position.distanceToSqr(new Vec3(x, y, z)) < 256.0 * 256.0;
    }

    /** Only a pickable entity can be aimed at, so only it is ever used. */
    public boolean isPickable() {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A vehicle the local player drives is moved by this client; anything else by the server. */
    public boolean isControlledByLocalInstance() {
        return getControllingPassenger() instanceof Player player ? player.isLocalPlayer() : !level.isClientSide;
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public boolean startRiding(Entity entity) {
        // The game first dismounts an entity that already rides; here it is refused.
        if (vehicle != null || entity == this) {
            return false;
        }
        vehicle = entity;
        entity.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** Puts a passenger on its seat; the level calls it after the vehicle's tick. */
    public void positionRider(Entity passenger) {
        // The game adds the vehicle's seat offset; here the rider takes its exact position.
        passenger.setPos(getX(), getY(), getZ());
    }
}
