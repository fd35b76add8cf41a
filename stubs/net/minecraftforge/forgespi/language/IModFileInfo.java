// Stand-in for Forge's net.minecraftforge.forgespi.language.IModFileInfo (written from the mod's calls).
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
