// Example addon: brings mymod's rice to the farmland box through its own data/ricebridge/crops/*.json.
package example.ricebridge;

import com.belrivik.CropAddons;

import net.neoforged.fml.common.Mod;

@Mod("ricebridge")
public final class RiceBridge {
    public RiceBridge() {
        // Passes this class, the mod id and the folder name "crops" to CropAddons.bootstrap during
        // mod construction.
        CropAddons.bootstrap(RiceBridge.class, "ricebridge", "crops");
    }
}
