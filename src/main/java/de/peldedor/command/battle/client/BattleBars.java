/*
 * Draws floating health bars for battle units and damaged buildings through HpBars.draw. register
 * hooks two Forge listeners. unit runs after each living entity renders and draws the bar just
 * above its head in that entity's pose. buildings runs at the translucent-block stage and reads
 * the client HUD snapshot's building list. It places each bar relative to the camera itself and
 * flushes its own buffer at the end.
 */
package de.peldedor.command.battle.client;

import com.mojang.blaze3d.vertex.PoseStack;

import de.peldedor.command.battle.BattleNet;
import de.peldedor.command.battle.BattleUnit;
import de.peldedor.command.client.HpBars;
import de.peldedor.command.sim.battle.BuildingType;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Floating HP bars for battle units and damaged buildings, drawn with the shared {@link HpBars}
 * line: units get it after their normal render, buildings after the translucent block stage.
 */
public final class BattleBars {
    private BattleBars() {}

    /** Register listeners on the Forge event bus. */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(BattleBars::unit);
        MinecraftForge.EVENT_BUS.addListener(BattleBars::buildings);
    }

    // -- units --

    static void unit(RenderLivingEvent.Post<?, ?> e) {
        // Anything that is not a live BattleUnit is skipped, so a unit's bar disappears as soon as
        // it dies.
        if (!(e.getEntity() instanceof BattleUnit u) || !u.m_6084_()) return;
        Minecraft mc = Minecraft.m_91087_();
        EntityRenderDispatcher disp = mc.m_91290_();
        PoseStack pose = e.getPoseStack();
        pose.m_85836_();
        pose.m_85837_(0, u.m_20206_() + 0.45, 0);
        // A zero max health gives an empty bar instead of a division by zero; 15 of 20 HP gives
        // 0.75.
        float frac = u.m_21233_() <= 0 ? 0 : u.m_21223_() / u.m_21233_();
        HpBars.draw(pose, e.getMultiBufferSource(), disp.m_253208_(), Math.sqrt(disp.m_114471_(u)),
                frac, 0.9f, BattleHud.argb(u.team()), 0, null);
        pose.m_85849_();
    }

    // -- buildings --

    static void buildings(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || !BattleClient.active()) return;
        BattleNet.Hud hud = BattleClient.hud;
        if (hud.buildings().isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        Camera cam = e.getCamera();
        Vec3 camPos = cam.m_90583_();
        PoseStack pose = e.getPoseStack();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        BuildingType[] types = BuildingType.values();
        for (BattleNet.Bld bld : hud.buildings()) {
            // Only damaged, still-standing buildings whose type index fits BuildingType.values()
            // get a bar, so full-health buildings stay unmarked.
            if (bld.hp() >= bld.max() || bld.hp() <= 0 || bld.type() < 0 || bld.type() >= types.length) continue;
            BuildingType t = types[bld.type()];
            // The bar is centred over the footprint: with size 4, height 6 and x 10, bx is 12 and
            // by is y plus 8.5.
            double bx = bld.x() + t.size / 2.0, by = bld.y() + t.height + 2.5, bz = bld.z() + t.size / 2.0;
            double dist = Math.sqrt((bx - camPos.f_82479_) * (bx - camPos.f_82479_)
                    + (by - camPos.f_82480_) * (by - camPos.f_82480_) + (bz - camPos.f_82481_) * (bz - camPos.f_82481_));
            if (dist > 160) continue;
            pose.m_85836_();
            // The pose is moved by the offset from the camera, so building positions are drawn
            // camera-relative.
            pose.m_85837_(bx - camPos.f_82479_, by - camPos.f_82480_, bz - camPos.f_82481_);
            HpBars.draw(pose, buf, cam.m_253121_(), dist, (float) bld.hp() / bld.max(), 2.4f,
                    BattleHud.argb(bld.team()), 0, null);
            pose.m_85849_();
        }
        // Ending the batch once after the loop draws every queued building bar together.
        buf.m_109911_();
    }
}
