package dev.solroto.edit;

import dev.solroto.SolroToClient;
import dev.solroto.ModConfig;
import dev.solroto.text.RichText;
import dev.solroto.util.Chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Batch editing of items taken FROM INVENTORY slots.
 *
 * <p>Applies the same root commands per item as a manual edit.</p>
 *
 * <p>Work model: inventory items are not selectable directly — we SWAP them into a
 * hotbar slot, select it, send the commands, then swap everything back. Every
 * operation goes through the {@link Scheduler} and menu slots are resolved at
 * execution time; after each swap the selected item is checked against the expected
 * item type before any command is sent.</p>
 */
public final class BatchService {

    /** Batch action kinds. */
    public enum Action {
        /** Name only. */  NAME("Название"),
        /** Description (full set, optionally after reset). */ LORE("Описание"),
        /** Append one line as its own line (lore add), not merged into one. */  ADD_LORE("Добавить строку"),
        /** Clear the item name. */ CLEAR_NAME("Очистить название"),
        /** Clear the description. */ RESET_LORE("Очистить описание");

        public final String label;
        Action(String label) { this.label = label; }
    }

    private BatchService() {
    }

    /**
     * Starts batch editing for the given inventory indices.
     *
     * @param inventorySlots indices of {@link net.minecraft.world.entity.player.Inventory}
     *        (0-35 main+hotbar, 36-39 armour; off-hand 40 — supported too)
     * @return {@code true} if the job was started
     */
    public static boolean start(List<Integer> inventorySlots, Action action) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer p = client.player;
        if (p == null || client.getConnection() == null || client.gameMode == null) {
            Chat.error("Нужно быть на сервере.");
            return false;
        }
        // Container id 0 means only the player's own inventory menu is open. The menu-slot lookup
        // and the SWAP clicks below act on p.containerMenu, so they need that menu.
        if (p.containerMenu.containerId != 0) {
            Chat.error("Закройте открытый контейнер и попробуйте снова.");
            return false;
        }
        if (inventorySlots.isEmpty()) {
            Chat.warn("Не выбрано ни одного предмета.");
            return false;
        }
        List<String> commands = commandsFor(action);
        if (commands.isEmpty()) {
            Chat.warn("Нечего применять: текст пуст.");
            return false;
        }
        // Reject the whole batch if any command exceeds the configured length limit.
        int maxLen = ModConfig.get().maxCommandLength;
        // Checked before any step is queued, so an over-long command leaves every item untouched.
        for (String command : commands) {
            if (command.length() > maxLen) {
                Chat.error("Команда длиннее " + maxLen + " символов. Сократите текст или повысьте лимит в настройках.");
                return false;
            }
        }

        // Read while planning and restored by the final step. Changing the selection later in the
        // job does not change where it ends.
        int originalSlot = p.getInventory().getSelectedSlot();
        List<Scheduler.Step> steps = new ArrayList<>();
        int delay = Scheduler.delayTicks();
        int count = 0;

