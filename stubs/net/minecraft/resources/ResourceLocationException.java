// Stand-in for Minecraft 1.20.1's net.minecraft.ResourceLocationException (kept next to ResourceLocation).
package net.minecraft.resources;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
