// Stand-in for another crop addon's catalog, which belrivik's CropBridges reads by reflection: the crops that addon
// lets players pick. Whoever stands in for that addon adds the entries.
package com.xiaolianganmuchen.letsdocropaddons.crop;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.item.Item;

public final class CropCatalog {
    public record Entry(String id, Item seed, String sourceModId) {
    }

    private static final List<Entry> ENTRIES = new CopyOnWriteArrayList<>();

    private CropCatalog() {
    }

    public static void add(Entry entry) {
        ENTRIES.add(entry);
    }

    public static List<Entry> selectable() {
        return List.copyOf(ENTRIES);
    }

    public static Boolean isSelectable(String id) {
        return ENTRIES.stream().anyMatch(e -> e.id().equals(id));
    }
}
