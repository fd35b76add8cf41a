/*
 * Defines the seven game key mappings and turns presses and use/attack input into server actions
 * or client screens while a tower-defense session is active. tick drains each key's queued presses
 * and turns every press into either a TdNet.Action sent through action() or a screen opened on the
 * client. onInteract cancels vanilla interaction during a session and, with a tool in hand, routes
 * it to the tower screen, the shop or a placement request based on the aim target in
 * TdWorldRender.target. lastDeny throttles denial feedback across calls.
 */
package de.peldedor.command.td.client;

import com.mojang.blaze3d.platform.InputConstants;

import de.peldedor.command.td.Ability;
import de.peldedor.command.td.mc.TdItems;
import de.peldedor.command.td.mc.TdNet;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * Game keys, bound in the controls screen (TD category).
 */
public final class TdInput {

    /**
     * The category key groups all these bindings together in the controls screen.
     */
    static final String CAT = "key.categories.rkdcommand.td";

    /**
     * IN_GAME conflict context means these bindings only apply while no GUI screen is open.
     */
    public static final KeyMapping NEXT = new KeyMapping("key.rkdcommand.td.next", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, CAT);
    public static final KeyMapping MENU = new KeyMapping("key.rkdcommand.td.menu", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, CAT);
    public static final KeyMapping METEOR = new KeyMapping("key.rkdcommand.td.meteor", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CAT);
    public static final KeyMapping FROST = new KeyMapping("key.rkdcommand.td.frost", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CAT);
    public static final KeyMapping UPGRADE = new KeyMapping("key.rkdcommand.td.upgrade", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, CAT);
    public static final KeyMapping MAP = new KeyMapping("key.rkdcommand.td.map", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, CAT);
    public static final KeyMapping HELP = new KeyMapping("key.rkdcommand.td.help", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CAT);

    /** Game time of the last denied placement, so holding the key cannot spam feedback. */
    private static long lastDeny;

    private TdInput() {}

    /**
     * Only the ordinal of the kind is sent, so reordering the TdNet.Kind constants changes which
     * action the receiver sees.
     */
    static void action(TdNet.Kind k, int a, int b, String s) {
        TdNet.toServer(new TdNet.Action(k.ordinal(), a, b, s));
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Outside a session, queued presses are consumed and discarded, so they cannot fire later
        // once a session becomes active.
        if (!TdClientState.active || mc.f_91074_ == null) {
            while (NEXT.m_90859_()) ;
            while (MENU.m_90859_()) ;
            while (METEOR.m_90859_()) ;
            while (FROST.m_90859_()) ;
            while (UPGRADE.m_90859_()) ;
            while (MAP.m_90859_()) ;
            while (HELP.m_90859_()) ;
            return;
        }
        while (NEXT.m_90859_()) action(TdNet.Kind.NEXT_WAVE, 0, 0, "");
        while (MENU.m_90859_()) mc.m_91152_(new TdShopScreen());
        // Each queued press triggers one action, so several presses in one call send several
        // messages.
        while (METEOR.m_90859_()) {
            TdWorldRender.Target t = TdWorldRender.target;
            // Aiming at a field cell without a tower sends that cell's center ×100 as integers
            // (cell 4 gives 450); otherwise -1, -1 marks no target.
            if (t != null && t.tower == null)
                action(TdNet.Kind.ABILITY, (int) Math.round((t.cx + .5) * 100), (int) Math.round((t.cy + .5) * 100),
                        Ability.METEOR.id());
            else
                action(TdNet.Kind.ABILITY, -1, -1, Ability.METEOR.id());
        }
        while (FROST.m_90859_())
            action(TdNet.Kind.ABILITY, -1, -1, Ability.FROST_WAVE.id());
        while (MAP.m_90859_()) {
            // shift toggles the live minimap instead of opening the map screen
            if (Screen.m_96638_()) TdMap.minimap = !TdMap.minimap;
            else mc.m_91152_(new TdMapScreen());
        }
        while (HELP.m_90859_()) mc.m_91152_(new TdLexiconScreen(null));
        // Without an aimed tower, the upgrade press is consumed with no effect.
        while (UPGRADE.m_90859_()) {
            TdWorldRender.Target t = TdWorldRender.target;
            if (t != null && t.tower != null) action(TdNet.Kind.UPGRADE, t.tower.id(), 0, "");
        }
    }

    /** Use/Hit input while a tool is held is always cancelled; without a tool,
     *  use and attack are cancelled, so the arena cannot be destroyed by accident. */
    public static void onInteract(InputEvent.InteractionKeyMappingTriggered e) {
        Minecraft mc = Minecraft.m_91087_();
        if (!TdClientState.active || mc.f_91074_ == null) return;
        // Null when the main-hand item is not one of the game tools.
        String tool = TdItems.tool(mc.f_91074_.m_21205_());
        if (tool == null) {
            if (e.isUseItem() || e.isAttack()) {
                e.setCanceled(true);
                e.setSwingHand(false);
            }
            return;
        }
        // Once a tool is held, every interaction is cancelled and the hand swing hidden, unless a
        // placement below restores the swing.
        e.setCanceled(true);
        e.setSwingHand(false);
        if (e.isPickBlock()) return;
        var t = TdWorldRender.target;
        // Aiming at a tower opens its screen for any input except pick block, attack included.
        if (t != null && t.tower != null) {
            mc.m_91152_(new TdTowerScreen(t.tower.id()));
            return;
        }
        // Everything below reacts only to the use input.
        if (!e.isUseItem()) return;
        if (tool.equals("menu")) {
            mc.m_91152_(new TdShopScreen());
        } else if (t != null && t.towerType != null && t.onField) {
            if (t.valid && t.affordable) {
                action(TdNet.Kind.PLACE, t.ox, t.oy, t.towerType);
                e.setSwingHand(true);
            } else if (mc.f_91073_ != null && mc.f_91073_.m_46467_() - lastDeny > 10) {
                lastDeny = mc.f_91073_.m_46467_();
                // A valid but unaffordable spot still sends PLACE, while an invalid spot only
                // plays a local sound at volume 0.4 and pitch 1.2.
                if (!t.affordable && t.valid) action(TdNet.Kind.PLACE, t.ox, t.oy, t.towerType);
                else mc.f_91074_.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 0.4f, 1.2f);
            }
        }
    }
}
