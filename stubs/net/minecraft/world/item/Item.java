// Stand-in for Minecraft's item type (stubs/, see README): one instance per id.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Item {

    private static final Map<String, Item> BY_ID = new ConcurrentHashMap<>();

    private final String id;

    private Item(String id) {
        this.id = id;
    }

    /** "diamond_sword" and "minecraft:diamond_sword" are the same item. */
    public static Item byId(String id) {
        String full = id.contains(":") ? id : "minecraft:" + id;
        return BY_ID.computeIfAbsent(full, Item::new);
    }

    public String id() {
        return id;
    }

    /** "minecraft:diamond_sword" is called "Diamond Sword". */
    public String defaultName() {
        StringBuilder name = new StringBuilder();
        for (String word : id.substring(id.indexOf(':') + 1).split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
