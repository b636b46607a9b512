// Stand-in for Forge's PlayerInteractEvent
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;

    public PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
        this.hand = hand;
    }

    public InteractionHand getHand() { return hand; }

    /** The stack in the interacting hand. */
    public ItemStack getItemStack() { return getEntity().m_21120_(hand); }

    /** Right click on an entity; cancelling stops the interaction. */
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand);
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }

    /** Right click on a specific spot of an entity; cancelling stops the interaction. */
    public static class EntityInteractSpecific extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target) {
            super(player, hand);
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }

    /** Right click on a block: useBlock / useItem DENY stop that part, cancelling stops both. */
    public static class RightClickBlock extends PlayerInteractEvent {
        private Event.Result useBlock = Event.Result.DEFAULT;
        private Event.Result useItem = Event.Result.DEFAULT;

        public RightClickBlock(Player player, InteractionHand hand) { super(player, hand); }

        public Event.Result getUseBlock() { return useBlock; }
        public void setUseBlock(Event.Result result) { this.useBlock = result; }
        public Event.Result getUseItem() { return useItem; }
        public void setUseItem(Event.Result result) { this.useItem = result; }
    }

    /** Right click with an item in the air; cancelling stops the use. */
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) { super(player, hand); }
    }

    /** Left click on a block (starting to break it); cancelling stops it. */
    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player, InteractionHand hand) { super(player, hand); }
    }
}
