// Stand-in for Minecraft's player inventory (stubs/, see README): 0-8 hotbar, 9-35 main,
// 36-39 armour (feet to head), 40 off-hand, and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class Inventory extends Container {

    private int selected;

    public Inventory() {
        super(41);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return getItem(selected);
    }
}
