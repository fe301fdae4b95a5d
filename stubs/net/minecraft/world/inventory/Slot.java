// Stand-in for Minecraft's menu slot (stubs/, see README): one index of a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class Slot {

    /** Armour slots 36-39 of the player inventory take only these, in that order. */
    private static final String[] ARMOUR = {"_boots", "_leggings", "_chestplate", "_helmet"};

    public final Container container;
    private final int index;

    public Slot(Container container, int index) {
        this.container = container;
        this.index = index;
    }

    public int getContainerSlot() {
        return index;
    }

    public ItemStack getItem() {
        return container.getItem(index);
    }

    public void set(ItemStack stack) {
        container.setItem(index, stack);
    }

    public boolean mayPlace(ItemStack stack) {
        if (container instanceof Inventory && index >= 36 && index <= 39) {
            return stack.isEmpty() || stack.getItem().id().endsWith(ARMOUR[index - 36]);
        }
        return true;
    }
}
