// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.ModelPart (written from the mod's calls): a named tree of parts with rotations.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ModelPart {
    /** x, y, z, xRot, yRot, zRot */
    public float f_104203_, f_104204_;
    private final Map<String, ModelPart> children = new LinkedHashMap<>();

    public ModelPart() {}

    /** getChild: a part made on first ask, so any baked layer has the children asked for */
    public ModelPart m_171324_(String name) { return children.computeIfAbsent(name, n -> new ModelPart()); }

    /** render */
    public void m_104306_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {}

}
