// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType (written from the mod's calls).
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.Level;

/** A factory with dimensions; vanilla types used by the mod register as "minecraft:<name>". */
public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> { T m_20721_(EntityType<T> type, Level level); }

    private static Registry<EntityType<?>> registry() {
        return BuiltInRegistries.registry(new ResourceLocation("minecraft", "entity_type"));
    }
    private static <T extends Entity> EntityType<T> register(String name, Builder<T> b) {
        EntityType<T> t = b.m_20712_(name);
        Registry.m_122965_(registry(), new ResourceLocation("minecraft", name), t);
        return t;
    }

    /**
     * Every monster type here is built with the plain Monster constructor. Minecraft uses each
     * mob's own class, such as Zombie or Creeper, so type-specific behaviour is absent.
     */
    public static final EntityType<Monster> f_20501_ = register("zombie", Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(0.6f, 1.95f));
    public static final EntityType<Monster> f_20524_ = register("skeleton", Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(0.6f, 1.99f));
    public static final EntityType<Monster> f_20479_ = register("spider", Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(1.4f, 0.9f));
    public static final EntityType<Monster> f_20509_ = register("phantom", Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(0.9f, 0.5f));
    public static final EntityType<Monster> f_20518_ = register("ravager", Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(1.95f, 2.2f));
    public static final EntityType<Monster> f_20491_ = register("vex", Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(0.4f, 0.8f));
    public static final EntityType<Monster> f_20493_ = register("vindicator", Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(0.6f, 1.95f));
    public static final EntityType<Monster> f_20558_ = register("creeper", Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(0.6f, 1.7f));
    public static final EntityType<Monster> f_20460_ = register("iron_golem", Builder.<Monster>m_20704_(Monster::new, MobCategory.MISC).m_20699_(1.4f, 2.7f));
    public static final EntityType<Slime> f_20526_ = register("slime", Builder.<Slime>m_20704_(Slime::new, MobCategory.MONSTER).m_20699_(2.04f, 2.04f));
    public static final EntityType<Arrow> f_20548_ = register("arrow", Builder.<Arrow>m_20704_(Arrow::new, MobCategory.MISC).m_20699_(0.5f, 0.5f));
    public static final EntityType<FireworkRocketEntity> f_20451_ = register("firework_rocket", Builder.<FireworkRocketEntity>m_20704_(FireworkRocketEntity::new, MobCategory.MISC).m_20699_(0.25f, 0.25f));
    public static final EntityType<FallingBlockEntity> f_20450_ = register("falling_block", Builder.<FallingBlockEntity>m_20704_(FallingBlockEntity::new, MobCategory.MISC).m_20699_(0.98f, 0.98f));
    public static final EntityType<ItemEntity> f_20461_ = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25f, 0.25f));
    /**
     * Minecraft's player type is also marked noSummon, with a client tracking range of 32 and an
     * update interval of 2. Here it keeps the builder defaults for all three.
     */
    public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6f, 1.8f).m_20698_());

    static {
        // Gives the nine monster types one shared movement speed and attack damage. Minecraft sets
        // these per type; a zombie, for example, moves at 0.23 and a spider at 0.3.
        for (EntityType<?> t : java.util.List.of(f_20501_, f_20524_, f_20479_, f_20509_, f_20518_, f_20491_, f_20493_, f_20558_, f_20526_))
            net.minecraft.world.entity.ai.attributes.DefaultAttributes.put(t, Mob.m_21552_()
                    .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.25)
                    .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, 3).m_22265_());
        net.minecraft.world.entity.ai.attributes.DefaultAttributes.put(f_20460_, Mob.m_21552_()
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, 100)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.25)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, 15).m_22265_());
    }
    /** Forces the vanilla entity types to register. */
    public static void bootstrap() {}

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    public final boolean f_20542_; // fireImmune
    private final boolean serialize, summon;
    private final int trackingRange, updateInterval;
    private final String name;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dims, boolean fireImmune,
                      boolean serialize, boolean summon, int trackingRange, int updateInterval, String name) {
        this.factory = factory; this.category = category; this.dimensions = dims; this.f_20542_ = fireImmune;
        this.serialize = serialize; this.summon = summon; this.trackingRange = trackingRange;
        this.updateInterval = updateInterval; this.name = name;
    }

    public static ResourceLocation m_20613_(EntityType<?> t) { return registry().m_7981_(t); } // getKey

    /** create(Level); null if the type cannot be made (players). */
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    public EntityDimensions m_20680_() { return dimensions; }
    public String m_20675_() {                                       // getDescriptionId
        ResourceLocation k = m_20613_(this);
        return k == null ? "entity." + name : "entity." + k.m_135827_() + "." + k.m_135815_();
    }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }
    @Override public String toString() { ResourceLocation k = m_20613_(this); return k == null ? name : k.toString(); }

    public static class Builder<T extends Entity> {

    private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6f, 1.8f);
        private boolean fireImmune, serialize = true, summon = true;
        private int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> f, MobCategory c) { return new Builder<>(f, c); } // of
        public static <T extends Entity> Builder<T> m_20710_(MobCategory c) { return new Builder<>(null, c); }               // createNothing
        public Builder<T> m_20699_(float w, float h) { dimensions = EntityDimensions.m_20395_(w, h); return this; }          // sized
        public Builder<T> m_20702_(int r) { trackingRange = r; return this; }                                              // clientTrackingRange
        public Builder<T> m_20717_(int i) { updateInterval = i; return this; }                                             // updateInterval
        public Builder<T> m_20719_() { fireImmune = true; return this; }                                                  // fireImmune
        public Builder<T> m_20716_() { summon = false; return this; }                                                     // noSummon
        public Builder<T> m_20698_() { serialize = false; return this; }                                                  // noSave
        public EntityType<T> m_20712_(String id) {                                                                        // build
            return new EntityType<>(factory, category, dimensions, fireImmune, serialize, summon, trackingRange, updateInterval, id);
        }
    }
}
