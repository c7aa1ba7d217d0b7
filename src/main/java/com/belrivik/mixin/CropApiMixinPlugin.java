/*
 * Decides which integration mixin groups may apply by reading the simukraft farmland classes as
 * raw class files with ASM and checking that the required method names and descriptors are
 * present. The first shouldApplyMixin call runs every check once under a lock and stores the
 * results in static flags; every later decision only reads those flags. The server flag gates
 * every other group, so a failed server check turns all groups off. When the FarmCrop or client
 * class files cannot be read, the check falls back to a mod-version whitelist; any other
 * unreadable class or mismatched signature disables its group.
 */
package com.belrivik.mixin;

import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.neoforged.fml.ModList;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * 农田盒作物联动的入口守卫：核对 simukraft 的农田盒 API 后按组放行联动 mixin。
 *
 * <p>核对范围：服务端 {@code FarmCrop} 契约方法、{@code FarmlandBoxData/Service/Manager}、
 * {@code FarmlandFarmingService.tickBox}；阶段、距离、工作锚点各组的方法签名；以及客户端
 * {@code FarmlandCropScreen.open(Response)}、{@code FarmlandBoxScreenOpener.cropLine(Response)}。
 * 实现用 ASM 只读类文件拿方法表。</p>
 *
 * <p>任一目标不匹配 → 对应组跳过、记录日志。</p>
 */
