/*
 * Builds and shows the client-side crop picker for a farmland box, starting from the server's
 * open-response packet. createUi assembles the panel, the search field and a scrollable list, and
 * hands the list to ListState, which rebuilds every row from scratch whenever the query changes or
 * a group is toggled. Rows come from three places: the built-in FarmCrop values (replaced by a
 * registered CropSpec with the same id), registered CropSpec entries grouped by source mod, and
 * bridged catalog entries not yet registered, which are merged into the same per-mod section.
 * Clicking a row or the back button only sends a packet to the server; the highlighted crop is the
 * one carried by the opening packet.
 */
package com.belrivik.client;

import client.cn.nsimu.simukraft.client.ui.SimuKraftUiTheme;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.texture.ColorBorderTexture;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.GuiTextureGroup;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.ItemStackTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.belrivik.api.CropRegistry;
import com.belrivik.api.CropSpec;
import com.belrivik.config.CropApiConfig;
import com.belrivik.nsuk.CropBridges;

import common.cn.nsimu.simukraft.farmland.FarmCrop;
import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenRequestPacket;
import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenResponsePacket;
import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxSetCropPacket;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Static-only holder for the screen builder and its helpers; the nested ListState carries the
 * per-screen mutable state.
 */
@OnlyIn(Dist.CLIENT)
public final class CropSelectScreen {
    /**
     * Shared by the row and its button so the button fills the full row height.
     */
    private static final int ROW_HEIGHT = 24;
    /**
     * Icon side length; the icon element is also set to not shrink, so it stays square next to the
     * flexible button.
     */
    private static final int ICON_SIZE = 18;
    /**
     * Height used by plain section titles, fold headers and the empty-list message alike.
     */
    private static final int HEADER_HEIGHT = 14;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_DIM = 0xFFBDBDBD;
    private static final int COLOR_SECTION = 0xFFF5F5A0;
    /**
     * Section key of the built-in group; mod sections use a "src:" prefix, so a mod id can never
     * produce this same key.
     */
    private static final String KEY_VANILLA = "vanilla";
    // 这些来源的分组始终展开，并在同品类中排在前面
    private static final Set<String> ALWAYS_EXPANDED = Set.of("farmersdelight", "kaleidoscope_cookery", "farm_and_charm");
    // 品类分组 饮食优先 啤酒
    private static final Set<String> DELIGHT_ADDONS = Set.of("bountifulharvest", "farmers_spell", "youkaisfeasts", "fruits_delight", "cuisinedelight", "barbequesdelight", "compatdelight", "refineddelight", "mynethersdelight", "ends_delight");
    /**
     * Ids in this set, together with the id checked by name and any id starting with "letsdo",
     * land in category 4, but only if the kaleidoscope prefix and delight checks in category() did
     * not match first.
     */
    private static final Set<String> LETSDO_MODS = Set.of("brewery", "vinery", "candlelight", "meadow", "herbalbrews");
    /**
     * Fixed display names checked by modName before the mod loader, so an id listed here shows
     * this name even when the mod's own metadata has another; Map.ofEntries rejects duplicate
     * keys, so a repeated id would fail class initialisation.
     */
    private static final Map<String, String> MOD_NAMES = Map.ofEntries(
            Map.entry("minecraft", "原版"),
            Map.entry("farmersdelight", "农夫乐事"),
            Map.entry("kaleidoscope_cookery", "森罗物语：厨房"),
            Map.entry("kaleidoscope_chinesefood", "森罗厨房：国味"),
            Map.entry("kaleidoscope_grilling", "森罗：炙烤"),
            Map.entry("kaleidoscope_dim_wine", "森罗物语：次元酒窖"),
            Map.entry("kaleidoscope_twilight", "森罗物语：暮色"),
            Map.entry("kaleidoscope_orchard", "森罗物语：果园"),
            Map.entry("kaleidoscope_tavern", "森罗物语：酒馆"),
            Map.entry("kaleidoscope_end", "森罗物语：末地"),
            Map.entry("kaleidoscope_nether", "森罗物语：下界"),
            Map.entry("kaleidoscope_sculk", "森罗物语：幽匿"),
            Map.entry("brewery", "酿酒"),
            Map.entry("herbalbrews", "草本茶"),
            Map.entry("farm_and_charm", "沉浸农艺"),
            Map.entry("vinery", "葡园酒香"),
            Map.entry("candlelight", "烛光晚餐"),
            Map.entry("meadow", "草甸"),
            Map.entry("ends_delight", "末地乐事"),
            Map.entry("mynethersdelight", "下界乐事"),
            Map.entry("cuisinedelight", "料理乐事"),
            Map.entry("dumplings_delight", "饺子乐事"),
            Map.entry("barbequesdelight", "烧烤乐事"),
            Map.entry("refineddelight", "精致存储：乐事"),
            Map.entry("compatdelight", "兼容乐事"),
            Map.entry("croptopia", "作物盛景"),
            Map.entry("culturaldelights", "文化乐事"),
            Map.entry("expandeddelight", "扩充乐事"),
            Map.entry("pineapple_delight", "凤梨乐事"),
            Map.entry("rusticdelight", "乡村乐事"),
            Map.entry("trailandtales_delight", "樱途旅事"),
            Map.entry("ubesdelight", "香芋乐事"),
            Map.entry("veggiesdelight", "蔬菜乐事"),
            Map.entry("youkaisfeasts", "妖怪盛宴"),
            Map.entry("immortalers_delight", "千古乐事"),
            Map.entry("gan_delight_reborn", "赣味乐事"));

