/*
 * Mod entry point: the constructor registers the common config and subscribes a load-complete
 * listener on the mod bus. That listener queues work that runs crop discovery when the config
 * allows it, then logs the registry size and whether the five-stage takeover is available.
 */
package com.belrivik;

import com.mojang.logging.LogUtils;
import com.belrivik.api.CropRegistry;
import com.belrivik.config.CropApiConfig;
import com.belrivik.crop.CropDiscovery;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;

import org.slf4j.Logger;

/**
 * belrivik —— 跨模组作物作业 API 的模组入口：注册通用配置，并在加载完成时执行作物自动发现。
 */
@Mod(BelriVik.MODID)
public final class BelriVik {

    public static final String MODID = "belrivik";

    /** 日志记录器。 */
    public static final Logger LOGGER = LogUtils.getLogger();

    public BelriVik(IEventBus modEventBus, ModContainer modContainer) {
        // Registered in the constructor, before any lifecycle event, so the common config is in
        // place by the time onLoadComplete reads autoDiscovery().
        modContainer.registerConfig(ModConfig.Type.COMMON, CropApiConfig.SPEC);
        modEventBus.addListener(this::onLoadComplete);
    }

    /**
     * 加载完成：配置开启时自动发现作物，并汇报已注册作物数与五阶段接管是否可用。
     */
    private void onLoadComplete(FMLLoadCompleteEvent event) {
        event.enqueueWork(() -> {
            if (CropApiConfig.autoDiscovery()) {
                CropDiscovery.discover();
            }
            // Logged after the discovery step, so the count reflects the registry as it stands
            // once discovery has run.
            LOGGER.info("[belrivik] {} crops registered by addons; five-stage takeover: {}",
                    CropRegistry.all().size(),
                    com.belrivik.nsuk.WorkOutcomes.available() ? "enabled" : "disabled");
        });
    }
}
