/*
 * Finds and clears crop ids that other addons attach to a data object. It works only by reflection
 * over the public methods of the interfaces that the object's runtime class declares directly.
 * Reading and clearing match different name patterns, so a getter that foreignCropId finds need
 * not have a setter that clearForeignIds would clear. shouldYield combines the read with a
 * registry lookup to decide whether this mod should step back for a crop it does not know.
 */
package com.belrivik.nsuk;

import com.belrivik.api.CropRegistry;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 作物附属之间的仲裁
 *
 * <p>通过扫描对象所实现接口的方法，找出其他附属挂上去的作物编号：
 * {@link #foreignCropId(Object)} 读取不带参数、返回 String、名字以 CropId 结尾或含 AddonCrop 的实例方法；
 * {@link #shouldYield(Object)} 在存在外来编号且本注册表未登记时让位；
 * {@link #clearForeignIds(Object)} 对名字以 {@code $setAddonCropId} 结尾的单 String 参数方法写入空串。
 * 本模组自己的 {@code belrivik$} 前缀方法一律跳过。</p>
 */
public final class AddonArbitration {

    private AddonArbitration() {
    }

    /**
     * 对象上其他附属登记的作物编号；没有则返回空串
     */
    public static String foreignCropId(Object data) {
        if (data == null) {
            return "";
        }
        // Only interfaces declared on the runtime class itself are scanned; getMethods on each one
        // also returns the methods it inherits from its superinterfaces.
        for (Class<?> owner : data.getClass().getInterfaces()) {
            for (Method method : owner.getMethods()) {
                if (method.getParameterCount() != 0 || method.getReturnType() != String.class
                        || Modifier.isStatic(method.getModifiers())
                        || method.getName().startsWith("belrivik$")) {
                    continue;
                }
                String name = method.getName();
                if (!name.endsWith("CropId") && !name.contains("AddonCrop")) {
                    // 不是作物编号的取值方法，跳过
                    continue;
                }
                try {
                    Object value = method.invoke(data);
                    // The first non-blank String is returned, and getMethods gives no fixed order,
                    // so when several addon getters hold values, which one is returned is not
                    // defined here.
                    if (value instanceof String id && !id.isBlank()) {
                        return id;
                    }
                } catch (Throwable ignored) {
                    // 单个取值方法出错不影响其余方法的判定
                }
            }
        }
        return "";
    }

    /**
     * 对象上有外来作物编号且本注册表未登记该编号时返回 true
     */
    public static boolean shouldYield(Object data) {
        String id = AddonArbitration.foreignCropId(data);
        // A blank id gives false, and so does a foreign id that the registry also lists, so this
        // mod keeps handling both.
        return !id.isBlank() && !CropRegistry.isRegistered(id);
    }

    /**
     * 把对象上的外来作物编号全清掉；返回是否真清过东西
     */
    public static boolean clearForeignIds(Object data) {
        if (data == null) {
            return false;
        }
        boolean found = false;
        for (Class<?> owner : data.getClass().getInterfaces()) {
            for (Method method : owner.getMethods()) {
                if (method.getParameterCount() != 1 || method.getParameterTypes()[0] != String.class
                        || Modifier.isStatic(method.getModifiers())
                        || method.getName().startsWith("belrivik$")) {
                    continue;
                }
                String name = method.getName();
                // Only names ending in $setAddonCropId are cleared, which is narrower than the
                // CropId/AddonCrop pattern used for reading.
                if (!name.endsWith("$setAddonCropId")) {
                    continue;
                }
                try {
                    method.invoke(data, "");
                    // Any successful invoke counts, even when the stored value was already empty.
                    found = true;
                } catch (Throwable ignored) {
                    // 静默失败
                }
            }
        }
        return found;
    }
}