        for (Integer idx : inventorySlots) {
            // 40 (off-hand) is the highest index handled. Anything outside 0-40 is skipped without
            // a message.
            if (idx < 0 || idx > 40) continue;
            // Indices 0-8 are hotbar columns. They can be selected directly, so no swap is queued
            // for them.
            boolean alreadyInHotbar = idx <= 8;
            ItemStack source = p.getInventory().getItem(idx);
            if (source.isEmpty()) continue;
            // A single inventory item with swapping disabled aborts the whole batch, not just that
            // item.
            if (!alreadyInHotbar && !ModConfig.get().batchSwapItems) {
                Chat.error("Для предметов из инвентаря включите «Переставлять предметы из инвентаря» в настройках.");
                return false;
            }

            // A free hotbar column or a compatible fallback for armour and off-hand.
            int targetHotbar = alreadyInHotbar ? idx : findSwapSlot(p, idx);
            // Only armour and off-hand can get -1 here. findSwapSlot always returns a column
            // for main-inventory items.
            if (targetHotbar < 0) {
                String origin = idx >= 36 ? "Надетая броня или предмет в левой руке" : "Предмет из инвентаря";
                Chat.error(origin + " не переставляется: в хотбаре нет свободного или подходящего слота. Освободите один слот хотбара и повторите.");
                return false;
            }

            // The type is captured at planning time. verifySelected compares only this Item,
            // not the count or components.
            Item expected = source.getItem();

            // Per item the order is: swap in, select, verify, commands, swap back. Each item
            // goes back before the next one starts. That keeps the hotbar as it was during
            // planning, so the precomputed targetHotbar stays valid.
            if (!alreadyInHotbar) {
                steps.add(new Scheduler.Step(() -> beginSwap(idx, targetHotbar), 4));
            }
            // Selection runs even for hotbar items, because verification and the commands work
            // on the selected item.
            steps.add(new Scheduler.Step(() -> select(targetHotbar), 3));
            // Prove the server accepted the swap; otherwise abort before commands can mislabel items.
            steps.add(new Scheduler.Step(() -> verifySelected(idx, targetHotbar, expected), 1));
            // Every item gets the same command list, built once from the current session.
            for (String command : commands) {
                steps.add(new Scheduler.Step(() -> Scheduler.sendCommand(command), delay));
            }
            if (!alreadyInHotbar) {
                steps.add(new Scheduler.Step(() -> endSwap(idx, targetHotbar), 3));
            }
            // Counts only non-empty, in-range slots that actually got steps.
            count++;
        }

