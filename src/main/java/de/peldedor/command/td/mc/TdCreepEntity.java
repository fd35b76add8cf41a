/*
 * A display-only enemy. The server writes the creep id, HP and status flags into synched entity
 * data, and the client reads them. Each client tick moves the entity a share of the way toward the
 * last server position, then derives walk, hurt and death animation values from its own movement
 * and HP changes. Size comes from the entity type registered under the creep definition's visual,
 * scaled by the definition. No state is written to or read from NBT.
 */
package de.peldedor.command.td.mc;

import de.peldedor.command.td.TdData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Ein Feind im Feld | An enemy on the field.
 *
 * The server sets type, HP and flags as synched entity data; the client glides
 * towards the positions the server sends and animates from the resulting movement.
 */
public class TdCreepEntity extends Entity {
    /**
     * Three synched values: the creep id string, HP as a float and a byte of status bits.
     */
    private static final EntityDataAccessor<String> CREEP =
            SynchedEntityData.m_135353_(TdCreepEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> HP =
            SynchedEntityData.m_135353_(TdCreepEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Byte> FLAGS =
            SynchedEntityData.m_135353_(TdCreepEntity.class, EntityDataSerializers.f_135027_);

    /**
     * Status bits for FLAGS. All seven fit below the byte's sign bit, so the (byte) cast in
     * setFlags keeps them.
     */
    public static final int F_SLOW = 1;
    public static final int F_POISON = 2;
    public static final int F_DOWN = 4;
    public static final int F_DYING = 8;
    public static final int F_BOSS = 16;
    public static final int F_AIR = 32;
    public static final int F_IMMUNE = 64;

    public int creepId;
    public int dying;
    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private double lerpYRot;

    // Animation, nur von der Bewegung getrieben – ein pausiertes Spiel //
    // lässt die Beine in Ruhe | Animation, driven by the movement only –
    // a paused game leaves the legs still
    public float walkSpeed;
    public float walkPos;
    public float walkPosO;
    public float walkSpeedO;
    public int hurtTime;
    public int deathTime;
    public float lastHp = 1f;

    public TdCreepEntity(EntityType<? extends TdCreepEntity> t, Level level) {
        super(t, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20331_(true);
    }

    @Override protected void m_8097_() {
        f_19804_.m_135372_(CREEP, "grunt");
        f_19804_.m_135372_(HP, 1f);
        f_19804_.m_135372_(FLAGS, (byte) 0);
    }

    public String creep() { return f_19804_.m_135370_(CREEP); }
    /**
     * Setting the id also calls m_6210_, since the size in m_6972_ depends on which definition the
     * id selects.
     */
    public void setCreep(String id) { f_19804_.m_135381_(CREEP, id); m_6210_(); }
    public float hp() { return f_19804_.m_135370_(HP); }
    /**
     * Skips writes for changes of 0.004 or less to avoid syncing tiny updates, but always writes
     * values at or below 0. Example: 0.500 to 0.503 is skipped; 0.500 to 0.490 is written.
     */
    public void setHp(float f) { if (Math.abs(f - hp()) > 0.004f || f <= 0) f_19804_.m_135381_(HP, f); }
    public int flags() { return f_19804_.m_135370_(FLAGS); }
    public void setFlags(int f) { if (f != flags()) f_19804_.m_135381_(FLAGS, (byte) f); }
    public boolean has(int f) { return (flags() & f) != 0; }

    /**
     * An id missing from the builtin table falls back to the table's first creep definition, so
     * rendering and sizing still get a definition.
     */
    public TdData.CreepDef def() {
        TdData.CreepDef d = TdData.builtin().creeps.get(creep());
        return d != null ? d : TdData.builtin().creeps.values().iterator().next();
    }

    /**
     * Clients receive id changes here, so their size is recomputed as on the server.
     */
    @Override public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (CREEP.equals(key)) m_6210_();
    }

    /**
     * Uses the registered size of the type named by d.visual, or 0.6 by 1.8 if no type is
     * registered. The result is scaled by d.scale; scale 2 on the fallback gives 1.2 by 3.6.
     */
    @Override public EntityDimensions m_6972_(Pose pose) {
        TdData.CreepDef d = def();
        EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(d.visual));
        EntityDimensions base = t != null ? t.m_20680_() : EntityDimensions.m_20395_(0.6f, 1.8f);
        return base.m_20388_((float) d.scale);
    }

    @Override public void m_8119_() {
        // Saves last tick's position and yaw before any move, so the movement delta below compares
        // against them.
        f_19854_ = m_20185_(); f_19855_ = m_20186_(); f_19856_ = m_20189_();
        f_19859_ = m_146908_();
        if (m_9236_().f_46443_) {
            // Each tick covers 1/lerpSteps of the remaining gap, which gives even steps. Example:
            // a 6-block gap with 3 steps moves 2 blocks, then 2 of the remaining 4 with 2 steps.
            if (lerpSteps > 0) {
                double x = m_20185_() + (lerpX - m_20185_()) / lerpSteps;
                double y = m_20186_() + (lerpY - m_20186_()) / lerpSteps;
                double z = m_20189_() + (lerpZ - m_20189_()) / lerpSteps;
                float yaw = (float) (m_146908_() + Mth.m_14175_(lerpYRot - m_146908_()) / lerpSteps);
                lerpSteps--;
                m_6034_(x, y, z);
                m_146922_(yaw);
            }
            walkPosO = walkPos;
            walkSpeedO = walkSpeed;
            double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
            // Target speed is the horizontal distance moved this tick times 4, capped at 1, so
            // 0.25 blocks per tick counts as full speed. walkSpeed closes 40% of the gap each
            // tick. A paused game moves nothing, so the legs ease to rest.
            float wish = (float) Math.min(1.0, Math.sqrt(dx * dx + dz * dz) * 4.0);
            walkSpeed += (wish - walkSpeed) * 0.4f;
            walkPos += walkSpeed;
            float h = hp();
            // Any HP drop of more than 0.001 restarts a 10-tick hurt countdown.
            if (h < lastHp - 0.001f) hurtTime = 10;
            lastHp = h;
            if (hurtTime > 0) hurtTime--;
            // deathTime climbs by 1 up to 20 while DYING or DOWN is set, and falls twice as fast
            // once both clear.
            if (has(F_DYING) || has(F_DOWN)) deathTime = Math.min(20, deathTime + 1);
            else deathTime = Math.max(0, deathTime - 2);
        }
        f_19797_++;
    }

    /** Zielglättung: Lage und Drehung gleiten der letzten Server-Position hinterher |
     *  Target smoothing: position and rotation slide towards the last server position. */
    @Override public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // The target and step count are only stored here; the client tick does the moving. Steps
        // are clamped to at least 1, so a 0 still reaches the target on the next tick. The
        // teleport argument is ignored.
        this.lerpX = x; this.lerpY = y; this.lerpZ = z; this.lerpYRot = yRot;
        this.lerpSteps = Math.max(1, steps);
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6097_() { return false; }
    /**
     * Accepts values of d below 160 × 160 = 25600.
     */
    @Override public boolean m_6783_(double d) { return d < 160.0 * 160.0; }
    /**
     * Both NBT hooks are empty, so nothing about the creep is persisted.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    /**
     * A plain add-entity packet; creep id, HP and flags reach the client as synched data instead.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
