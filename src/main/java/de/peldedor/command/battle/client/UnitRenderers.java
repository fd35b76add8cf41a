/*
 * Renders BattleUnit entities on the client through one dispatching renderer. Dispatch holds one
 * humanoid renderer and one golem renderer and forwards both drawing and texture lookup by the
 * unit's kind: GOLEM goes to Golem, and every other kind goes to Humanoid. Humanoid draws
 * player-skinned models with an armour layer, picks a skin and scale per kind, and sets arm poses
 * before each draw. Golem writes a per-team tint into its shared GolemModel right before drawing,
 * and GolemModel multiplies that tint into the colour it renders with and animates its limbs
 * itself.
 */
package de.peldedor.command.battle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.peldedor.command.battle.BattleUnit;
import de.peldedor.command.play.Teams;
import de.peldedor.command.sim.battle.UnitKind;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Items;

/** Client-side BattleUnit rendering: humanoids (player models with their armour layer)
 *  and a team-coloured iron golem. */
public final class UnitRenderers {
    private UnitRenderers() {}
    /**
     * Golem's constructor looks up its model parts under this location. GolemModel.layer()
     * supplies a definition whose parts use the names GolemModel reads.
     */
    public static final ModelLayerLocation GOLEM_LAYER =
        new ModelLayerLocation(new ResourceLocation("rkdcommand", "battle_golem"), "main");

    /**
     * Holds one instance of each renderer and routes every unit by kind, so both renderers are
     * shared across all units.
     */
    public static final class Dispatch extends EntityRenderer<BattleUnit> {
        private final Humanoid humanoid;
        private final Golem golem;

        public Dispatch(EntityRendererProvider.Context ctx) {
            super(ctx);
            humanoid = new Humanoid(ctx);
            golem = new Golem(ctx);
        }

        @Override
        public void m_7392_(BattleUnit e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
            // Any kind other than GOLEM, including kinds added later, is drawn as a humanoid.
            if (e.kind() == UnitKind.GOLEM) golem.m_7392_(e, yaw, pt, pose, buf, light);
            else humanoid.m_7392_(e, yaw, pt, pose, buf, light);
        }

        @Override
        public ResourceLocation m_5478_(BattleUnit e) {
            return e.kind() == UnitKind.GOLEM ? golem.m_5478_(e) : humanoid.m_5478_(e);
        }

        @Override
        public boolean m_5523_(BattleUnit e, Frustum f, double x, double y, double z) {
            return super.m_5523_(e, f, x, y, z);
        }
    }

    /**
     * Builds the main model from one model layer and the armour layer from two more, all taken
     * from the same context.
     */
    static final class Humanoid extends HumanoidMobRenderer<BattleUnit, HumanoidModel<BattleUnit>> {
        static final ResourceLocation SOLDIER = new ResourceLocation("textures/entity/player/wide/steve.png");
        static final ResourceLocation ARCHER = new ResourceLocation("textures/entity/player/wide/noor.png");
        static final ResourceLocation SCOUT = new ResourceLocation("textures/entity/player/wide/kai.png");

