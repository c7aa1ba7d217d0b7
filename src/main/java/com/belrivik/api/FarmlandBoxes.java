/*
 * Recognises the simukraft farmland box block by registry lookup, and calls two simukraft services
 * through reflection: setting a box's crop and checking whether a player may manage the city at a
 * position. Each method handle is looked up lazily, once, under double-checked locking on the
 * class. A failed lookup is stored as null and never retried, so later calls return false straight
 * away. Every public method answers false instead of throwing.
 */
package com.belrivik.api;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 农田盒子门面：经反射调用 FarmlandBoxService.setCrop 与城市管理权限检查。
 */
public final class FarmlandBoxes {

    private static final ResourceLocation BOX_ID =
            ResourceLocation.fromNamespaceAndPath("simukraft", "nsuk_farmland_box");

    private static volatile boolean resolved;
    private static volatile Method setCropMethod;

    private static volatile boolean permissionResolved;
    private static volatile Method cityIdMethod;
    private static volatile Method canManageMethod;

    private FarmlandBoxes() {}

    /**
     * 方块是否 simukraft 农田盒子（按注册表取回比对)。
     *
     * 契约: 非盒子/入参null/注册表未就绪/失败返回 false永不抛。
     *
     * @param state 方块状态
     * @return 是农田盒子方块 true
     */
    public static boolean isFarmlandBox(BlockState state) {
        if (state == null) return false;
        try {
            Block box = BuiltInRegistries.BLOCK.get(BOX_ID);
            // The block registry resolves an unknown id to its default air entry, so comparing
            // against AIR stops every air state from counting as a box.
            return box != null && box != Blocks.AIR && state.is(box);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 委托农田盒子 setCrop 设置作物id。
     *
     * @param level 服务端维度
     * @param pos 盒子坐标
     * @param id 作物id
     * @return 是否设置成功（方法不可用/失败为 false)
     */
    public static boolean setCrop(ServerLevel level, BlockPos pos, String id) {
        Method m = setCropMethod();
        if (m == null) return false;
        try {
            // setCrop is static, hence the null receiver. Only a Boolean true counts as success;
            // any other return value or exception gives false.
            Object r = m.invoke(null, level, pos, id);
            return r instanceof Boolean b && b;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 玩家是否可管理坐标所在城市。反射调用。
     *
     * @param level 服务端维度
     * @param pos 盒子坐标
     * @param player 玩家 UUID
     * @return 可管理 true
     */
    public static boolean canManage(ServerLevel level, BlockPos pos, UUID player) {
        resolvePermission();
        if (cityIdMethod == null || canManageMethod == null) return false;
        try {
            Object cityId = cityIdMethod.invoke(null, level, pos);
            // A null or non-UUID city id, for example a position outside any city, denies
            // management without calling the second method.
            if (!(cityId instanceof UUID c)) return false;
            Object r = canManageMethod.invoke(null, level, c, player);
            return r instanceof Boolean b && b;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Both fields are volatile and the method is written before resolved is set, so a thread that
     * sees resolved true also sees the method.
     */
    private static Method setCropMethod() {
        if (!resolved) {
            synchronized (FarmlandBoxes.class) {
                if (!resolved) {
                    try {
                        Class<?> c = Class.forName(
                                "common.cn.nsimu.simukraft.farmland.FarmlandBoxService");
                        setCropMethod = c.getMethod("setCrop", ServerLevel.class, BlockPos.class, String.class);
                    } catch (Throwable t) {
                        setCropMethod = null;
                    }
                    // This is set even after a failed lookup, so the class lookup is attempted at
                    // most once.
                    resolved = true;
                }
            }
        }
        return setCropMethod;
    }

    private static void resolvePermission() {
        if (!permissionResolved) {
            synchronized (FarmlandBoxes.class) {
                if (!permissionResolved) {
                    try {
                        Class<?> b = Class.forName(
                                "common.cn.nsimu.simukraft.farmland.FarmlandBoxService");
                        cityIdMethod = b.getMethod("cityIdFor", ServerLevel.class, BlockPos.class);
                        Class<?> c = Class.forName("common.cn.nsimu.simukraft.city.CityService");
                        canManageMethod = c.getMethod("canManageCity", ServerLevel.class, UUID.class, UUID.class);
                    } catch (Throwable t) {
                        // If either lookup fails, both handles are cleared. canManage therefore
                        // runs only when both methods resolved.
                        cityIdMethod = null;
                        canManageMethod = null;
                    }
                    permissionResolved = true;
                }
            }
        }
    }
}
