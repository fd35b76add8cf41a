package de.peldedor.command.meta;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Spielerbezogener JSON-Speicher. Ein Profil = eine Datei {@code <uuid>.json} im Verzeichnis.
 *  Geladene Profile werden im Speicher gecacht; get/save sind synchronisiert. */
public final class MetaStore {

    private final Path dir;
    private final Map<UUID, MetaProfile> cache = new HashMap<>();

    public MetaStore(Path dir) { this.dir = dir; }

    /** Cache-first, legt bei Bedarf ein neues Profil an. Gibt nie {@code null} zurueck. */
    public synchronized MetaProfile get(UUID id, String name) {
        MetaProfile p = cache.get(id);
        if (p != null) {
            // A non-empty name refreshes the cached profile; null or empty keeps the stored name.
            if (name != null && !name.isEmpty()) p.name = name;
            return p;
        }
        Path f = dir.resolve(id + ".json");
        if (Files.exists(f)) {
            try {
                p = MetaProfile.fromJson(Files.readString(f, StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                // An unreadable or unparsable file is moved aside under a new name and replaced by
                // a fresh profile, so the next save does not overwrite its content.
                try {
                    Files.move(f, dir.resolve(id + ".json.corrupt-" + System.currentTimeMillis()));
                } catch (IOException moveFailed) {
                    throw new IllegalStateException("could not set aside meta profile " + id, moveFailed);
                }
                p = new MetaProfile(); // defektes File -> ersetzen statt abbrechen
            }
        } else {
            p = new MetaProfile();
        }
        // The uuid always comes from the key, whatever the file contains.
        p.uuid = id.toString();
        if (name != null && !name.isEmpty()) p.name = name;
        cache.put(id, p);
        return p;
    }

    /** Schreibt das gecachte Profil einer UUID (nach {@link #get}) atomar auf die Platte. */
    public synchronized void save(UUID id) {
        MetaProfile p = cache.get(id);
        // Only profiles loaded through get can be saved.
        if (p == null) return;
        try {
            Files.createDirectories(dir);
            Path f = dir.resolve(id + ".json");
            Path tmp = dir.resolve(id + ".json.tmp");
            // Writing to a temp file and then moving it leaves either the old or the new file. A
            // filesystem without atomic moves throws, which surfaces as IllegalStateException.
            Files.writeString(tmp, p.toJson(), StandardCharsets.UTF_8);
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("could not save meta profile " + id, e);
        }
    }

    public synchronized void forget(UUID id) {
        // Drops the cached profile without saving, so unsaved changes are lost.
        cache.remove(id);
    }
}
