// Stand-in glue for Minecraft's data-pack loading: reads data/<ns>/<folder>/*.json from the classpath.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public final class DataFiles {
    private DataFiles() {}

    /** Every data/NS/FOLDER/NAME.json on the classpath as NS:NAME -> parsed JSON (sorted by id). */
    public static Map<ResourceLocation, JsonElement> list(String folder) {
        Map<ResourceLocation, JsonElement> out = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        try {
            Enumeration<URL> roots = DataFiles.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                Path data;
                if ("jar".equals(url.getProtocol())) {
                    URI uri = url.toURI();
                    FileSystem fs;
                    try { fs = FileSystems.getFileSystem(uri); } catch (FileSystemNotFoundException ex) { fs = FileSystems.newFileSystem(uri, Map.of()); }
                    data = fs.getPath("/data");
                } else {
                    data = Paths.get(url.toURI());
                }
                try (Stream<Path> nss = Files.list(data)) {
                    for (Path ns : (Iterable<Path>) nss::iterator) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path f : (Iterable<Path>) files::iterator) {
                                String rel = dir.relativize(f).toString().replace('\\', '/');
                                if (!rel.endsWith(".json")) continue;
                                String nsName = ns.getFileName().toString().replace("/", "");
                                out.put(new ResourceLocation(nsName, rel.substring(0, rel.length() - 5)),
                                        JsonParser.parseString(Files.readString(f)));
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new RuntimeException("Could not read data/*/" + folder, e);
        }
        return out;
    }
}
