// Stand-in for Forge's net.minecraftforge.fml.ModList (written from the mod's calls): loaded mod ids and mod files.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModFile> mods = new LinkedHashMap<>();

    private ModList() {
        // Unlike Forge, where each id maps to its own file, both ids here share one class loader,
        // so they report the same file path and resources.
        mods.put("minecraft", new ModFile(ModList.class.getClassLoader()));
        mods.put("forge", new ModFile(ModList.class.getClassLoader()));
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public IModFileInfo getModFileById(String modId) { return mods.get(modId); }

    /** Launcher glue: marks a mod id loaded; its files are looked up through the class loader of modClass. */
    public void addMod(String modId, Class<?> modClass) {
        mods.put(modId, new ModFile(modClass.getClassLoader()));
    }

    /** A mod file whose resources are the class path resources of the mod's class loader. */
    static final class ModFile implements IModFileInfo, IModFile {
        private final ClassLoader loader;

        ModFile(ClassLoader loader) { this.loader = loader; }

        @Override public IModFile getFile() { return this; }

        @Override
        public Path findResource(String... pathName) {
            String joined = String.join("/", pathName);
            while (joined.startsWith("/")) joined = joined.substring(1);
            // The whole class path is searched, so another jar's copy can win; Forge looks only
            // inside this mod's file.
            URL url = loader.getResource(joined);
            if (url != null) {
                try { return toPath(url.toURI()); }
                catch (Exception ignored) {}
            }
            return getFilePath().resolve(joined);
        }

        @Override
        public Path getFilePath() {
            URL url = loader.getResource("META-INF/mods.toml");
            try {
                if (url != null) {
                    Path p = toPath(url.toURI());
                    return p.getParent().getParent();
                }
            } catch (Exception ignored) {}
            return Paths.get(".").toAbsolutePath().normalize();
        }

        private static Path toPath(URI uri) throws IOException {
            if ("jar".equals(uri.getScheme())) {
                FileSystem fs;
                try { fs = FileSystems.newFileSystem(uri, Map.of()); }
                catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(uri); }
                String s = uri.toString();
                return fs.getPath(s.substring(s.indexOf("!/") + 1));
            }
            return Paths.get(uri);
        }
    }
}
