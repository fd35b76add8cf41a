/*
 * Turns each theme's block ids into an array of block states indexed by BlockKind ordinal, built
 * on first request and then cached. Lookups read the cache without locking; only a miss takes the
 * lock and builds.
 */
package de.peldedor.command.arena;

import de.peldedor.command.RkdCommand;
import de.peldedor.command.sim.map.BlockKind;
import de.peldedor.command.sim.map.Palette;
import de.peldedor.command.sim.map.Theme;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;

/** Resolves the themed palettes to block states, cached per theme. */
public final class BlockPalette {

    /**
     * One slot per Theme ordinal, null until that theme is first requested.
     */
    private static final BlockState[][] CACHE = new BlockState[Theme.values().length][];

    private static final VarHandle SLOTS = MethodHandles.arrayElementVarHandle(BlockState[][].class);

    private BlockPalette() {}

    public static BlockState[] of(Theme theme) {
        // This acquire read pairs with the release write below, so a non-null array seen here is
        // already fully filled.
        BlockState[] s = (BlockState[]) SLOTS.getAcquire(CACHE, theme.ordinal());
        if (s != null) return s;
        synchronized (CACHE) {
            // Checked again under the lock so two threads that missed at once build the array only
            // once.
            if (CACHE[theme.ordinal()] == null) {
                BlockState[] arr = new BlockState[BlockKind.values().length];
                for (BlockKind k : BlockKind.values()) {
                    arr[k.ordinal()] = parse(Palette.id(theme, k));
                }
                SLOTS.setRelease(CACHE, theme.ordinal(), arr);
            }
            return CACHE[theme.ordinal()];
        }
    }

    public static BlockState parse(String id) {
        try {
            return BlockStateParser.m_245437_(
                    BuiltInRegistries.f_256975_.m_255303_(), id, false).f_234748_();
        } catch (Exception e) {
            RkdCommand.LOGGER.warn("Unknown block {} in the map palette, using stone", id);
            // Any id that fails to parse falls back to stone with a warning, so a bad palette
            // entry never leaves a null in the array.
            return Blocks.f_50069_.m_49966_();
        }
    }
}
