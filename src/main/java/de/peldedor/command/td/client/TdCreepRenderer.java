/*
 * Draws each creep by handing a per-creep proxy vanilla entity to that entity's own renderer. The
 * proxy is built from the creep definition's visual type and equipment and rebuilt only when the
 * creep's type string changes. Every frame, render catches up the proxy's walk animation, copies
 * position, rotation, hurt and death state, scales the pose by the definition's scale, and then
 * draws a health bar above the scaled model unless the creep is dying.
 */
package de.peldedor.command.td.client;

import com.mojang.blaze3d.vertex.PoseStack;

import de.peldedor.command.client.HpBars;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.mc.TdCreepEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Renders creeps as vanilla mobs: the look comes from a cached proxy entity
 *  that copies the creep's position, rotation and state every frame. */
public class TdCreepRenderer extends EntityRenderer<TdCreepEntity> {
    /**
     * Fixed texture returned by the override below; the visible model comes from the proxy's
     * renderer instead.
     */
    private static final ResourceLocation DUMMY = new ResourceLocation("minecraft", "textures/entity/zombie/zombie.png");

    /** One proxy per creep; weak keys let removed creeps be collected. */
    private final Map<TdCreepEntity, Proxy> proxies = new WeakHashMap<>();

    /**
     * creep holds the creep type string the proxy was built for, tick the creep tick count it was
     * last synced to.
     */
    static final class Proxy {
        String creep;
        LivingEntity entity;
        int tick;
    }

    public TdCreepRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Starting value; render recalculates it each frame from scale and proxy width.
        this.f_114477_ = 0.4f;
    }

    @Override
    public ResourceLocation m_5478_(TdCreepEntity e) { return DUMMY; }

    private Proxy proxy(TdCreepEntity e) {
        Proxy p = proxies.get(e);
        // A cached proxy is reused only while the creep still reports the same type string; a
        // changed type builds a new one.
        if (p != null && p.creep.equals(e.creep())) return p;
        p = new Proxy();
        p.creep = e.creep();
        TdData.CreepDef d = e.def();
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(d.visual));
        // An unknown visual id gives no entity; that and any non-living entity fall back to the
        // EntityType.f_20501_ entity.
        Entity ent = type == null ? null : type.m_20615_(e.m_9236_());
        LivingEntity le = ent instanceof LivingEntity l ? l : (LivingEntity) EntityType.f_20501_.m_20615_(e.m_9236_());
        if (le instanceof Slime s) s.m_7839_(1, false); // smallest slime size
        // Equipment ids that are not registered items are skipped; each item goes into the slot
        // the item itself belongs in.
        for (String id : d.equipment) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
            if (item == null) continue;
            ItemStack st = new ItemStack(item);
            EquipmentSlot slot = Mob.m_147233_(st);
            le.m_8061_(slot, st);
        }
        p.entity = le;
        // Starting at the creep's current tick means a new proxy does no animation catch-up on its
        // first frame.
        p.tick = e.f_19797_;
        proxies.put(e, p);
        return p;
    }

    @Override
    public void m_7392_(TdCreepEntity e, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        Proxy p = proxy(e);
        LivingEntity le = p.entity;
        // advance the proxy's walk animation by the missed ticks, at most 10 per frame
        int guard = 0;
        // With 25 missed ticks, 10 walk steps are applied and the remaining gap is dropped by the
        // assignment below.
        while (p.tick < e.f_19797_ && guard++ < 10) {
            p.tick++;
            // Walk animation speed is 1.2 times the creep's walk speed.
            le.f_267362_.m_267566_(e.walkSpeed * 1.2f, 0.4f);
            le.f_19797_++;
        }
        p.tick = e.f_19797_;

        // Body and head rotations, current and previous, are copied so the proxy faces the same
        // way and interpolates over partial ticks.
        le.f_20884_ = e.f_19859_; le.f_20883_ = e.m_146908_();
        le.f_20886_ = e.f_19859_; le.f_20885_ = e.m_146908_();
        le.m_146922_(e.m_146908_());
        le.f_19859_ = e.f_19859_;
        le.f_20916_ = e.hurtTime;
        le.f_20919_ = e.deathTime;
        le.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
        // Previous positions are copied as well, otherwise the proxy's renderer would interpolate
        // from a stale position.
        le.f_19854_ = e.f_19854_; le.f_19855_ = e.f_19855_; le.f_19856_ = e.f_19856_;

        TdData.CreepDef d = e.def();
        float s = (float) d.scale;
        // Scaled with the creep and with the proxy's width, using at least 0.6 for narrow models.
        this.f_114477_ = 0.35f * s * Math.max(0.6f, le.m_20205_());
        // The scale is pushed around the delegated draw only, so the health bar below is
        // positioned without it.
        pose.m_85836_();
        pose.m_85841_(s, s, s);
        try {
            EntityRenderer<? super LivingEntity> r = Minecraft.m_91087_().m_91290_().m_114382_(le);
            r.m_7392_(le, le.m_146908_(), partial, pose, buffers, light);
        } catch (RuntimeException ignored) {
            // a visual that fails to render is skipped for this frame
        }
        // Runs after the catch, so the pose stack stays balanced even when the draw throws.
        pose.m_85849_();

        // HP bar above the model unless flag 8 hides it; bosses get a larger plate
        if (!e.has(TdCreepEntity.F_DYING)) healthBar(e, le.m_20206_() * s, pose, buffers, d);
    }

    /** Draws the HP bar via HpBars; flags pick the stripe and frame colours,
     *  bosses also show their name. */
    private void healthBar(TdCreepEntity e, float height, PoseStack pose,
                           MultiBufferSource buffers, TdData.CreepDef d) {
        // Slow wins over poison for the stripe and boss over immune for the frame; 0 means
        // neither.
        boolean boss = e.has(TdCreepEntity.F_BOSS);
        int stripe = e.has(TdCreepEntity.F_SLOW) ? 0xFF5AC8FA : e.has(TdCreepEntity.F_POISON) ? 0xFF9ACD32 : 0;
        int frame = boss ? 0xFFFFC542 : e.has(TdCreepEntity.F_IMMUNE) ? 0xFFB57BFF : 0;
        // Squared distance from the render dispatcher is turned back into a distance for HpBars.
        double dist = Math.sqrt(this.f_114476_.m_114471_(e));
        pose.m_85836_();
        // The bar sits 0.35 above the model top; the height passed in is already multiplied by the
        // creep's scale.
        pose.m_85837_(0, height + 0.35, 0);
        // Bosses get double the bar size and their translated creep name; other creeps get no
        // name.
        HpBars.draw(pose, buffers, this.f_114476_.m_253208_(),
                dist, e.hp(), boss ? 1.8f : 0.9f, frame, stripe,
                boss ? Component.m_237115_("td.rkdcommand.creep." + d.id) : null);
        pose.m_85849_();
    }
}
