/*
 * Draws a tower's icon item above its core block and turns it towards the closest live creep in
 * range. The aiming update runs once per game time, even though the renderer may be called several
 * times per tick. Frames interpolate between the previous and current yaw. The weakly keyed map
 * remembers the last updated game time per block entity without keeping removed ones alive. Icons
 * are resolved from tower definitions and cached by tower id.
 */
package de.peldedor.command.td.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.peldedor.command.td.TdData;
import de.peldedor.command.td.mc.TdCreepEntity;
import de.peldedor.command.td.mc.TowerCoreBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/** Renders the tower's icon item on the core block, turning towards the nearest creep in range. */
public class TowerCoreRenderer implements BlockEntityRenderer<TowerCoreBlockEntity> {

    /**
     * Shared by all renderer instances; an unknown tower, a missing registry item or air all fall
     * back to one default item, and that fallback is cached too.
     */
    private static final Map<String, ItemStack> ICONS = new HashMap<>();
    private final Map<TowerCoreBlockEntity, long[]> lastTick = new WeakHashMap<>();

    public TowerCoreRenderer(BlockEntityRendererProvider.Context ctx) {}

    static ItemStack icon(String tower) {
        return ICONS.computeIfAbsent(tower, t -> {
            TdData.TowerDef d = TdData.builtin().tower(t);
            Item item = d == null ? null : ForgeRegistries.ITEMS.getValue(new ResourceLocation(d.icon));
            return new ItemStack(item == null || item == Items.f_41852_ ? Items.f_42398_ : item);
        });
    }

    @Override
    public void m_6922_(TowerCoreBlockEntity be, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = be.m_58904_();
        if (level == null) return;
        long now = level.m_46467_();
        // Starting at now - 1 makes the first frame for a new block entity run the update.
        long[] lastSeen = lastTick.computeIfAbsent(be, key -> new long[]{ now - 1 });
        if (lastSeen[0] != now) {
            lastSeen[0] = now;
            be.yawO = be.yaw;
            double cx = be.m_58899_().m_123341_() + 1, cz = be.m_58899_().m_123343_() + 1, cy = be.m_58899_().m_123342_();
            // The search radius is range * 2 + 1 blocks, e.g. range 3 gives 7, with 12 blocks of
            // vertical slack. bd starts at r squared, so only creeps within r horizontally can
            // win.
            double r = be.range * 2f + 1f;
            TdCreepEntity best = null;
            double bd = r * r;
            // aura towers have no gun to aim — keep turning instead of snapping around per creep
            boolean aura = "aura".equals(be.tower);
            if (!aura) for (TdCreepEntity e : level.m_45976_(TdCreepEntity.class,
                    new AABB(cx - r, cy - 12, cz - r, cx + r, cy + 12, cz + r))) {
                // Dying creeps are skipped so the tower turns on to a living one.
                if (e.has(TdCreepEntity.F_DYING)) continue;
                double d = (e.m_20185_() - cx) * (e.m_20185_() - cx) + (e.m_20189_() - cz) * (e.m_20189_() - cz);
                if (d < bd) { bd = d; best = e; }
            }
            // idle → slow turn surveying the neighbourhood instead of staring one way
            float target = best == null ? be.yaw + (aura ? 4f : 0.6f)
                    : (float) Math.toDegrees(Math.atan2(best.m_20185_() - cx, best.m_20189_() - cz));
            // The wrapped difference takes the shorter way round; moving 35% of it each tick eases
            // the turn instead of snapping.
            be.yaw += Mth.m_14177_(target - be.yaw) * 0.35f;
        }
        float yaw = Mth.m_14189_(partial, be.yawO, be.yaw);
        pose.m_85836_();
        // The icon is offset one block on x and z, matching the aim centre, and bobs 0.04 up and
        // down.
        pose.m_85837_(1, 0.95 + Math.sin((now + partial) * 0.08) * 0.04, 1);   // idle bob
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        // The icon grows 0.08 per tower level, e.g. level 2 gives 1.26.
        float s = 1.10f + be.level * 0.08f;
        pose.m_85841_(s, s, s);
        // full brightness regardless of the world light
        Minecraft.m_91087_().m_91291_().m_269128_(icon(be.tower),
                ItemDisplayContext.FIXED, 0xF000F0, OverlayTexture.f_118083_, pose, buffers, level, 0);
        pose.m_85849_();
    }

    @Override public boolean m_5932_(TowerCoreBlockEntity be) { return true; }

    @Override public int m_142163_() { return 128; }
}
