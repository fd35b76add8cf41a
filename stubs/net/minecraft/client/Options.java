// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options (written from the mod's calls): hideGui and the movement keys.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

/**
 * Holds only these fields, each with a fixed default binding; the real Options loads its settings
 * and key bindings from the options file.
 */
public class Options {
    /** hideGui */
    public boolean f_92062_;
    /** keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    public final KeyMapping f_92086_ = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    public final KeyMapping f_92087_ = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    public final KeyMapping f_92088_ = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
    /** keyUse, keyAttack, keyPickItem (mouse buttons) */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
}
