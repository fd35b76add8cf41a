/*
 * Holds the mod's settings as static ConfigOption fields that stay null until register() runs and
 * assigns them from one PeldedorConfig builder named after the mod id. The server options cover
 * who may use arena maps, arena limits and throughput, capture time, and bridge damage and repair.
 * One client option sets the lobby preview resolution. Code elsewhere reads these fields directly,
 * so any read before register() sees null.
 */
package de.peldedor.command;

import de.peldedor.command.arena.Parcels;
import de.peldedor.command.battle.BattleConfig;
import de.peldedor.command.td.mc.TdConfig;
import de.peldedor.core.config.ConfigOption;
import de.peldedor.core.config.PeldedorConfig;

public final class Config {

    /**
     * Values of PERMISSION: OPS allows only operators, and CREATIVE also admits players in
     * creative mode.
     */
    public enum Permission { OPS, CREATIVE }

    /* server — map generation & the arena */
    public static ConfigOption<Permission> PERMISSION;
    /**
     * Bounded 1 to Parcels.COUNT, so the configured limit can never exceed the number of parcels
     * the arena layout defines.
     */
    public static ConfigOption<Integer> MAX_PARCELS;
    public static ConfigOption<Integer> MAX_MAP_SIZE;
    public static ConfigOption<Integer> GEN_WAVE;
    public static ConfigOption<Integer> RESET_PER_TICK;

    /* server — gameplay */
    public static ConfigOption<Integer> CAPTURE_SECONDS;
    public static ConfigOption<Integer> EXPLOSION_DAMAGE;
    public static ConfigOption<Integer> REPAIR_BLOCKS_PER_TICK;
    public static ConfigOption<Boolean> REPAIR_FREE_CREATIVE;
    public static ConfigOption<Boolean> CLAMP_TO_BORDER;

    /* client */
    public static ConfigOption<Integer> PREVIEW_SIZE;

    private Config() {}

    /**
     * Builds a fresh PeldedorConfig and reassigns every option on each call. The TD and battle
     * options are added to the same builder before its single cfg.register() call.
     */
    static void register() {
        PeldedorConfig cfg = PeldedorConfig.create("rkdcommand");

        // serverInt and clientInt take key, default, minimum, maximum and description; serverEnum
        // and serverBool take only key, default and description.
        PERMISSION = cfg.serverEnum("permissions.maps", Permission.CREATIVE,
                "Who may generate, enter and reset arena maps: OPS (permission level 2+) or CREATIVE "
                        + "(ops and players in creative mode).");

        MAX_PARCELS = cfg.serverInt("arena.maxParcels", 64, 1, Parcels.COUNT,
                "How many arena parcels may be in use before the server must be restarted (used "
                        + "parcels are wiped on start).");
        // The minimum of 256 keeps every generated map at least 256 blocks per side, and the
        // default of 1024 lies between that minimum and the cap of 1536.
        MAX_MAP_SIZE = cfg.serverInt("arena.maxMapSize", 1024, 256, 1536,
                "Largest map size (blocks per side) players may generate.");
        GEN_WAVE = cfg.serverInt("arena.pregenWave", 160, 16, 2048,
                "Chunks requested at the same time while a map is written into the arena "
                        + "(higher = faster, more load).");
        RESET_PER_TICK = cfg.serverInt("arena.resetChunksPerTick", 48, 4, 512,
                "Chunks cleared per server tick when a parcel is reset.");

        CAPTURE_SECONDS = cfg.serverInt("capture.seconds", 20, 3, 300,
                "Seconds one unit needs to capture a neutral building (more units and engineers are faster).");
        EXPLOSION_DAMAGE = cfg.serverInt("bridges.explosionDamage", 10, 0, 1000,
                "Bridge hit points lost per bridge block caught in an explosion.");
        REPAIR_BLOCKS_PER_TICK = cfg.serverInt("bridges.repairBlocksPerTick", 4, 1, 256,
                "Blocks an engineer rebuilds per tick.");
        REPAIR_FREE_CREATIVE = cfg.serverBool("bridges.freeRepairInCreative", true,
                "Repairs by players in creative mode cost nothing.");
        CLAMP_TO_BORDER = cfg.serverBool("arena.clampPlayers", true,
                "Keep survival/adventure players inside the map border of their parcel "
                        + "(creative and spectators may leave).");

        PREVIEW_SIZE = cfg.clientInt("lobby.previewPixels", 512, 128, 1024,
                "Resolution of the map preview in the lobby screen.", true);

        TdConfig.register(cfg);
        BattleConfig.register(cfg);

        cfg.register();
    }
}
