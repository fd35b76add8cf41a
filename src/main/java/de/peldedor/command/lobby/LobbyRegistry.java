/*
 * Registers the single console item under the rkdcommand namespace and adds it to one creative
 * tab's contents. The item is built with m_41487_(1). Its m_7203_ override asks LobbyManager to
 * open the lobby for the player. Its m_7373_ override appends a gray translated hint line to the
 * tooltip.
 */
package de.peldedor.command.lobby;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The console item that opens the lobby menu.
 */
public final class LobbyRegistry {
    private static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "rkdcommand");

    public static final RegistryObject<Item> CONSOLE = ITEMS.register("rkd_console",
        () -> new ConsoleItem(new Item.Properties().m_41487_(1)));

    private LobbyRegistry() {}

    static void register(final IEventBus bus) {
        // The deferred register must be attached to the mod bus here, before registry events fire,
        // or CONSOLE never gets a value.
        ITEMS.register(bus);
        bus.addListener((final BuildCreativeModeTabContentsEvent e) -> {
            // The tab key is compared by reference against f_256869_, so the item is offered only
            // in that one tab.
            if (e.getTabKey() == CreativeModeTabs.f_256869_) e.accept(CONSOLE);
        });
    }

    public static final class ConsoleItem extends Item {
        ConsoleItem(final Properties p) {
            super(p);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player,
                                                          final InteractionHand hand) {
            // Opening happens only when f_46443_ is false, the player is a ServerPlayer and a
            // manager exists; the returned holder wraps the held stack and passes f_46443_ to
            // m_19092_ either way.
            if (!level.f_46443_ && player instanceof final ServerPlayer sp
                && LobbyManager.get() != null) {
                LobbyManager.get().open(sp);
            }
            return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
        }

        @Override
        public void m_7373_(final ItemStack stack, final Level level,
                            final List<Component> tip, final TooltipFlag flag) {
            tip.add(Component.m_237115_("item.rkdcommand.rkd_console.hint")
                .m_130940_(ChatFormatting.GRAY));
        }
    }
}
