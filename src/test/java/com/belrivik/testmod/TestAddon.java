/*
 * Registers the tests' addon; its constructor bootstraps two JSON folders, crops and layouts.
 */
package com.belrivik.testmod;

import com.belrivik.CropAddons;

import net.neoforged.fml.common.Mod;

/** The tests' addon: its JSON crops, in its own folder, go through CropAddons.bootstrap as an addon's would. */
@Mod("testaddon")
public final class TestAddon {
    public TestAddon() {
        // Both calls pass the same class and mod id; only the folder differs.
        CropAddons.bootstrap(TestAddon.class, "testaddon", "crops");
        CropAddons.bootstrap(TestAddon.class, "testaddon", "layouts");
    }
}
