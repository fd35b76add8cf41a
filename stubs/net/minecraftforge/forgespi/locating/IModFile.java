// Stand-in for Forge's net.minecraftforge.forgespi.locating.IModFile (written from the mod's calls).
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** Path of a resource inside the mod file, e.g. findResource("data", "rkdcommand", "td", "fx.json"). */
    Path findResource(String... pathName);
    Path getFilePath();
}
