/*
 * Boots one game that every test shares, writing a config that turns auto-discovery on with no
 * sources disabled, and lays out farmland boxes in its overworld. item and block call server()
 * first, so the game and the mods' registrations exist before any id is looked up. farm builds the
 * floor, box, chest and plot and sets the crop; chest finds that chest again from the box; work
 * alternates the host's box tick with a server tick until a condition holds.
 */
package com.belrivik;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxManager;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxService;
import common.cn.nsimu.simukraft.farmland.FarmlandFarmingService;
import common.cn.nsimu.simukraft.farmland.FarmlandPlot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLoader;

/**
 * Starts the stand-in game once for all tests, with auto-discovery switched on in the config file, and builds
 * farmland boxes in it. Ground is y 64, crop cells y 65; each test works its own x range.
 */
public final class Game {
    private Game() {
    }

    /**
     * Synchronized so that two test threads never write the config or start the game at the same
     * moment; every call rewrites the config before asking the loader, so the setting is in place
     * whenever the first call starts the game.
     */
    public static synchronized MinecraftServer server() {
        try {
            Path config = Path.of("config", "belrivik-common.toml");
            Files.createDirectories(config.getParent());
            Files.writeString(config, "autoDiscovery = true\ndisabledSources = []\n");
        } catch (IOException e) {
            // A config that cannot be written fails the calling test at once, rather than letting
            // the game start without auto-discovery.
            throw new IllegalStateException(e);
        }
        return StandInLoader.start();
    }

    public static ServerLevel level() {
        return server().overworld();
    }

    public static Item item(String id) {
        server();
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    public static Block block(String id) {
        server();
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
    }

    /**
     * A box at (x - 2, 65, 0) with a chest north of it, holding the given stacks, over a plot of width x depth cells
     * from (x, 65, 0) whose ground is the floor block; the crop is set and the box runs.
     */
    public static FarmlandBoxData farm(int x, int width, int depth, Block floor, String cropId, ItemStack... stacks) {
        ServerLevel level = level();
        // The box sits two cells west of the plot's first column, leaving column x - 1 free
        // between them.
        BlockPos box = new BlockPos(x - 2, 65, 0);
        // Floor runs from the box column (dx = -2) to the plot's last column and from the chest
        // row (z -1) to the last row; Math.max keeps row 0 for a depth of 0. For x 400, width 3,
        // depth 3 this covers x 398..402 and z -1..2.
        for (int dx = -2; dx < width; dx++) {
            for (int dz = -1; dz < Math.max(depth, 1); dz++) {
                level.setBlock(new BlockPos(x + dx, 64, dz), floor.defaultBlockState(), 3);
            }
        }
        level.setBlock(box, block("simukraft:nsuk_farmland_box").defaultBlockState(), 3);
        level.setBlock(box.north(), Blocks.CHEST.defaultBlockState(), 3);
        // Stacks fill slots 0, 1, 2... in order, so ItemStack.EMPTY keeps a slot free for a test
        // to fill later.
        for (int i = 0; i < stacks.length; i++) {
            ((Container) level.getBlockEntity(box.north())).setItem(i, stacks[i]);
        }
        FarmlandBoxData data = FarmlandBoxManager.get(level).getOrCreate(box);
        // Both corners are inclusive: width 3 and depth 3 at x 400 give cells x 400..402, z 0..2.
        data.setPlot(new FarmlandPlot(new BlockPos(x, 65, 0), new BlockPos(x + width - 1, 65, depth - 1)));
        // A crop id the box refuses ends setup with an exception instead of leaving a box without
        // a crop.
        if (!FarmlandBoxService.setCrop(level, box, cropId)) {
            throw new IllegalStateException("cannot set " + cropId);
        }
        // Running is switched on only after the plot and the crop are in place.
        data.setRunning(true);
        return data;
    }

    public static Container chest(FarmlandBoxData box) {
        return (Container) level().getBlockEntity(box.boxPos().north());
    }

    /** Host ticks of the box and the server, until the condition holds; false when it never did. */
    public static boolean work(FarmlandBoxData box, int maxTicks, BooleanSupplier done) {
        ServerLevel level = level();
        // The condition is checked before each tick, so a condition that already holds costs no
        // tick, and at most maxTicks box ticks run.
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            // Unattended runtime: the box works with no citizen, at the level's current game time.
            FarmlandFarmingService.tickBox(level, FarmlandBoxManager.get(level), box,
                    FarmlandFarmingService.BoxRuntime.unattended(), level.getGameTime());
            // A server tick after each box tick moves game time and the world forward, so placed
            // crops and dropped items are processed.
            server().tickServer();
        }
        // Evaluated again because the loop can stop at maxTicks just after the last tick made the
        // condition true.
        return done.getAsBoolean();
    }
}