public final class CropApiMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Internal-name prefix with slashes rather than dots; methods appends ".class" to form a
     * resource path such as common/cn/nsimu/simukraft/farmland/FarmCrop.class.
     */
    private static final String FARMLAND = "common/cn/nsimu/simukraft/farmland/";
    /**
     * Descriptor fragments that are concatenated into full method descriptors; for example
     * "needsTillWork(" + LEVEL + BOX + POS + ")Z" gives a ServerLevel, FarmlandBoxData, BlockPos
     * parameter list returning boolean.
     */
    private static final String LEVEL = "Lnet/minecraft/server/level/ServerLevel;";
    private static final String BOX = "Lcommon/cn/nsimu/simukraft/farmland/FarmlandBoxData;";
    private static final String LIST = "Ljava/util/List;";
    private static final String POS = "Lnet/minecraft/core/BlockPos;";
    private static final String RESULT = "Lcommon/cn/nsimu/simukraft/farmland/FarmlandWorkResult;";
    private static final String CROP = "Lcommon/cn/nsimu/simukraft/farmland/FarmCrop;";

    /**
     * Guards one-time evaluation; all result flags start false until ensureChecked assigns them.
     */
    private static boolean checked;
    /**
     * Master flag: each other group's flag is ANDed with it, so every group is disabled when it is
     * false.
     */
    private static boolean serverOk;
    private static boolean clientOk;
    private static boolean openerOk;
    private static boolean stagesOk;
    private static boolean reachOk;
    private static boolean geometryOk;

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Checks are run lazily on the first decision, not in onLoad.
        ensureChecked();
        // Matching is by substring of the full mixin class name, and the named groups are tested
        // before the package fallback. A name containing both FarmlandBoxScreenOpenerMixin and
        // .v2.client. is therefore governed by openerOk, not clientOk.
        if (mixinClassName.contains("FarmlandBoxScreenOpenerMixin")) {
            return openerOk; // 打开器组：核对不过就不应用
        }
        // 阶段/距离/工作锚点三组各自独立核对，逐条放行
        if (mixinClassName.contains("FarmlandStageMixin")) {
            return stagesOk;
        }
        if (mixinClassName.contains("FarmlandReachMixin")) {
            return reachOk;
        }
        if (mixinClassName.contains("FarmlandWorkGeometryMixin")) {
            return geometryOk;
        }
        // .client. 包与服务端 mixin 各自独立核对
        return mixinClassName.contains(".v2.client.") ? clientOk : serverOk;
    }

    @Override
    public void acceptTargets(Set<String> targets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the mixin config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    private static synchronized void ensureChecked() {
        if (checked) {
            return;
        }
        // The flag is set before the checks run, so a later call never reruns them, even if a
        // check fails partway; flags not yet assigned then stay false.
        checked = true;
        ClassLoader loader = CropApiMixinPlugin.class.getClassLoader();
        serverOk = checkServer(loader);
        // Short-circuit && skips each dependent check entirely when the server check failed,
        // leaving that flag false.
        clientOk = serverOk && checkClient(loader);
        openerOk = serverOk && checkOpener(loader);
        stagesOk = serverOk && checkStages(loader);
        reachOk = serverOk && checkReach(loader);
        geometryOk = serverOk && checkGeometry(loader);
        LOGGER.info(
                "[belrivik] simukraft {} integration: server={}, client={}, opener={}, stages={}, reach={}, geometry={}",
                modVersion(), serverOk, clientOk, openerOk, stagesOk, reachOk, geometryOk);
        if (!serverOk) {
            LOGGER.warn("[belrivik] simukraft 农田盒 API 不匹配，已跳过联动（作物本体不受影响）");
        }
    }

    private static String modVersion() {
        // Any failure while reading the mod list yields "?", which knownVersion then rejects
        // because it has neither accepted prefix.
        try {
            return ModList.get().getModContainerById("simukraft")
                    .map(container -> container.getModInfo().getVersion().toString())
                    .orElse("?");
        } catch (Throwable t) {
            return "?";
        }
    }

    /** 只接受已知农田盒 2.2.x / 2.3.x；契约类无法读取时退到版本白名单兜底。 */
    private static boolean knownVersion() {
        String version = modVersion();
        // Plain prefix test: "2.3.1" passes, while "2.30.0" and "2.1.5" fail because the character
        // after "2.3" or "2.2" must be a dot.
        return version.startsWith("2.2.") || version.startsWith("2.3.");
    }

    private static boolean checkServer(ClassLoader loader) {
        try {
            Set<String> crop = methods(loader, FARMLAND + "FarmCrop");
            // A null set means the class file could not be read, which is a different case from a
            // missing method.
            if (crop == null) {
                return knownVersion(); // 契约类读不到 → 版本白名单兜底
            }
            // Each entry is the method name directly followed by its JVM descriptor; for example
            // shouldPlantAt(II)Z is two ints returning boolean. All twelve must be present, or the
            // whole integration is rejected.
            if (!(crop.contains("seed()Lnet/minecraft/world/item/Item;")
                    && crop.contains("layout()Lcommon/cn/nsimu/simukraft/farmland/FarmCrop$Layout;")
                    && crop.contains("isStem()Z")
                    && crop.contains("id()Ljava/lang/String;")
                    && crop.contains("translationKey()Ljava/lang/String;")
                    && crop.contains("shouldPlantAt(II)Z")
                    && crop.contains("plantState()Lnet/minecraft/world/level/block/state/BlockState;")
                    && crop.contains("plantBlock()Lnet/minecraft/world/level/block/Block;")
                    && crop.contains("produceBlock()Lnet/minecraft/world/level/block/Block;")
                    && crop.contains("isOwnPlant(Lnet/minecraft/world/level/block/state/BlockState;)Z")
                    && crop.contains("isMatureFull(Lnet/minecraft/world/level/block/state/BlockState;)Z")
                    && crop.contains("isProduce(Lnet/minecraft/world/level/block/state/BlockState;)Z"))) {
                return false;
            }
            // The data, service, manager and farming checks run in this order and stop at the
            // first failure. None of them has a version fallback, so an unreadable class here
            // fails the check.
            return checkData(loader) && checkService(loader) && checkManager(loader)
                    && checkFarming(loader);
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean checkData(ClassLoader loader) {
        Set<String> data = methods(loader, FARMLAND + "FarmlandBoxData");
        // Setters and getters are matched with exact return types, so a setter changed to return
        // something other than void fails the check.
        return data != null
                && data.contains("toTag()Lnet/minecraft/nbt/CompoundTag;")
                && data.contains("fromTag(Lnet/minecraft/nbt/CompoundTag;)Lcommon/cn/nsimu/simukraft/farmland/FarmlandBoxData;")
                && data.contains("setCrop(Lcommon/cn/nsimu/simukraft/farmland/FarmCrop;)V")
                && data.contains("setRunning(Z)V")
                && data.contains("running()Z");
    }

    private static boolean checkService(ClassLoader loader) {
        Set<String> service = methods(loader, FARMLAND + "FarmlandBoxService");
        return service != null
                && service.contains("setCrop(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Ljava/lang/String;)Z")
                && service.contains("buildView(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;"
                + ")Lcommon/cn/nsimu/simukraft/farmland/FarmlandBoxView;");
    }

    private static boolean checkManager(ClassLoader loader) {
        Set<String> manager = methods(loader, FARMLAND + "FarmlandBoxManager");
        // Two overloads named get are told apart only by their descriptors. One takes a
        // ServerLevel and returns the manager, the other takes a BlockPos and returns box data.
        return manager != null
                && manager.contains("get(Lnet/minecraft/server/level/ServerLevel;)"
                + "Lcommon/cn/nsimu/simukraft/farmland/FarmlandBoxManager;")
                && manager.contains("get(Lnet/minecraft/core/BlockPos;)"
                + BOX)
                && manager.contains("getOrCreate(Lnet/minecraft/core/BlockPos;)"
                + BOX)
                && manager.contains("persist(" + BOX + ")V");
    }

    /** 农田机械中心联动：核对 tickBox 签名。 */
    private static boolean checkFarming(ClassLoader loader) {
        Set<String> farming = methods(loader, FARMLAND + "FarmlandFarmingService");
        // The trailing J in the descriptor is a long parameter, and V means the method must return
        // void.
        return farming != null && farming.contains(
                "tickBox(Lnet/minecraft/server/level/ServerLevel;"
                        + "Lcommon/cn/nsimu/simukraft/farmland/FarmlandBoxManager;"
                        + BOX
                        + "Lcommon/cn/nsimu/simukraft/farmland/FarmlandFarmingService$BoxRuntime;"
                        + "J)V");
    }

    /**
     * 阶段联动：核对五类工作的 needs/apply 方法及 hasSeed 等工具方法，且 FarmlandWorkResult 类须存在。
     *
     * <p>任一缺失则该组跳过。</p>
     */
    private static boolean checkStages(ClassLoader loader) {
        Set<String> farming = methods(loader, FARMLAND + "FarmlandFarmingService");
        // FarmlandWorkResult only has to be readable; its method set is not inspected.
        if (farming == null || methods(loader, FARMLAND + "FarmlandWorkResult") == null) {
            return false;
        }
        // Parameter lists differ per phase. Water, bonemeal and harvest take the List in both
        // needs and apply, while till takes none and plant takes it only in apply. A swapped or
        // missing List fails the match.
        return farming.contains("needsWaterWork(" + LEVEL + BOX + LIST + POS + ")Z")
                && farming.contains("applyWaterWork(" + LEVEL + BOX + LIST + POS + ")" + RESULT)
                && farming.contains("needsTillWork(" + LEVEL + BOX + POS + ")Z")
                && farming.contains("applyTillWork(" + LEVEL + BOX + POS + ")" + RESULT)
                && farming.contains("needsPlantWork(" + LEVEL + BOX + POS + ")Z")
                && farming.contains("applyPlantWork(" + LEVEL + BOX + LIST + POS + ")" + RESULT)
                && farming.contains("needsBonemealWork(" + LEVEL + BOX + LIST + POS + ")Z")
                && farming.contains("applyBonemealWork(" + LEVEL + BOX + LIST + POS + ")" + RESULT)
                && farming.contains("needsHarvestWork(" + LEVEL + BOX + POS + ")Z")
                && farming.contains("applyHarvestWork(" + LEVEL + BOX + LIST + POS + ")" + RESULT)
                && farming.contains("hasSeed(" + LEVEL + LIST + CROP + ")Z")
                && farming.contains("farmerStatusLabel(" + LEVEL + "Ljava/lang/String;"
                + CROP + ")Ljava/lang/String;")
                && farming.contains("usesGroupedFarmScan"
                + "(Lcommon/cn/nsimu/simukraft/farmland/FarmlandWorkPhase;)Z");
    }

    /** 工作点距离门必需：isCloseEnoughToWork；缺则整组降级跳过。 */
    private static boolean checkReach(ClassLoader loader) {
        Set<String> farming = methods(loader, FARMLAND + "FarmlandFarmingService");
        // The citizen and entity types come from other simukraft packages, not from the farmland
        // prefix.
        return farming != null && farming.contains("isCloseEnoughToWork("
                + LEVEL + POS + "Lcommon/cn/nsimu/simukraft/citizen/CitizenData;"
                + "Lcommon/cn/nsimu/simukraft/entity/CitizenEntity;"
                + "Lcommon/cn/nsimu/simukraft/farmland/FarmlandWorkTarget;)Z");
    }

    /** 工作锚点联动：核对 FarmlandWorkGeometry.workAnchorFor 签名。 */
    private static boolean checkGeometry(ClassLoader loader) {
        Set<String> geometry = methods(loader, FARMLAND + "FarmlandWorkGeometry");
        // Both BlockPos parameters must be present, and the method must return a Vec3.
        return geometry != null && geometry.contains("workAnchorFor("
                + LEVEL + POS + POS + ")Lnet/minecraft/world/phys/Vec3;");
    }

    private static boolean checkClient(ClassLoader loader) {
        Set<String> screen = methods(loader, "client/cn/nsimu/simukraft/client/farmland/FarmlandCropScreen");
        // When the screen class file cannot be read, the client group is enabled purely on the
        // version whitelist, without a signature check.
        if (screen == null) {
            return knownVersion();
        }
        return screen.contains("open(Lcommon/cn/nsimu/simukraft/network/farmland/"
                + "FarmlandBoxOpenResponsePacket;)V");
    }

    private static boolean checkOpener(ClassLoader loader) {
        Set<String> opener = methods(loader, "client/cn/nsimu/simukraft/client/farmland/FarmlandBoxScreenOpener");
        // The same version fallback as checkClient applies to the opener group.
        if (opener == null) {
            return knownVersion();
        }
        return opener.contains("cropLine(Lcommon/cn/nsimu/simukraft/network/farmland/"
                + "FarmlandBoxOpenResponsePacket;)Lnet/minecraft/network/chat/Component;");
    }

    /** ASM 只读取方法表（name+descriptor）；类文件读不到返回 null（调用方决定兜底）。 */
    private static Set<String> methods(ClassLoader loader, String internalName) {
        // For example, FARMLAND + "FarmlandWorkGeometry" becomes the resource
        // common/cn/nsimu/simukraft/farmland/FarmlandWorkGeometry.class.
        String resource = internalName + ".class";
        InputStream in = loader.getResourceAsStream(resource);
        if (in == null) {
            // The thread context loader is tried second, only when this class's own loader cannot
            // find the resource.
            ClassLoader tcl = Thread.currentThread().getContextClassLoader();
            if (tcl != null) {
                in = tcl.getResourceAsStream(resource);
            }
        }
        if (in == null) {
            return null;
        }
        // Try-with-resources closes the stream whether or not parsing succeeds.
        try (InputStream stream = in) {
            final Set<String> result = new HashSet<>();
            new ClassReader(stream).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc,
                                                 String signature, String[] exceptions) {
                    // Access flags are ignored, so static and private methods count too;
                    // constructors appear as entries named <init>.
                    result.add(name + desc);
                    // Returning null means ASM does not visit method bodies.
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return result;
        } catch (Throwable t) {
            // A parse failure is reported as null, the same result as a missing class file, so
            // callers apply the same fallback to both.
            return null;
        }
    }
}
