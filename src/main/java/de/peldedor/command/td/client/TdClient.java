/*
 * Client-side setup that wires the tower-defense renderers, key mappings, HUD overlay and
 * per-tick, world-render, interaction, logout and tooltip listeners onto the two Forge event
 * buses. Registration events go to the mod bus passed in, gameplay events to the global Forge bus.
 * The tooltip handler rewrites TD tool tooltips from the builtin tower data and the discounted
 * cost in TdClientState. A system property can also load one of three screenshot helper classes by
 * reflection.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.td.TdData;
import de.peldedor.command.td.mc.TdItems;
import de.peldedor.command.td.mc.TdRegistry;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/** Client side init: renderers, key mappings, HUD overlay and client event listeners. */
public final class TdClient {
    private TdClient() {}

    /**
     * Must be called with the mod's own event bus; everything registered here stays for the
     * client's lifetime.
     */
    public static void init(IEventBus modBus) {
        // Creeps and tower cores get custom renderers; the constructor references are called later
        // by Forge with the renderer context.
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> {
            e.registerEntityRenderer(TdRegistry.CREEP.get(), TdCreepRenderer::new);
            e.registerBlockEntityRenderer(TdRegistry.TOWER_CORE_BE.get(), TowerCoreRenderer::new);
        });
        // The seven TdInput mappings must be registered here so they appear in the controls list
        // and can be polled by TdInput.tick.
        modBus.addListener((RegisterKeyMappingsEvent e) -> {
            e.register(TdInput.NEXT);
            e.register(TdInput.MENU);
            e.register(TdInput.METEOR);
            e.register(TdInput.FROST);
            e.register(TdInput.UPGRADE);
            e.register(TdInput.MAP);
            e.register(TdInput.HELP);
        });
        // The HUD draws just above the hotbar layer under the id td_hud.
        modBus.addListener((RegisterGuiOverlaysEvent e) ->
                e.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "td_hud", TdHud::render));

        // Gameplay events go to the global Forge bus, not the mod bus used above.
        var bus = MinecraftForge.EVENT_BUS;
        bus.addListener((TickEvent.ClientTickEvent e) -> {
            // Client ticks fire in a START and an END phase; only END is handled so input and
            // effects advance once per tick.
            if (e.phase != TickEvent.Phase.END) return;
            TdInput.tick();
            TdFx.tick();
        });
        bus.addListener(TdWorldRender::render);
        bus.addListener(TdInput::onInteract);
        // Logging out wipes the mirrored session so nothing from the old server lingers into the
        // next world.
        bus.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> TdClientState.clear());
        bus.addListener(TdClient::tooltip);

        // screenshot helpers: loaded by reflection only when the system property is set
        if (System.getProperty("rkdcommand.tdshots") != null) {
            try {
                // Any value other than mp or v3 falls back to the default helper class.
                String cls = switch (System.getProperty("rkdcommand.tdshots")) {
                    case "mp" -> "de.peldedor.command.gametest.TdMpShots";
                    case "v3" -> "de.peldedor.command.gametest.TdShots3";
                    default -> "de.peldedor.command.gametest.TdShots";
                };
                // The helper's static no-argument init method is invoked; a missing class or
                // method is rethrown unchecked, so a bad property value stops client setup.
                Class.forName(cls).getMethod("init").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Replaces the tooltip of TD tools below the item name: the menu tool gets
     *  a hint, tower items get their description, cost and level 1 stats. */
    static void tooltip(ItemTooltipEvent e) {
        // Both lookups run on the same stack; a tower item yields a tower id and a tool, the menu
        // tool a tool but no id.
        String id = TdItems.towerId(e.getItemStack());
        String tool = TdItems.tool(e.getItemStack());
        // Items that are not TD tools keep their normal tooltip untouched.
        if (tool == null) return;
        // The list is trimmed down to its first line, the item name, before the TD lines are
        // added.
        var t = e.getToolTip();
        while (t.size() > 1) t.remove(t.size() - 1);
        if (id == null) {
            t.add(Component.m_237115_("td.rkdcommand.item.menu.hint").m_130940_(ChatFormatting.GRAY));
            return;
        }
        TdData.TowerDef d = TdData.builtin().tower(id);
        // An unknown tower id leaves only the name line, since the trim already happened.
        if (d == null) return;
        TdData.Level l = d.level(1);
        t.add(Component.m_237115_("td.rkdcommand.tower." + id + ".desc").m_130940_(ChatFormatting.GRAY));
        // Level 1 cost only gets the builder power-up discount, because relic and perk discounts
        // in TdClientState.cost apply from level 2.
        t.add(Component.m_237113_("◆ " + TdClientState.cost(d, 1)).m_130940_(ChatFormatting.GOLD));
        // Aura towers show no damage, speed, attack or target lines, only range.
        if (d.kind != TdData.Kind.AURA) {
            // Speed is shown as the inverse of the attack period, so a period of 0.5 reads as 2.
            t.add(Component.m_237115_("td.rkdcommand.stat.damage")
                            .m_130946_(": " + TdTowerScreen.fmt(l.damage) + "  ")
                            .m_7220_(Component.m_237115_("td.rkdcommand.stat.speed"))
                            .m_130946_(": " + TdTowerScreen.fmt(1.0 / l.period))
                            .m_130940_(ChatFormatting.DARK_AQUA));
            // Targets read both only when ground and air are set; air alone gives air, and
            // anything else, including neither flag, reads as ground.
            t.add(Component.m_237115_("td.rkdcommand.attack." + d.attack.name().toLowerCase(Locale.ROOT))
                            .m_130946_(" · ").m_7220_(Component.m_237115_(d.ground && d.air
                                    ? "td.rkdcommand.targets.both"
                                    : d.air ? "td.rkdcommand.targets.air"
                                    : "td.rkdcommand.targets.ground"))
                            .m_130940_(ChatFormatting.DARK_AQUA));
        }
        // Range is displayed doubled, so a level range of 3.5 is shown as 7.
        t.add(Component.m_237115_("td.rkdcommand.stat.range")
                        .m_130946_(": " + TdTowerScreen.fmt(l.range * 2.0))
                        .m_130940_(ChatFormatting.DARK_AQUA));
        t.add(Component.m_237115_("td.rkdcommand.item.tower.hint").m_130940_(ChatFormatting.GRAY));
    }
}
