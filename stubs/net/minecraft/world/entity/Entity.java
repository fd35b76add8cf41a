// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity (written from the mod's calls).
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Level, position, rotation, motion, UUID/id, tags, NBT save/load, synched data, removal.
 * The level calls {@link #levelTick()} once per tick.
 */
public abstract class Entity {
    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
    }

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID f_19820_ = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    public double f_19854_, f_19855_, f_19856_;   // xo, yo, zo
    public float f_19859_, f_19860_;              // yRotO, xRotO
    public double f_19790_, f_19791_, f_19792_;   // xOld, yOld, zOld
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    protected EntityDimensions dimensions;
    protected float eyeHeight;
    public boolean f_19794_;        // noPhysics
    public int f_19797_;            // tickCount
    public float f_19789_;          // fallDistance
    public boolean f_19861_;        // onGround (plain field here)
    protected final SynchedEntityData f_19804_;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private RemovalReason removalReason;
    /**
     * noGravity is a plain field here, and so is the pose. Minecraft keeps both in synched entity
     * data, so changing them here never reaches onSyncedDataUpdated.
     */
    private boolean noGravity, invulnerable, glowing, shiftKeyDown;
    private int remainingFireTicks;
    private Pose pose = Pose.STANDING;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
        this.eyeHeight = dimensions.f_20378_ * 0.85f;
    }

    // ---- ticking ----

    /** Called by the level once per tick (stub glue): old position, tickCount++, tick(). */
    public void levelTick() {
        f_19790_ = x; f_19791_ = y; f_19792_ = z;
        f_19854_ = x; f_19855_ = y; f_19856_ = z; f_19859_ = yRot; f_19860_ = xRot;
        f_19797_++;
        m_8119_();
    }

    public void m_8119_() { m_6075_(); }               // tick
    public void m_6075_() {                             // baseTick
        // Only counts down fire ticks and checks the void. Minecraft's baseTick also handles
        // water, lava, portals, fire damage and freezing.
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (y < m_9236_().m_141937_() - 64) m_6088_();
    }
    protected void m_6088_() { m_146870_(); }          // onBelowWorld

    // ---- synched data / NBT hooks ----
    protected abstract void m_8097_();                 // defineSynchedData
    protected abstract void m_7378_(CompoundTag tag);  // readAdditionalSaveData
    protected abstract void m_7380_(CompoundTag tag);  // addAdditionalSaveData
    public void m_7350_(EntityDataAccessor<?> key) {}  // onSyncedDataUpdated

    public CompoundTag m_20240_(CompoundTag t) {        // saveWithoutId
        // Writes position, motion and rotation as separate X/Y/Z, MX/MY/MZ and Yaw/Pitch keys,
        // where Minecraft uses Pos, Motion and Rotation lists. It also leaves out keys such as
        // Fire, Air, OnGround and CustomName.
        t.m_128347_("X", x); t.m_128347_("Y", y); t.m_128347_("Z", z);
        t.m_128347_("MX", deltaMovement.f_82479_); t.m_128347_("MY", deltaMovement.f_82480_); t.m_128347_("MZ", deltaMovement.f_82481_);
        t.m_128350_("Yaw", yRot); t.m_128350_("Pitch", xRot);
        t.m_128350_("FallDistance", f_19789_);
        t.m_128362_("UUID", f_19820_);
        if (noGravity) t.m_128379_("NoGravity", true);
        if (invulnerable) t.m_128379_("Invulnerable", true);
        if (glowing) t.m_128379_("Glowing", true);
        // Stores the tags as one string joined by newlines, where Minecraft writes a list of
        // strings.
        if (!tags.isEmpty()) t.m_128359_("Tags", String.join("\n", tags));
        if (persistentData != null) t.m_128365_("ForgeData", persistentData);
        m_7380_(t);
        return t;
    }

    public void m_20258_(CompoundTag t) {               // load
        m_6034_(t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z"));
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        deltaMovement = new Vec3(t.m_128459_("MX"), t.m_128459_("MY"), t.m_128459_("MZ"));
        m_146922_(t.m_128457_("Yaw")); m_146926_(t.m_128457_("Pitch"));
        f_19789_ = t.m_128457_("FallDistance");
        if (t.m_128403_("UUID")) f_19820_ = t.m_128342_("UUID");
        noGravity = t.m_128471_("NoGravity");
        invulnerable = t.m_128471_("Invulnerable");
        glowing = t.m_128471_("Glowing");
        tags.clear();
        String tg = t.m_128461_("Tags");
        if (!tg.isEmpty()) tags.addAll(java.util.Arrays.asList(tg.split("\n")));
        if (t.m_128441_("ForgeData")) persistentData = t.m_128469_("ForgeData");
        m_7378_(t);
    }

    /** Forge's IForgeEntity#getPersistentData. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- identity ----
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public void m_20084_(UUID u) { f_19820_ = u; }
    public String m_20149_() { return f_19820_.toString(); }
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public Level m_9236_() { return level; }                  // level()
    public void m_284127_(Level l) { level = l; }             // setLevel
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    /**
     * Hands out the level's random source, while in Minecraft each entity owns its own random.
     */
    public RandomSource m_217043_() { return level.f_46441_; }
    /**
     * Always the one shared stub instance; Minecraft returns the level's own damageSources().
     */
    public DamageSources m_269291_() { return DamageSources.INSTANCE; }

    // ---- position / rotation ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20227_(double f) { return y + m_20206_() * f; }
    public double m_20188_() { return y + eyeHeight; }                   // getEyeY
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /** Turns the eyes toward a point (launcher's "lookat"). */
    public void lookAtStub(double tx, double ty, double tz) {
        double dx = tx - x, dy = ty - (y + eyeHeight), dz = tz - z;
        m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90));
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        m_5616_(yRot);
    }
    public BlockPos m_20183_() { return new BlockPos(m_146903_(), m_146904_(), m_146907_()); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float f) { if (Float.isFinite(f)) yRot = f; }
    /**
     * Clamps pitch to the range -90 to 90 on every call. Minecraft's setXRot stores any finite
     * value, and callers such as absMoveTo do the clamping.
     */
    public void m_146926_(float f) { if (Float.isFinite(f)) xRot = Math.max(-90f, Math.min(90f, f)); }
    public void m_5616_(float f) {}                                        // setYHeadRot
    public Vec2 m_20155_() { return new Vec2(xRot, yRot); }              // getRotationVector

    public void m_6034_(double x, double y, double z) {                    // setPos
        this.x = x; this.y = y; this.z = z;
        this.bb = dimensions.m_20393_(x, y, z);
    }
    public void m_7678_(double x, double y, double z, float yaw, float pitch) { // moveTo
        // Leaves xOld/yOld/zOld unchanged, while Minecraft's moveTo resets them along with
        // xo/yo/zo.
        m_6034_(x, y, z); f_19854_ = x; f_19855_ = y; f_19856_ = z;
        m_146922_(yaw); m_146926_(pitch); f_19859_ = yaw; f_19860_ = pitch;
    }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); } // teleportTo
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) { // lerpTo
        m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot);
    }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public boolean m_20096_() { return f_19861_; }
    public void m_6853_(boolean g) { f_19861_ = g; }

    public AABB m_20191_() { return bb; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public float m_20192_() { return eyeHeight; }
    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight, z); }          // getEyePosition
    public Vec3 m_20154_() { return m_20252_(1f); }                             // getLookAngle
    /**
     * Ignores partial and uses the current rotation. Minecraft blends from the previous rotation
     * when partial is below 1.
     */
    public Vec3 m_20252_(float partial) {                                        // getViewVector
        double p = Math.toRadians(xRot), yw = Math.toRadians(-yRot);
        double c = Math.cos(p);
        return new Vec3(Math.sin(yw) * c, -Math.sin(p), Math.cos(yw) * c);
    }
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }      // getDimensions
    public void m_6210_() {                                                      // refreshDimensions
        dimensions = m_6972_(pose);
        eyeHeight = dimensions.f_20378_ * 0.85f;
        bb = dimensions.m_20393_(x, y, z);
    }
    public void m_20124_(Pose p) { pose = p; m_6210_(); }

    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20275_(double x, double y, double z) {
        double a = this.x - x, b = this.y - y, c = this.z - z;
        return a * a + b * b + c * c;
    }

    // ---- state ----
    public boolean m_6084_() { return !m_213877_(); }                  // isAlive
    public boolean m_213877_() { return removalReason != null; }        // isRemoved
    /**
     * Only records the first reason. Minecraft's remove also dismounts the entity and its
     * passengers and notifies the level callback.
     */
    public void m_142687_(RemovalReason r) { if (removalReason == null) removalReason = r; } // remove
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }   // discard
    public void unsetRemovedStub() { removalReason = null; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean b) { noGravity = b; }
    public void m_20331_(boolean b) { invulnerable = b; }
    public void m_146915_(boolean b) { glowing = b; }                  // setGlowingTag
    public boolean m_6144_() { return shiftKeyDown; }                   // isShiftKeyDown
    public void m_20260_(boolean b) { shiftKeyDown = b; }
    public void m_20095_() { remainingFireTicks = 0; }                 // clearFire
    public boolean m_5833_() { return false; }                          // isSpectator
    public boolean m_6087_() { return false; }                          // isPickable
    public boolean m_6094_() { return false; }                          // isPushable
    public boolean m_5829_() { return false; }                          // canBeCollidedWith
    public boolean m_6097_() { return true; }                           // isAttackable
    /**
     * A fixed limit; Minecraft scales it by the bounding box size and the view scale.
     */
    public boolean m_6783_(double d) { return d < 64 * 64 * 4; }        // shouldRenderAtSqrDistance
    public void m_8127_() {}                                             // stopRiding

    // ---- damage ----
    public boolean m_6673_(DamageSource s) { return m_213877_() || invulnerable && !s.bypassesInvulnerability(); } // isInvulnerableTo
    public boolean m_6469_(DamageSource s, float amount) { return false; }  // hurt

    // ---- names / teams ----
    protected Component m_5677_() { return type.m_20676_(); }           // getTypeName
    public Component m_7755_() { return m_5677_(); }                      // getName
    public Component m_5446_() {                                          // getDisplayName
        PlayerTeam t = m_5647_() instanceof PlayerTeam p ? p : null;
        Component n = m_7755_();
        return t == null ? n : PlayerTeam.m_83348_(t, n);
    }
    public String m_6302_() { return m_20149_(); }                       // getScoreboardName
    public net.minecraft.world.scores.Team m_5647_() {                    // getTeam
        Scoreboard sb = scoreboardStub();
        return sb == null ? null : sb.m_83500_(m_6302_());
    }
    protected Scoreboard scoreboardStub() {
        MinecraftServer s = m_20194_();
        return s == null ? null : s.m_129896_();
    }
    public boolean m_7307_(Entity other) {                               // isAlliedTo(Entity)
        net.minecraft.world.scores.Team a = m_5647_();
        return a != null && a.m_83536_(other.m_5647_());
    }

    // ---- commands / messages ----
    public int stubPermissionLevel() { return 0; }
    public boolean m_20310_(int level) { return stubPermissionLevel() >= level; }  // hasPermissions
    public CommandSourceStack m_20203_() {                                            // createCommandSourceStack
        ServerLevel sl = level instanceof ServerLevel s ? s : null;
        return new CommandSourceStack(this instanceof net.minecraft.commands.CommandSource cs ? cs : net.minecraft.commands.CommandSource.f_80164_, m_20182_(), m_20155_(), sl,
                stubPermissionLevel(), m_7755_().getString(), m_5446_(), m_20194_(), this);
    }
    public void m_213846_(Component c) {}                                 // sendSystemMessage

    // ---- sound / misc ----
    public void m_5496_(SoundEvent s, float vol, float pitch) {}          // playSound

    public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); } // getAddEntityPacket

    /**
     * Leaves out the level and the removed state that Minecraft's toString includes.
     */
    @Override public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
