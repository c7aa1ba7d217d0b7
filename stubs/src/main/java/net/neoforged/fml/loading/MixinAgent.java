// Stand-in for NeoForge's launcher (the part that applies mixins): a java agent that starts Mixin and MixinExtras,
// adds the mixin configs that the mods.toml files on the class path name, and transforms every class as it loads.
package net.neoforged.fml.loading;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        for (ModFile file : ModFile.scanClassPath()) {
            for (String config : file.getMixinConfigs()) {
                Mixins.addConfiguration(config);
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // MixinExtras registers its extensions on the active transformer, so the transformer comes first.
        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        MixinExtrasBootstrap.init();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null) {
                    return null;
                }
                String name = className.replace('/', '.');
                try {
                    byte[] out = transformer.transformClassBytes(name, name, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class untransformed.
                    System.err.println("[MixinAgent] FAILED to transform " + name);
                    t.printStackTrace();
                    throw t;
                }
            }
        });
    }
}
