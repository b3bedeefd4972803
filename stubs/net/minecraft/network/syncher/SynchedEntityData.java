// Stand-in for Minecraft 1.21.1.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public final class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final Entity entity;
    private final Object[] values;

    private SynchedEntityData(Entity entity, Object[] values) {
        this.entity = entity;
        this.values = values;
    }

    /** Ids are numbered per defining class; the stand-in's entities define data at one level only. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id = ID_COUNTS.merge(owner, 1, Integer::sum) - 1;
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        return (T) values[key.id()];
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!Objects.equals(values[key.id()], value)) {
            values[key.id()] = value;
            entity.onSyncedDataUpdated(key);
        }
    }

    /** What the server sends to the client copy each tick: every value that differs. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyFrom(SynchedEntityData source, List<EntityDataAccessor<?>> keys) {
        for (EntityDataAccessor key : keys) {
            set(key, key.serializer().copy(source.get(key)));
        }
    }

    public static final class Builder {
        private final Entity entity;
        private final List<Object> values = new ArrayList<>();
        private final List<EntityDataAccessor<?>> keys = new ArrayList<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        /**
         * The game's builder throws on a duplicate id and on any id left undefined at build; this
         * one overwrites a duplicate, records its key twice and leaves unset slots null.
         */
        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            while (values.size() <= key.id()) {
                values.add(null);
            }
            values.set(key.id(), value);
            keys.add(key);
            return this;
        }

        public List<EntityDataAccessor<?>> keys() {
            return keys;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, values.toArray());
        }
    }
}
