// Stand-in for Minecraft's MenuType
package net.minecraft.world.inventory;

/** A menu kind; Forge's IForgeMenuType builds it and keeps the menu factory. */
public class MenuType<T extends AbstractContainerMenu> {
    public MenuType() {}
}
