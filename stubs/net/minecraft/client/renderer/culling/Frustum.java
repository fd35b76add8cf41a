// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.culling.Frustum (written from the mod's calls): sees everything.
package net.minecraft.client.renderer.culling;


public class Frustum {
}
