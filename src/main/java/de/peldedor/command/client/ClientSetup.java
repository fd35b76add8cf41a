package de.peldedor.command.client;

import net.minecraftforge.eventbus.api.IEventBus;

public final class ClientSetup {
    private ClientSetup() {}

    public static void init(IEventBus modBus) {
        // the screenshot helper is only loaded, by name, when the system property asks for it
        if (System.getProperty("rkdcommand.shots") != null) {
            try {
                // Loading by name keeps AerialShots out of normal class loading; any lookup or
                // call failure aborts setup.
                Class.forName("de.peldedor.command.gametest.AerialShots").getMethod("init").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
