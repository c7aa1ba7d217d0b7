// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.farmland.FarmCrop: the host's own crops and what the farmer
// asks of them.
package common.cn.nsimu.simukraft.farmland;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

public enum FarmCrop {
    WHEAT("wheat", Items.WHEAT_SEEDS, Blocks.WHEAT),
    CARROT("carrot", Items.CARROT, Blocks.CARROTS),
    POTATO("potato", Items.POTATO, Blocks.POTATOES),
    BEETROOT("beetroot", Items.BEETROOT_SEEDS, Blocks.BEETROOTS);

    public enum Layout {
        FULL
    }

    private final String id;
    private final Item seed;
    private final Block plant;

    FarmCrop(String id, Item seed, Block plant) {
        this.id = id;
        this.seed = seed;
        this.plant = plant;
    }

    public static FarmCrop fromId(String id) {
        for (FarmCrop crop : values()) {
            if (crop.id.equals(id)) {
                return crop;
            }
        }
        return null;
    }

    public Item seed() {
        return seed;
    }

    public Layout layout() {
        return Layout.FULL;
    }

    public boolean isStem() {
        return false;
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return "crop.simukraft." + id;
    }

    /** Every cell of a full layout is planted, whatever the box type and fertility stage. */
    public boolean shouldPlantAt(int boxType, int fertilityStage) {
        return layout() == Layout.FULL;
    }

    public BlockState plantState() {
        return plantBlock().defaultBlockState();
    }

    public Block plantBlock() {
        return plant;
    }

    /** The host's crops are all planted in full; none grows a separate produce block. */
    public Block produceBlock() {
        return null;
    }

    public boolean isOwnPlant(BlockState state) {
        return state.is(plantBlock());
    }

    public boolean isMatureFull(BlockState state) {
        return isOwnPlant(state) && state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
    }

    public boolean isProduce(BlockState state) {
        Block produce = produceBlock();
        return produce != null && state.is(produce);
    }
}
