// Stand-in for SimuKraft 2.3.x's mod entry: registers the farmland box block and item and the packet handlers.
package common.cn.nsimu.simukraft;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxBlock;
import common.cn.nsimu.simukraft.network.SimuKraftNetwork;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.common.Mod;

@Mod("simukraft")
public final class SimuKraft {
    public static final ResourceLocation FARMLAND_BOX = ResourceLocation.fromNamespaceAndPath("simukraft", "nsuk_farmland_box");

    public SimuKraft() {
        Block box = Registry.register(BuiltInRegistries.BLOCK, FARMLAND_BOX, new FarmlandBoxBlock(BlockBehaviour.Properties.of()));
        Registry.register(BuiltInRegistries.ITEM, FARMLAND_BOX, new BlockItem(box, new Item.Properties()));
        SimuKraftNetwork.register();
    }
}