        // Reached when every index was out of range or pointed at an empty slot.
        if (count == 0) {
            Chat.warn("Все выбранные слоты пусты — применять нечего.");
            return false;
        }
        steps.add(new Scheduler.Step(() -> select(originalSlot), 1));
        Scheduler.start(action.label + " · " + count + " предм.", steps);
        return true;
    }

    /**
     * Heartbeat: if the job ended mid-swap (the item is still in the hotbar slot),
     * we still put it back — we keep what was taken in {@code pendingInv}.
     */
    public static void tick(Minecraft client) {
        // -1 means no item is currently swapped out of its slot.
        if (pendingInv < 0) return;
        // A pending swap with an idle scheduler means the job stopped between beginSwap and
        // endSwap, for example after an abort.
        if (!Scheduler.busy()) {
            // The job ended while an item was still swapped out — return it.
            LocalPlayer p = client.player;
            if (p != null) {
                swapBack(pendingInv, pendingHotbar);
            }
            // Cleared even without a player, so a stale swap is never replayed later.
            pendingInv = -1;
        }
    }

    private static int pendingInv = -1;
    private static int pendingHotbar = -1;

    private static int findSwapSlot(LocalPlayer player, int inv) {
        // A SWAP puts the hotbar item into the armour or off-hand slot. So use an empty column
        // first, or else an item that slot accepts (mayPlace).
        if (inv >= 36) {
            int menuSlot = menuSlotFor(player, inv);
            if (menuSlot < 0) return -1;
            Slot slot = player.containerMenu.getSlot(menuSlot);
            for (int hb = 0; hb < 9; hb++) {
                if (player.getInventory().getItem(hb).isEmpty()) {
                    return hb;
                }
            }
            for (int hb = 0; hb < 9; hb++) {
                ItemStack hot = player.getInventory().getItem(hb);
                if (!hot.isEmpty() && slot.mayPlace(hot)) {
                    return hb;
                }
            }
            return -1;
        }
        for (int hb = 0; hb < 9; hb++) {
            if (player.getInventory().getItem(hb).isEmpty()) return hb;
        }
        // For main-inventory slots SWAP just exchanges the two items and swapBack exchanges them
        // again. Any column works, so 0 is the fallback.
        return 0;
    }

    private static List<String> commandsFor(Action action) {
        EditSession s = EditSession.get();
        return switch (action) {
            case NAME -> List.of(CommandBuilder.rename(s.name()));
            case LORE -> CommandBuilder.lore(s.lore(), ModConfig.get().resetLoreBeforeApply);
            // Last non-blank line of the session.
            case ADD_LORE -> {
                RichText last = lastNonEmpty(s);
                // No non-blank line gives an empty list, which start() reports as nothing to
                // apply.
                yield last == null ? List.of() : CommandBuilder.loreAdd(last);
            }
            case CLEAR_NAME -> List.of(CommandBuilder.clearName());
            case RESET_LORE -> CommandBuilder.resetLore();
        };
    }

    private static RichText lastNonEmpty(EditSession s) {
        for (int i = s.lineCount() - 1; i >= 0; i--) {
            RichText line = s.line(i);
            if (line != null && !line.text().isBlank()) {
                return line;
            }
        }
        return null;
    }

    private static void select(int hotbarSlot) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) {
            Scheduler.abort("игрок не найден");
            return;
        }
        // Clamped to 0-8. The packet keeps the server's held slot in step with the client's.
        int slot = Math.max(0, Math.min(8, hotbarSlot));
        p.getInventory().setSelectedSlot(slot);
        p.connection.send(new ServerboundSetCarriedItemPacket(slot));
    }

    /**
     * Confirmation strategy: make sure the item in the selected hotbar slot
     * matches the expected type we saw in the source slot before the swap.
     *
     * <p>If it does not match, the server rejected the SWAP — the selected slot still
     * contains the old item. Swap back (for items taken from the inventory) and
     * abort, so that commands cannot be applied to the wrong item.</p>
     */
    private static void verifySelected(int inv, int hotbarSlot, Item expected) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) {
            Scheduler.abort("игрок не найден");
            return;
        }
        ItemStack selected = p.getInventory().getSelectedItem();
        // An empty selection counts as a failed swap even if the expected type matched nothing.
        if (!selected.isEmpty() && selected.getItem() == expected) {
            return; // the swap succeeded
        }
        // The swap was rejected: restore the inventory if we already took the item out.
        if (inv > 8) {
            swapBack(inv, hotbarSlot);
            // Cleared here so tick() does not swap a second time. A second SWAP would move the
            // item back out.
            pendingInv = -1;
        }
        // A failed swap means the server rejected moving this slot to the hotbar.
        Scheduler.abort("не удалось переставить предмет из слота " + (inv + 1)
                + " — сервер отклонил обмен. Освободите слот хотбара и повторите.");
    }

    private static void beginSwap(int inv, int hotbarSlot) {
        LocalPlayer p = Minecraft.getInstance().player;
        Minecraft client = Minecraft.getInstance();
        if (p == null || client.gameMode == null) {
            Scheduler.abort("игрок не найден");
            return;
        }
        int menuSlot = menuSlotFor(p, inv);
        if (menuSlot < 0) {
            Scheduler.abort("слот " + (inv + 1) + " недоступен");
            return;
        }
        // Recorded before the click, so tick() can still restore the item if the job ends right
        // after it.
        pendingInv = inv;
        pendingHotbar = hotbarSlot;
        // SWAP with a hotbar index as the button exchanges the menu slot with that hotbar column.
        // swapBack repeats the same call to undo it.
        client.gameMode.handleContainerInput(p.containerMenu.containerId, menuSlot, hotbarSlot, ContainerInput.SWAP, p);
        SolroToClient.LOGGER.info("ItemEdit batch: swap slot {} -> hotbar {}", inv, hotbarSlot);
    }

    private static void endSwap(int inv, int hotbarSlot) {
        swapBack(inv, hotbarSlot);
        pendingInv = -1;
    }

    private static void swapBack(int inv, int hotbarSlot) {
        LocalPlayer p = Minecraft.getInstance().player;
        Minecraft client = Minecraft.getInstance();
        // Fails silently: with no player or menu slot the item stays in the hotbar column.
        if (p == null || client.gameMode == null) {
            return;
        }
        int menuSlot = menuSlotFor(p, inv);
        if (menuSlot < 0) {
            return;
        }
        client.gameMode.handleContainerInput(p.containerMenu.containerId, menuSlot, hotbarSlot, ContainerInput.SWAP, p);
    }

    private static int menuSlotFor(LocalPlayer player, int inv) {
        // Menu slot numbers differ from Inventory indices, so the slot backed by the player
        // inventory is searched for.
        for (int i = 0; i < player.containerMenu.slots.size(); i++) {
            Slot slot = player.containerMenu.slots.get(i);
            if (slot.container == player.getInventory() && slot.getContainerSlot() == inv) {
                return i;
            }
        }
        return -1;
    }
}
