// Stand-in for Minecraft's BlockItem
package net.minecraft.world.item;

public class BlockItem extends Item {
    public BlockItem(Item.Properties properties) { super(properties); }
}
