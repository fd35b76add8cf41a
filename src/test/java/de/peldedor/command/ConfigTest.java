package de.peldedor.command;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

    @Test
    void fileValuesAreReadAndClamped(@TempDir Path dir) throws Exception {
        String old = System.getProperty("peldedor.configDir");
        System.setProperty("peldedor.configDir", dir.toString());
        try {
            Config.register();
            assertEquals(1024, Config.MAX_MAP_SIZE.get());
            Path server = dir.resolve("rkdcommand-server.cfg");
            assertTrue(Files.readString(server).contains("arena.maxMapSize = 1024"));

            Files.writeString(server, "arena.maxMapSize = 512\narena.maxParcels = 99999\npermissions.maps = OPS\n");
            Config.register();
            assertEquals(512, Config.MAX_MAP_SIZE.get());
            assertEquals(4096, Config.MAX_PARCELS.get());
            assertEquals(Config.Permission.OPS, Config.PERMISSION.get());
        } finally {
            if (old == null) System.clearProperty("peldedor.configDir");
            else System.setProperty("peldedor.configDir", old);
        }
    }
}
