// Stand-in for Minecraft 1.20.1's net.minecraft.locale.Language: en_us keys from the classpath's assets/*/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class Language {
    private static Language instance;
    private final Map<String, String> keys = new HashMap<>();

    /**
     * The game fills its default language from the full vanilla en_us.json; this stub builds in
     * only these keys, so any other vanilla key gives the caller's fallback unless a classpath
     * file adds it.
     */
    protected Language() {
        // A few vanilla keys the mod's screens and messages rely on.
        keys.put("gui.done", "Done");
        keys.put("gui.cancel", "Cancel");
        keys.put("gui.back", "Back");
        keys.put("gui.yes", "Yes");
        keys.put("gui.no", "No");
        keys.put("gui.ok", "Ok");
        keys.put("gui.proceed", "Proceed");
        keys.put("gui.close", "Close");
        keys.put("options.on", "ON");
        keys.put("options.off", "OFF");
        keys.put("options.generic_value", "%s: %s");
        keys.put("key.categories.gameplay", "Gameplay");
        keys.put("key.categories.misc", "Miscellaneous");
        keys.put("key.keyboard.unknown", "Not Bound");
        keys.put("chat.type.admin", "[%s: %s]");
        keys.put("command.failed", "An unexpected error occurred trying to execute that command");
        keys.put("commands.help.failed", "Unknown command or insufficient permissions");
        keys.put("command.unknown.command", "Unknown or incomplete command, see below for error");
        keys.put("command.unknown.argument", "Incorrect argument for command");
        keys.put("command.context.here", "<--[HERE]");
        keys.put("argument.entity.toomany", "Only one entity is allowed, but the provided selector allows more than one");
        keys.put("argument.player.toomany", "Only one player is allowed, but the provided selector allows more than one");
        keys.put("argument.player.entities", "Only players may be affected by this command, but the provided selector includes entities");
        keys.put("argument.entity.notfound.entity", "No entity was found");
        keys.put("argument.entity.invalid", "Invalid name or UUID");
        keys.put("argument.entity.selector.missing", "Missing selector type");
        keys.put("argument.block.id.invalid", "Unknown block type '%s'");
        keys.put("argument.entity.notfound.player", "No player was found");
        keys.put("argument.player.unknown", "That player does not exist");
        keys.put("argument.entity.selector.not_allowed", "Selector not allowed");
        keys.put("argument.entity.selector.unknown", "Unknown selector type '%s'");
        keys.put("permissions.requires.player", "A player is required to run this command here");
        keys.put("permissions.requires.entity", "An entity is required to run this command here");
        keys.put("multiplayer.player.joined", "%s joined the game");
        keys.put("multiplayer.player.left", "%s left the game");
        keys.put("death.attack.explosion", "%1$s blew up");
        keys.put("death.attack.explosion.player", "%1$s was blown up by %2$s");
    }

    public static synchronized Language m_128107_() {                     // getInstance
        if (instance == null) { instance = new Language(); instance.loadClasspath(); }
        return instance;
    }

    public String m_118919_(String key, String fallback) { return keys.getOrDefault(key, fallback); } // getOrDefault(key, fallback)

    /** Stand-in hook: adds the keys of one en_us.json stream. */
    public void load(InputStream in) {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) keys.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) {
            throw new RuntimeException("bad lang file: " + e, e);
        }
    }

    /** Stand-in hook: loads every assets/NAMESPACE/lang/en_us.json in the class loader's folders. */
    public void loadClasspath() {
        try {
            Enumeration<java.net.URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                java.net.URL root = roots.nextElement();
                // Only roots that are plain folders are read, so an en_us.json packed inside a jar
                // is skipped, unlike the game, which reads its vanilla file from its own jar.
                if (!"file".equals(root.getProtocol())) continue;
                File[] ns = new File(root.toURI()).listFiles();
                if (ns == null) continue;
                for (File n : ns) {
                    Path p = n.toPath().resolve("lang/en_us.json");
                    if (Files.isRegularFile(p)) try (InputStream in = Files.newInputStream(p)) { load(in); }
                }
            }
        } catch (Exception e) {
            System.err.println("[Language] " + e);
        }
    }
}
