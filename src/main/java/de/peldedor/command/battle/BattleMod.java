package de.peldedor.command.battle;

import de.peldedor.command.battle.client.BattleClient;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;

/** Command-battle entry: registries, network, server events, and the client side. */
public final class BattleMod {
    private BattleMod() {}

    public static void init(IEventBus modBus) {
        // Registries and network come before the server listeners that use them.
        BattleRegistry.register(modBus);
        BattleNet.register();
        BattleEvents.register();
        // Client-only wiring.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BattleClient.init(modBus));
    }
}
