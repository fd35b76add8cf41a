// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.SynchedEntityData: per-entity values keyed by accessor id.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;
        DataItem(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.value = value; }
    }

    private final Entity entity;
    private final Map<Integer, DataItem<?>> items = new LinkedHashMap<>();
    private boolean isDirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId: ids count on from the nearest superclass that defined any. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ENTITY_ID_POOL.containsKey(clazz)) {
            id = ENTITY_ID_POOL.get(clazz) + 1;
        } else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
                if (ENTITY_ID_POOL.containsKey(c)) { id = ENTITY_ID_POOL.get(c) + 1; break; }
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ENTITY_ID_POOL.put(clazz, id);
        return serializer.m_135021_(id);
    }

    /**
     * Unlike vanilla's define, ids above 254 are not rejected here.
     */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {  // define
        int id = key.m_135015_();
        if (items.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        items.put(id, new DataItem<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<?> i = items.get(key.m_135015_());
        if (i == null) throw new IllegalArgumentException("Unknown data id " + key.m_135015_() + " for " + entity);
        return (DataItem<T>) i;
    }

    public <T> T m_135370_(EntityDataAccessor<T> key) { return item(key).value; }                        // get
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { m_276349_(key, value, false); }      // set
    /**
     * The dirty flags are set before the entity's update hook runs, and the hook is skipped for a
     * null entity. Vanilla calls the hook first and has no null check.
     */
    public <T> void m_276349_(EntityDataAccessor<T> key, T value, boolean force) {                      // set(key, value, force)
        DataItem<T> i = item(key);
        if (force || !Objects.equals(value, i.value)) {
            i.value = value;
            i.dirty = true;
            isDirty = true;
            if (entity != null) entity.m_7350_(key);
        }
    }

}
