// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.blockentity.BlockEntityRenderer (written from the mod's calls).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    /** render */
    void m_6922_(T be, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay);

    /** shouldRenderOffScreen */
    default boolean m_5932_(T be) { return false; }

    /** getViewDistance */
    default int m_142163_() { return 64; }
}
