/*
 * Intercepts the host's crop selection and the box view built for display, both centred on the
 * per-box id that FarmlandBoxDataMixin saves and loads. setCrop decides by registry lookup whether
 * this addon or the host handles the request. The host path is followed by a cleanup of any API id
 * left on the box. buildView takes the host view and swaps in the stored API id when one is
 * present.
 */
package com.belrivik.mixin.v2;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.belrivik.api.CropRegistry;
import com.belrivik.api.CropSpec;
import com.belrivik.nsuk.AddonArbitration;
import com.belrivik.nsuk.FarmlandBoxDataExt;

import common.cn.nsimu.simukraft.farmland.FarmCrop;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxManager;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxService;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxView;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;

/**
 * # 把 API 作物选择挂到 {@link FarmlandBoxService}
 *
 * <p>已注册的 API 作物 id 走本插件路径：要求箱子空闲、清掉其他插件的 id、钉 {@code WHEAT}
 * 并持久化。其他 id 交给原版处理，成功后清掉本插件的作物 id。视图投影给出真实作物 id。
 */
@Mixin(value = FarmlandBoxService.class, remap = false)
public abstract class FarmlandBoxServiceMixin {

    @WrapMethod(method = "setCrop")
    private static boolean belrivik$setCrop(ServerLevel level, BlockPos pos, String cropId,
                                               Operation<Boolean> op) {
        // byId returns null for an id that is not a registered API crop, and that selects the host
        // path.
        CropSpec mine = CropRegistry.byId(cropId);
        if (mine != null) {
            FarmlandBoxManager manager  = FarmlandBoxManager.get(level);
            // getOrCreate, so choosing an API crop at a position with no data yet creates the box.
            FarmlandBoxData    data     = manager.getOrCreate(pos);
            if (data.running()) {
                return false; // 运行中的箱子不允许切换作物
            }
            AddonArbitration.clearForeignIds(data); // 清空其他插件的作物 id
            data.setCrop(FarmCrop.WHEAT);                    // 宿主枚举以 WHEAT 占位
            ((FarmlandBoxDataExt) data).belrivik$setCropId(mine.id());
            // Foreign ids are cleared and this id is set before persist, so the saved record
            // carries only this addon's id.
            manager.persist(data);
            return true;
        }
        // The host handles every unregistered id, and its result is returned as is.
        boolean result = op.call(level, pos, cropId);
        if (result) {
            // 原版设置成功后清掉本插件的作物 id，必要时持久化。
            FarmlandBoxManager manager = FarmlandBoxManager.get(level);
            // get rather than getOrCreate: if the host left no data at this position, there is
            // nothing to clear.
            FarmlandBoxData data = manager.get(pos);
            if (data != null) {
                // touched records whether anything changed, so persist runs only when needed.
                boolean touched = false;
                FarmlandBoxDataExt ext = (FarmlandBoxDataExt) data;
                if (!ext.belrivik$getCropId().isBlank()) {
                    ext.belrivik$setCropId("");
                    touched = true;
                }
                // 只有 cropId 属于宿主枚举时才清其他插件的作物 id。
                if (FarmCrop.fromId(cropId) != null) {
                    // The |= keeps touched true if the API id was cleared above, even when no
                    // foreign id was removed.
                    touched |= AddonArbitration.clearForeignIds(data);
                }
                if (touched) {
                    manager.persist(data);
                }
            }
        }
        return result;
    }

    @WrapMethod(method = "buildView")
    private static FarmlandBoxView belrivik$buildView(ServerLevel level, BlockPos pos,
                                                         Operation<FarmlandBoxView> op) {
        // The host view is built first; a null view passes straight through.
        FarmlandBoxView view = op.call(level, pos);
        if (view == null) return null;
        FarmlandBoxData data = FarmlandBoxManager.get(level).get(pos);
        if (data == null) return view;
        String realId = ((FarmlandBoxDataExt) data).belrivik$getCropId();
        // A blank id means a host crop, whose view already shows the right id.
        if (realId.isBlank()) return view;
        // 以真实作物 id 重建视图，其余字段照搬。
        return new FarmlandBoxView(view.boxPos(), view.hasCity(), realId, view.hasPlot(),
                view.plotMin(), view.plotMax(), view.hasChest(), view.chestPos(),
                view.running(), view.hasFarmer(), view.farmerName());
    }
}
