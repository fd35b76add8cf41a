// Stand-in for Forge's net.minecraftforge.client.event.InputEvent (written from the mod's calls); fired by the client's use/attack/pick input.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    /** Attack (button 0), use (button 1) or pick block (button 2) is about to act; canceled = nothing happens. */
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        public static final int ATTACK = 0, USE = 1, PICK = 2;

        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public boolean isAttack() { return button == ATTACK; }
        public boolean isUseItem() { return button == USE; }
        public boolean isPickBlock() { return button == PICK; }
        public void setSwingHand(boolean value) { handSwing = value; }
    }
}
