// Stand-in for the game's container clicks (stubs/, see README): a SWAP exchanges a slot of the
// open menu with a hotbar column, as the server would.
package net.minecraft.client.multiplayer;

import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class MultiPlayerGameMode {

    public void handleContainerInput(int containerId, int slotIndex, int button, ContainerInput input, LocalPlayer player) {
        if (containerId != player.containerMenu.containerId || slotIndex < 0 || slotIndex >= player.containerMenu.slots.size()) {
            Main.print("[server] rejected " + input + " in container " + containerId);
            return;
        }
        Slot slot = player.containerMenu.getSlot(slotIndex);
        ItemStack hotbar = player.getInventory().getItem(button);
        if (!slot.mayPlace(hotbar)) {
            Main.print("[server] rejected " + input + ": slot " + slotIndex + " does not take " + hotbar.getHoverName().getString());
            return;
        }
        player.getInventory().setItem(button, slot.getItem());
        slot.set(hotbar);
        Main.print("[server] " + input + " menu slot " + slotIndex + " <-> hotbar " + button);
    }
}
