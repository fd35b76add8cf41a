/*
 * Forge constructs the annotated class once at load, and its constructor wires up every part of
 * the mod: registries and gameplay modules on the mod bus, config, networking, arena listeners,
 * and finally client setup.
 */
package de.peldedor.command;

import com.mojang.logging.LogUtils;

import de.peldedor.command.arena.ArenaEvents;
import de.peldedor.command.battle.BattleMod;
import de.peldedor.command.client.ClientSetup;
import de.peldedor.command.net.Net;
import de.peldedor.command.td.mc.TdMod;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Entry point of the mod: registers content, config, networking, the arena
 * and the gameplay modules.
 */
@Mod(RkdCommand.MOD_ID)
public class RkdCommand {
    public static final String MOD_ID = "rkdcommand";
    public static final Logger LOGGER = LogUtils.getLogger();

    public RkdCommand() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModRegistry.register(modBus);
        Config.register();
        Net.register();
        ArenaEvents.register();
        TdMod.init(modBus);
        BattleMod.init(modBus);
        // The nested lambda keeps ClientSetup from being loaded unless the game runs on the
        // client, so dedicated servers never touch client-only classes.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientSetup.init(modBus));
    }
}
