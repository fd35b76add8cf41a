// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.LevelRenderer (written from the mod's calls): draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    /** renderLineBox(pose, consumer, box, r, g, b, a) */
    public static void m_109646_(PoseStack pose, VertexConsumer vc, AABB box, float r, float g, float b, float a) {}

}
