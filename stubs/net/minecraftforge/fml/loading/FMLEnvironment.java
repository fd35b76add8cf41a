// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment: the launcher is a physical client.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