    /**
     * Not instantiable; every entry point is static.
     */
    private CropSelectScreen() {
    }

    /**
     * Entry point called with the server's reply; returns silently when there is no client
     * instance.
     */
    public static void open(FarmlandBoxOpenResponsePacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return;
        }
        // Minecraft.execute queues UI construction and setScreen onto the client thread, whichever
        // thread calls open; the screen title is empty because the panel draws its own.
        minecraft.execute(() -> minecraft.setScreen(new CropScreen(createUi(packet), Component.empty())));
    }

    /**
     * Builds the full widget tree; ListState must exist before the search box because the text
     * field's responder is bound to it, and the first rebuild runs only once the list sits inside
     * the scroller.
     */
    private static ModularUI createUi(FarmlandBoxOpenResponsePacket packet) {
        // Both dimensions have floors, so a tiny window still lays out as at least 320 by 240
        // scaled pixels.
        int screenWidth = Math.max(320, Minecraft.getInstance().getWindow().getGuiScaledWidth());
        int screenHeight = Math.max(240, Minecraft.getInstance().getWindow().getGuiScaledHeight());
        UIElement root = new UIElement()
                .layout(layout -> {
                    layout.widthPercent(100);
                    layout.heightPercent(100);
                    layout.alignItems(AlignItems.CENTER);
                    layout.justifyContent(AlignContent.CENTER);
                    layout.paddingAll(8);
                });
        // The themed background panel covers the whole screen; the back button is positioned
        // absolutely so it does not disturb the centred shell.
        root.addChild(SimuKraftUiTheme.createShellPanel(screenWidth, screenHeight));
        // Going back reopens the box view by asking the server again for the same box position.
        root.addChild(topButton("gui.button.back", () -> back(packet.boxPos())));
        UIElement shell = new UIElement()
                .layout(layout -> {
                    layout.widthPercent(90);
                    layout.maxWidth(320);
                    // Example: a scaled height of 200 becomes 240 after the floor, giving 240 - 48
                    // = 192; at a height of 600 the cap of 236 applies.
                    layout.height(Math.min(236, screenHeight - 48));
                    layout.flexDirection(FlexDirection.COLUMN);
                    layout.alignItems(AlignItems.STRETCH);
                    layout.paddingAll(10);
                    layout.gapAll(6);
                })
                .addClass("simukraft_panel");
        shell.addChild(label(Component.translatable("gui.simukraft.farmland_box.select_crop_title"), Horizontal.CENTER, COLOR_TEXT, 16));
        shell.addChild(label(Component.translatable("gui.belrivik.select_crop.hint"), Horizontal.CENTER, COLOR_DIM, 12));
        UIElement list = new UIElement()
                .layout(layout -> {
                    layout.widthPercent(100);
                    layout.flexDirection(FlexDirection.COLUMN);
                    layout.alignItems(AlignItems.STRETCH);
                    layout.gapAll(4);
                });
        // The bridged catalogs are read once here and reused by every rebuild, while registry
        // lookups inside buildSections are repeated on each rebuild.
        ListState state = new ListState(packet, list, CropBridges.catalogs());
        shell.addChild(searchBox(state));
        ScrollerView scrollerView = new ScrollerView();
        scrollerView.scrollerStyle(s -> s.mode(ScrollerMode.VERTICAL));
        scrollerView.layout(layout -> {
            layout.widthPercent(100);
            // flex 1 lets the scroller take whatever height remains after the title, hint and
            // search box; minHeight 80 keeps it usable when the shell is short.
            layout.flex(1);
            layout.minHeight(80);
        });
        // Rebuilds replace only the children of this list element, so the scroller and its
        // position handling stay in place.
        scrollerView.addScrollViewChild(list);
        shell.addChild(scrollerView);
        // Initial fill with an empty query, which shows every non-hidden crop.
        state.rebuild();
        root.addChild(shell);
        // Esc closes the screen, but the inventory key does not, so that letter can still be typed
        // into the search field.
        return new ModularUI(SimuKraftUiTheme.createUi(root))
                .shouldCloseOnEsc(true)
                .shouldCloseOnKeyInventory(false);
    }

    /**
     * Wraps the text field in a fixed 22-pixel box with a dark fill and a one-pixel border; min,
     * max and no-shrink pin the height, so the column never squeezes it.
     */
    private static UIElement searchBox(ListState state) {
        UIElement box = new UIElement()
                .layout(layout -> {
                    layout.widthPercent(100);
                    layout.height(22);
                    layout.minHeight(22);
                    layout.maxHeight(22);
                    layout.flexShrink(0);
                })
                .style(style -> style.backgroundTexture(new GuiTextureGroup(
                        new ColorRectTexture(0xFF141418),
                        new ColorBorderTexture(1, 0xFF8A8A70))));
        TextField field = new TextField();
        // Accepts any characters, so ids with underscores or colons and translated names in any
        // script can be searched.
        field.setAnyString();
        // Each text change goes to setQuery, which trims the text and rebuilds only when the
        // trimmed value differs.
        field.setTextResponder(state::setQuery);
        field.layout(layout -> {
            layout.widthPercent(100);
            layout.height(22);
            layout.paddingLeft(6);
            layout.paddingRight(6);
            layout.paddingTop(5);
            layout.paddingBottom(5);
        });
        // The field's own background is cleared so the wrapper's fill and border show through.
        field.style(style -> style.backgroundTexture(IGuiTexture.EMPTY));
        field.textFieldStyle(textField -> textField
                .fontSize(9)
                .textColor(COLOR_TEXT)
                .cursorColor(COLOR_TEXT)
                .textShadow(false)
                .placeholder(Component.translatable("gui.belrivik.select_crop.search"))
                .focusOverlay(IGuiTexture.EMPTY));
        box.addChild(field);
        return box;
    }

    /**
     * One selectable crop line: item icon plus a flexible button; when selected is true the name
     * is wrapped in the crop_selected translation with the name as its argument.
     */
    private static UIElement cropRow(BlockPos boxPos, String cropId, ItemStack iconStack, Component name, boolean selected) {
        UIElement row = new UIElement()
                .layout(layout -> {
                    layout.widthPercent(100);
                    layout.height(ROW_HEIGHT);
                    layout.flexDirection(FlexDirection.ROW);
                    layout.alignItems(AlignItems.CENTER);
                    layout.gapAll(6);
                });
        UIElement icon = new UIElement()
                .layout(layout -> {
                    layout.width(ICON_SIZE);
                    layout.height(ICON_SIZE);
                    layout.flexShrink(0);
                })
                .style(style -> style.backgroundTexture(new ItemStackTexture(iconStack)));
        row.addChild(icon);
        Button button = new Button();
        button.setText(selected ? Component.translatable("gui.simukraft.farmland_box.crop_selected", name) : name);
        // select only sends a packet and leaves this screen unchanged.
        button.setOnClick(e -> select(boxPos, cropId));
        button.layout(layout -> {
            layout.height(ROW_HEIGHT);
            // flex 1 gives the button all the row width left after the icon and the 6-pixel gap.
            layout.flex(1);
        });
        row.addChild(button);
        return row;
    }

    /**
     * Plain, non-clickable header used for sections that cannot fold.
     */
    private static UIElement sectionTitle(Component title) {
        return label(title, Horizontal.LEFT, COLOR_SECTION, HEADER_HEIGHT);
    }

    /**
     * Header for a foldable section: a text-free button whose child label uses the expanded or
     * collapsed translation with the title as argument, transparent except for a hover tint;
     * onToggle comes from rebuild.
     */
    private static UIElement foldHeader(Component title, boolean open, Runnable onToggle) {
        Button button = new Button().noText();
        button.buttonStyle(style -> style
                .baseTexture(IGuiTexture.EMPTY)
                .hoverTexture(new ColorRectTexture(0x22F5F5A0))
                .pressedTexture(IGuiTexture.EMPTY));
        button.setOnClick(e -> onToggle.run());
        button.layout(layout -> {
            layout.widthPercent(100);
            layout.height(HEADER_HEIGHT);
            layout.flexDirection(FlexDirection.ROW);
            layout.alignItems(AlignItems.CENTER);
        });
        button.addChild(label(Component.translatable(
                open ? "gui.belrivik.select_crop.group_expanded" : "gui.belrivik.select_crop.group_collapsed", title),
                Horizontal.LEFT, COLOR_SECTION, HEADER_HEIGHT));
        return button;
    }

    /**
     * Small absolutely positioned button in the top-left corner, outside the flex flow of the
     * root.
     */
    private static Button topButton(String key, Runnable onClick) {
        Button button = new Button();
        button.setText(Component.translatable(key));
        button.setOnClick(e -> onClick.run());
        button.layout(layout -> {
            layout.positionType(TaffyPosition.ABSOLUTE);
            layout.left(5);
            layout.top(5);
            layout.width(50);
            layout.height(22);
        });
        return button;
    }

    /**
     * Full-width label of fixed height with shadowed text, vertically centred; the caller chooses
     * colour and horizontal alignment.
     */
    private static Label label(Component text, Horizontal horizontal, int color, int height) {
        Label label = new Label();
        label.setText(text);
        label.layout(layout -> {
            layout.widthPercent(100);
            layout.height(height);
        });
        label.textStyle(style -> style
                .textColor(color)
                .textShadow(true)
                .textAlignHorizontal(horizontal)
                .textAlignVertical(Vertical.CENTER));
        return label;
    }

    /**
     * Asks the server to set this box's crop to cropId.
     */
    private static void select(BlockPos boxPos, String cropId) {
        PacketDistributor.sendToServer(new FarmlandBoxSetCropPacket(boxPos, cropId));
    }

    /**
     * Sends an open request for the same box instead of switching screens locally.
     */
    private static void back(BlockPos boxPos) {
        PacketDistributor.sendToServer(new FarmlandBoxOpenRequestPacket(boxPos));
    }

    /**
     * An empty or blank query matches everything; otherwise the lowercased needle is compared with
     * the crop id and with the crop's translated name in the current language.
     */
    private static boolean matchesVanilla(String query, FarmCrop crop) {
        if (query.isBlank()) {
            return true;
        }
        String needle = query.toLowerCase(Locale.ROOT);
        return crop.id().contains(needle)
                || Component.translatable(crop.translationKey()).getString().toLowerCase(Locale.ROOT).contains(needle);
    }

    // 搜索匹配已注册 CropSpec
    private static boolean matchesSpec(String query, CropSpec spec) {
        if (query.isBlank()) {
            return true;
        }
        String needle = query.toLowerCase(Locale.ROOT);
        // Both the spec id and its translated display name are lowercased, so a query matches
        // either the internal id or the name shown in the list.
        return spec.id().toLowerCase(Locale.ROOT).contains(needle)
                || Component.translatable(spec.displayNameKey()).getString().toLowerCase(Locale.ROOT).contains(needle);
    }

    /**
     * Same rule as the other matchers, but the display name arrives already resolved to a string
     * by the caller.
     */
    private static boolean matchesBridged(String query, String cropId, String displayName) {
        if (query.isBlank()) {
            return true;
        }
        String needle = query.toLowerCase(Locale.ROOT);
        return cropId.toLowerCase(Locale.ROOT).contains(needle)
                || displayName.toLowerCase(Locale.ROOT).contains(needle);
    }

    // 该来源 MOD 的显示名 借 ModList 取最终 MOD 元信息名
    private static String modName(String modId) {
        // Lookup order: fixed table, then the mod loader's display name, then the raw id.
        String mapped = MOD_NAMES.get(modId);
        if (mapped != null) {
            return mapped;
        }
        // Any error while querying the mod list falls back to the raw id, so a title can always be
        // built.
        try {
            return ModList.get().getModContainerById(modId)
                    .map(container -> container.getModInfo().getDisplayName())
                    .filter(name -> name != null && !name.isBlank())
                    .orElse(modId);
        } catch (Throwable error) {
            return modId;
        }
    }

    // 品类 饮食优先 森罗次之 啤酒 其余
    private static int category(String sourceModId) {
        // Sort bucket for a source mod, lower first: 2 for delight-style ids, 3 for the
        // kaleidoscope prefix, 4 for the brewing set, 5 for everything else including null, blank
        // and the "unknown" bucket; the prefix check runs first, so "kaleidoscope_xdelight" scores
        // 3, not 2.
        if (sourceModId == null || sourceModId.isBlank()) {
            return 5;
        }
        String key = sourceModId.toLowerCase(Locale.ROOT);
        if (key.startsWith("kaleidoscope_")) {
            return 3;
        }
        if ("farmersdelight".equals(key) || key.contains("delight") || DELIGHT_ADDONS.contains(key)) {
            return 2;
        }
        if ("farm_and_charm".equals(key) || key.startsWith("letsdo") || LETSDO_MODS.contains(key)) {
            return 4;
        }
        return 5;
    }

    /**
     * Case-insensitive membership in ALWAYS_EXPANDED; null is never a base source.
     */
    private static boolean isBaseSource(String sourceModId) {
        return sourceModId != null && ALWAYS_EXPANDED.contains(sourceModId.toLowerCase(Locale.ROOT));
    }

    /**
     * Base sources never fold, and a source with exactly one remaining row gets a plain title
     * instead of a fold header.
     */
    private static boolean foldable(String sourceModId, int rowCount) {
        return !isBaseSource(sourceModId) && rowCount > 1;
    }

    /**
     * Comparator for mod sections: category first, then base sources ahead of others, then display
     * names by String.compareTo, which orders by UTF-16 code units, so "Alpha" sorts before "beta"
     * because uppercase letters come first.
     */
    private static int sourceOrder(String left, String right) {
        int categoryCompare = Integer.compare(category(left), category(right));
        if (categoryCompare != 0) {
            return categoryCompare;
        }
        boolean leftBase = isBaseSource(left);
        if (leftBase != isBaseSource(right)) {
            return leftBase ? -1 : 1;
        }
        return modName(left).compareTo(modName(right));
    }

    /**
     * One list group; key identifies it in ListState.open across rebuilds, and foldable decides
     * between a fold header and a plain title.
     */
    private record Section(String key, Component title, List<Row> rows, boolean foldable) {
    }

    /**
     * One crop entry: the id sent on click, its icon stack and its display name.
     */
    private record Row(String cropId, ItemStack icon, Component name) {
    }

    /**
     * Owns the list element and the mutable query and fold state for one open screen; every change
     * rebuilds all list children from scratch.
     */
    private static final class ListState {
        private final FarmlandBoxOpenResponsePacket packet;
        private final UIElement list;
        private final List<CropBridges.Catalog> catalogs;
        /**
         * Keys of foldable sections the user has toggled; it is never cleared, so choices survive
         * query changes for the life of the screen.
         */
        private final Set<String> open = new HashSet<>();
        /**
         * Always trimmed, never null.
         */
        private String query = "";

        private ListState(FarmlandBoxOpenResponsePacket packet, UIElement list, List<CropBridges.Catalog> catalogs) {
            this.packet = packet;
            this.list = list;
            this.catalogs = catalogs;
        }

        /**
         * Null becomes empty; an unchanged trimmed value returns early, so typing a trailing space
         * does not rebuild.
         */
        private void setQuery(String raw) {
            String next = raw == null ? "" : raw.trim();
            if (next.equals(this.query)) {
                return;
            }
            this.query = next;
            rebuild();
        }

        /**
         * A section is shown expanded when it cannot fold, when any query is active so matches are
         * visible, when the user opened it, or when it holds the box's current crop; sections
         * forced open stay open whatever the open set holds.
         */
        private boolean isOpen(Section section) {
            if (!section.foldable() || !this.query.isBlank() || this.open.contains(section.key())) {
                return true;
            }
            String current = this.packet.cropId();
            for (Row row : section.rows()) {
                if (row.cropId().equals(current)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Clears and refills the list; sections without rows are skipped, so no header appears for
         * them.
         */
        private void rebuild() {
            this.list.clearAllChildren();
            // Records whether any section had rows, to choose between the empty-catalogue and
            // no-match messages.
            boolean any = false;
            for (Section section : buildSections()) {
                if (section.rows().isEmpty()) {
                    continue;
                }
                any = true;
                boolean expand = isOpen(section);
                if (section.foldable()) {
                    // remove returns false when the key was absent, and only then is it added, so
                    // each click flips membership before the full rebuild.
                    this.list.addChild(foldHeader(section.title(), expand, () -> {
                        if (!this.open.remove(section.key())) {
                            this.open.add(section.key());
                        }
                        rebuild();
                    }));
                } else {
                    this.list.addChild(sectionTitle(section.title()));
                }
                if (expand) {
                    for (Row row : section.rows()) {
                        // The selected mark compares against the crop id from the opening packet,
                        // which does not change while the screen is open.
                        this.list.addChild(cropRow(this.packet.boxPos(), row.cropId(), row.icon(), row.name(), row.cropId().equals(this.packet.cropId())));
                    }
                }
            }
            if (!any) {
                Component empty = Component.translatable(this.query.isBlank()
                        ? "gui.belrivik.select_crop.empty"
                        : "gui.belrivik.select_crop.no_match");
                this.list.addChild(label(empty, Horizontal.LEFT, COLOR_DIM, HEADER_HEIGHT));
            }
        }

        /**
         * Produces the ordered sections: the built-in group first, then one section per source mod
         * in sourceOrder, each filtered by the current query.
         */
        private List<Section> buildSections() {
            List<Section> sections = new ArrayList<>();
            // 原版 固定置顶
            List<Row> vanilla = new ArrayList<>();
            // Built-in ids that also have a registered spec; the mod loop below skips them, so
            // each such crop appears once, in the built-in group.
            Set<String> registeredVanilla = new HashSet<>();
            for (FarmCrop crop : FarmCrop.values()) {
                CropSpec registered = CropRegistry.byId(crop.id());
                if (registered != null) {
                    registeredVanilla.add(crop.id());
                    // A registered spec replaces the built-in crop: if it is hidden from the UI
                    // the crop disappears entirely, and search matches use the spec's id and name.
                    if (!registered.workOrDefault().hiddenFromUi(registered) && matchesSpec(this.query, registered)) {
                        vanilla.add(new Row(registered.id(), new ItemStack(registered.icon()), Component.translatable(registered.displayNameKey())));
                    }
                    // Skips the built-in fallback row for ids the registry already covers.
                    continue;
                }
                if (matchesVanilla(this.query, crop)) {
                    vanilla.add(new Row(crop.id(), new ItemStack(crop.seed()), Component.translatable(crop.translationKey())));
                }
            }
            // The built-in group cannot fold and is dropped when the query leaves it empty.
            if (!vanilla.isEmpty()) {
                sections.add(new Section(KEY_VANILLA, Component.translatable("gui.belrivik.select_crop.group_vanilla"), vanilla, false));
            }
            // 已注册 MOD 作物 按来源与分组折叠 受 config 过滤
            Map<String, List<Row>> mods = new LinkedHashMap<>();
            // First non-blank group name key seen per source wins, in registry iteration order.
            Map<String, String> groupKeys = new LinkedHashMap<>();
            for (CropSpec spec : CropRegistry.all()) {
                // A spec is dropped when it is already in the built-in group, its source is
                // disabled in config, it is hidden from the UI, or it does not match the query.
                if (registeredVanilla.contains(spec.id())
                        || !CropApiConfig.isSourceEnabled(spec.sourceModId())
                        || spec.workOrDefault().hiddenFromUi(spec)
                        || !matchesSpec(this.query, spec)) {
                    continue;
                }
                // Specs without a source id are gathered under "unknown", which sorts in category
                // 5.
                String source = spec.sourceModId() == null || spec.sourceModId().isBlank() ? "unknown" : spec.sourceModId();
                mods.computeIfAbsent(source, key -> new ArrayList<>())
                        .add(new Row(spec.id(), new ItemStack(spec.icon()), Component.translatable(spec.displayNameKey())));
                if (spec.groupNameKey() != null && !spec.groupNameKey().isBlank()) {
                    groupKeys.putIfAbsent(source, spec.groupNameKey());
                }
            }
            // 尚未注册的bridged 作物 折入对应 MOD 分组 注册后由上一段接管
            Map<String, List<Row>> bridged = new LinkedHashMap<>();
            // The first catalog entry for an id wins; ids already in the registry are skipped
            // because the registered section shows them.
            Set<String> bridgedSeen = new HashSet<>();
            for (CropBridges.Catalog catalog : this.catalogs) {
                for (CropBridges.Entry entry : catalog.entries()) {
                    if (!bridgedSeen.add(entry.id()) || CropRegistry.byId(entry.id()) != null) {
                        continue;
                    }
                    // The seed's name is resolved to a string only for searching; the row itself
                    // keeps a translatable component.
                    String name = Component.translatable(entry.seed().getDescriptionId()).getString();
                    if (!matchesBridged(this.query, entry.id(), name)) {
                        continue;
                    }
                    String source = entry.sourceModId();
                    // An entry without its own source falls back to its catalog's mod id.
                    if (source == null || source.isBlank()) {
                        source = catalog.modId();
                    }
                    bridged.computeIfAbsent(source, key -> new ArrayList<>())
                            .add(new Row(entry.id(), new ItemStack(entry.seed()), Component.translatable(entry.seed().getDescriptionId())));
                }
            }
            // 按 modid 合并已注册与未注册 bridged 分组一个 MOD 只显示一个区
            Map<String, List<Row>> merged = new LinkedHashMap<>();
            // Registered rows are added first, then bridged rows, so within one mod section
            // registered crops come before bridged ones.
            Map<String, Component> mergedTitles = new LinkedHashMap<>();
            for (Map.Entry<String, List<Row>> entry : mods.entrySet()) {
                merged.computeIfAbsent(entry.getKey(), key -> new ArrayList<>()).addAll(entry.getValue());
                if (groupKeys.containsKey(entry.getKey())) {
                    mergedTitles.put(entry.getKey(), Component.translatable(groupKeys.get(entry.getKey())));
                }
            }
            for (Map.Entry<String, List<Row>> entry : bridged.entrySet()) {
                merged.computeIfAbsent(entry.getKey(), key -> new ArrayList<>()).addAll(entry.getValue());
                // putIfAbsent keeps a registry group title; only sources lacking one get the mod
                // display name.
                mergedTitles.putIfAbsent(entry.getKey(), Component.literal(modName(entry.getKey())));
            }
            List<String> sources = new ArrayList<>(merged.keySet());
            // List.sort is stable, so sources that compare equal keep registry-then-bridged
            // insertion order.
            sources.sort(CropSelectScreen::sourceOrder);
            for (String source : sources) {
                List<Row> rows = merged.get(source);
                // Registered sources with no group key fall back to the mod display name.
                Component title = mergedTitles.getOrDefault(source, Component.literal(modName(source)));
                // Foldability is computed on the filtered row count: a source with 3 crops where
                // the query leaves 1 gets a plain title with its single row shown.
                sections.add(new Section("src:" + source, title, rows, foldable(source, rows.size())));
            }
            return sections;
        }
    }

    /**
     * Thin ModularUIScreen subclass with no overrides; it only carries the built ModularUI.
     */
    private static final class CropScreen extends ModularUIScreen {
        private CropScreen(ModularUI modularUI, Component title) {
            super(modularUI, title);
        }

    }

}