        Humanoid(EntityRendererProvider.Context ctx) {
            super(ctx, new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171223_)), 0.5f);
            this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171226_)),
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171227_)),
                ctx.m_266367_()));
        }

        @Override
        public void m_7392_(BattleUnit e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
            // Bow pose only for units carrying a bow.
            boolean bow = e.m_21205_().m_150930_(Items.f_42411_);
            f_115290_.f_102816_ = bow && e.m_5912_() ? HumanoidModel.ArmPose.BOW_AND_ARROW : HumanoidModel.ArmPose.ITEM;
            f_115290_.f_102815_ = bow && e.m_5912_() ? HumanoidModel.ArmPose.BOW_AND_ARROW : HumanoidModel.ArmPose.EMPTY;
            super.m_7392_(e, yaw, pt, pose, buf, light);
        }

        @Override
        protected void m_7546_(BattleUnit e, PoseStack pose, float pt) {
            // Only scouts are scaled, to 0.88 on every axis. Other kinds keep the default size.
            if (e.kind() == UnitKind.SCOUT) pose.m_85841_(0.88f, 0.88f, 0.88f);
        }

        @Override
        public ResourceLocation m_5478_(BattleUnit e) {
            // ARCHER and SCOUT have their own skins, and every other kind falls back to SOLDIER.
            return switch (e.kind()) { case ARCHER -> ARCHER; case SCOUT -> SCOUT; default -> SOLDIER; };
        }
    }

    /** Iron golem model with a team-colour tint. */
    public static final class GolemModel extends HierarchicalModel<BattleUnit> {
        private final ModelPart root, head, rightArm, leftArm, rightLeg, leftLeg;
        /**
         * Multipliers set by Golem before each draw. Each starts at 1, which leaves colours
         * unchanged.
         */
        float r = 1, g = 1, b = 1; // tint

        GolemModel(ModelPart root) {
            this.root = root;
            this.head = root.m_171324_("head");
            this.rightArm = root.m_171324_("right_arm");
            this.leftArm = root.m_171324_("left_arm");
            this.rightLeg = root.m_171324_("right_leg");
            this.leftLeg = root.m_171324_("left_leg");
        }

        public static LayerDefinition layer() {
            return IronGolemModel.m_170698_();
        }

        @Override public ModelPart m_142109_() { return root; }

        @Override
        public void m_6973_(BattleUnit e, float limbSwing, float amount, float age, float headYaw, float headPitch) {
            // Converts the head angles from degrees to radians (π/180).
            head.f_104204_ = headYaw * 0.017453292f;
            head.f_104203_ = headPitch * 0.017453292f;
            // The legs swing in opposite phase on a triangle wave with period 13, scaled by
            // amount. When amount is 1 and the wave is 1, the right leg is at -1.5 and the left at
            // 1.5.
            rightLeg.f_104203_ = -1.5f * tri(limbSwing, 13.0f) * amount;
            leftLeg.f_104203_ = 1.5f * tri(limbSwing, 13.0f) * amount;
            rightLeg.f_104204_ = 0; leftLeg.f_104204_ = 0;
            // While m_21324_ reports a positive value, both arms swing together to -2.0 +
            // 1.5·Mth.m_14031_(attack·π). Otherwise each arm swings against the leg on its own
            // side, offset by -0.2: a wave of 1 gives the right arm 1.3 and the left arm -1.7.
            float attack = e.m_21324_(age - e.f_19797_);
            if (attack > 0.0f) {
                rightArm.f_104203_ = -2.0f + 1.5f * Mth.m_14031_(attack * 3.1415927f);
                leftArm.f_104203_ = rightArm.f_104203_;
            } else {
                rightArm.f_104203_ = (-0.2f + 1.5f * tri(limbSwing, 13.0f)) * amount;
                leftArm.f_104203_ = (-0.2f - 1.5f * tri(limbSwing, 13.0f)) * amount;
            }
        }

        /**
         * Triangle wave: for non-negative v with period 13, v = 0 gives 1, v = 3.25 gives 0 and v
         * = 6.5 gives -1, then it repeats.
         */
        static float tri(float v, float period) {
            return (Math.abs(v % period - period * 0.5f) - period * 0.25f) / (period * 0.25f);
        }

        @Override
        public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay,
                            float red, float green, float blue, float alpha) {
            // Multiplies the caller's colour by the stored tint, so the tint darkens channels and
            // never brightens them.
            super.m_7695_(pose, vc, light, overlay, red * r, green * g, blue * b, alpha);
        }
    }

    static final class Golem extends MobRenderer<BattleUnit, GolemModel> {
        static final ResourceLocation TEX = new ResourceLocation("textures/entity/iron_golem/iron_golem.png");

        Golem(EntityRendererProvider.Context ctx) {
            super(ctx, new GolemModel(ctx.m_174023_(GOLEM_LAYER)), 0.7f);
        }

        @Override
        public void m_7392_(BattleUnit e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
            // Picks the team's dye colour, wrapping team numbers over 8 entries, so teams 1 and 9
            // share a colour.
            int rgb = Teams.DYES[e.team() % 8].m_41071_();
            // team colour, kept bright enough that the grey golem isn't black
            this.f_115290_.r = 0.45f + 0.55f * ((rgb >> 16) & 0xff) / 255f;
            this.f_115290_.g = 0.45f + 0.55f * ((rgb >> 8) & 0xff) / 255f;
            this.f_115290_.b = 0.45f + 0.55f * (rgb & 0xff) / 255f;
            super.m_7392_(e, yaw, pt, pose, buf, light);
        }

        @Override
        public ResourceLocation m_5478_(BattleUnit e) {
            return TEX;
        }
    }
}
