/*
 * Keeps parcel records in an index-sorted map that is loaded from and saved to one NBT file in the
 * world directory. Callers change records obtained through get and call markDirty, and saveIfDirty
 * then writes only when something was marked. Saving writes a temp file beside the target and
 * moves it over the target, leaving FREE records out.
 */
package de.peldedor.command.arena;

import de.peldedor.command.RkdCommand;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/** Parcel records stored in {@code rkdcommand/arena.dat}, written to a temp file and then moved
 *  into place. Free parcels are not written. */
public final class ArenaStore {

    private final Path file;
    public final Map<Integer, ParcelRecord> parcels = new TreeMap<>();
    private boolean dirty;

    ArenaStore(Path worldDir) {
        this.file = worldDir.resolve("rkdcommand").resolve("arena.dat");
    }

    void load() {
        parcels.clear();
        // A missing file leaves the map empty, as for a fresh world.
        if (!Files.exists(file)) return;
        try {
            CompoundTag root = NbtIo.m_128937_(file.toFile());
            for (Tag t : root.m_128437_("parcels", 10)) {
                ParcelRecord r = ParcelRecord.load((CompoundTag) t);
                parcels.put(r.index, r);
            }
        } catch (IOException e) {
            // On a read error the map keeps whatever records were read before the failure.
            RkdCommand.LOGGER.error("Could not read {}", file, e);
        }
    }

    void markDirty() { dirty = true; }

    void saveIfDirty() { if (dirty) save(); }

    void save() {
        try {
            Files.createDirectories(file.getParent());
            CompoundTag root = new CompoundTag();
            ListTag l = new ListTag();
            for (ParcelRecord r : parcels.values()) {
                // Because FREE records are skipped, a slot set back to FREE is absent after the
                // next load, and get recreates it fresh.
                if (r.status != ParcelRecord.Status.FREE) l.add(r.save());
            }
            root.m_128365_("parcels", l);
            File tmp = file.resolveSibling("arena.dat.tmp").toFile();
            NbtIo.m_128944_(root, tmp);
            Files.move(tmp.toPath(), file, StandardCopyOption.REPLACE_EXISTING);
            // The flag is cleared only after the move succeeds, so a failed write leaves it set
            // and a later saveIfDirty tries again.
            dirty = false;
        } catch (IOException e) {
            RkdCommand.LOGGER.error("Could not write {}", file, e);
        }
    }

    public ParcelRecord get(int index) {
        // Never returns null: an unseen index gets a new FREE record stored in the map, without
        // marking the store dirty.
        return parcels.computeIfAbsent(index, ParcelRecord::new);
    }
}
