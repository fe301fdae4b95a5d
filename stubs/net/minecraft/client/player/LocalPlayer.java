// Stand-in for the game's local player (stubs/, see README): a name, an inventory, the open menu
// and the messages shown to the player.
package net.minecraft.client.player;

import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class LocalPlayer {

    public final ClientPacketListener connection;
    /** The player's own menu (id 0): armour head to feet, main rows, hotbar, off-hand. */
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu(0);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private final String name;
    private final Inventory inventory = new Inventory();

    public LocalPlayer(String name, ClientPacketListener connection) {
        this.name = name;
        this.connection = connection;
        // Unlike the game's inventory menu, which begins with a crafting result and a 2x2 grid
        // (slots 0-4), this one begins with armour, so menu slot n here is game slot n+5.
        for (int i = 39; i >= 36; i--) inventoryMenu.slots.add(new Slot(inventory, i));
        for (int i = 9; i < 36; i++) inventoryMenu.slots.add(new Slot(inventory, i));
        for (int i = 0; i < 9; i++) inventoryMenu.slots.add(new Slot(inventory, i));
        inventoryMenu.slots.add(new Slot(inventory, 40));
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    public void sendSystemMessage(Component message) {
        Main.print("[chat] " + message.getString());
    }

    public void sendOverlayMessage(Component message) {
        Main.print("[actionbar] " + message.getString());
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        Main.print("[sound] " + sound.location() + " " + volume + " " + pitch);
    }
}
