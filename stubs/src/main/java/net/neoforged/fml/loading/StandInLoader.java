// Stand-in for NeoForge's mod loader (FML): constructs each @Mod class with its mod bus and container, registers
// @EventBusSubscriber classes (found with ASM, without loading them), loads the COMMON configs, posts
// FMLLoadCompleteEvent and runs the enqueued work, then starts a server with one level and posts
// RegisterCommandsEvent. main() runs the game until it is stopped.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class StandInLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private static MinecraftServer server;

    private StandInLoader() {
    }

    /** The annotations read from one class file. */
    private record Scanned(String className, String modId, String subscriberModId, String subscriberBus) {
    }

    public static void main(String[] args) {
        MinecraftServer started = start();
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 20;
        for (int i = 0; i < ticks; i++) {
            started.tickServer();
        }
        System.out.println("[StandInLoader] server stopped after " + ticks + " ticks");
    }

    /** Loads every mod and starts the server once; later calls give the same server. */
    public static synchronized MinecraftServer start() {
        if (server != null) {
            return server;
        }
        Bootstrap.bootStrap();
        ModList mods = ModList.get();
        List<ModContainer> containers = mods.getContainers();
        for (ModFile file : mods.getModFiles()) {
            List<Scanned> scanned = scan(file.getFilePath());
            for (ModInfo info : file.getMods()) {
                ModContainer container = mods.getModContainerById(info.getModId()).orElseThrow();
                for (Scanned s : scanned) {
                    if (info.getModId().equals(s.modId())) {
                        construct(s.className(), container);
                    }
                }
                // Registers on both sides alike. The game skips a subscriber whose value()
                // excludes the running side.
                for (Scanned s : scanned) {
                    if (info.getModId().equals(s.subscriberModId())) {
                        IEventBus bus = "MOD".equals(s.subscriberBus()) ? container.getEventBus() : NeoForge.EVENT_BUS;
                        bus.register(load(s.className()));
                    }
                }
            }
        }
        // Only COMMON configs are loaded. The game also loads the other config types, server
        // configs when a world loads.
        for (ModContainer container : containers) {
            IConfigSpec common = container.getConfigs().get(ModConfig.Type.COMMON);
            if (common != null) {
                common.load(Path.of("config", container.getModId() + "-common.toml"));
            }
        }
        // Each mod's work runs right after its own event. The game posts the event to every mod
        // first and then runs all enqueued work. It also posts setup events such as
        // FMLCommonSetupEvent before this one, and none of those are posted here.
        for (ModContainer container : containers) {
            FMLLoadCompleteEvent event = container.getEventBus().post(new FMLLoadCompleteEvent());
            event.enqueuedWork().forEach(Runnable::run);
        }
        server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return server;
    }

    private static void construct(String className, ModContainer container) {
        try {
            Class<?> type = load(className);
            // Takes the first public constructor and passes null for any other parameter type. The
            // game rejects a parameter type it cannot supply.
            for (Constructor<?> ctor : type.getConstructors()) {
                Class<?>[] params = ctor.getParameterTypes();
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    args[i] = params[i] == IEventBus.class ? container.getEventBus()
                            : params[i] == ModContainer.class ? container : null;
                }
                ctor.newInstance(args);
                return;
            }
            throw new IllegalStateException("no public constructor in " + className);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct mod " + container.getModId(), e);
        }
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className, true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the @Mod and @EventBusSubscriber annotations of every class in a jar or folder. */
    private static List<Scanned> scan(Path root) {
        List<Scanned> out = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        try (InputStream in = Files.newInputStream(p)) {
                            read(in, out);
                        }
                    }
                }
            } else {
                try (ZipFile zip = new ZipFile(root.toFile())) {
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        if (e.getName().endsWith(".class") && !e.getName().startsWith("META-INF")) {
                            try (InputStream in = zip.getInputStream(e)) {
                                read(in, out);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot scan " + root, e);
        }
        return out;
    }

    private static void read(InputStream in, List<Scanned> out) throws IOException {
        Map<String, String> found = new HashMap<>();
        String[] name = new String[1];
        new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String n, String sig, String sup, String[] itf) {
                name[0] = n.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!MOD.equals(descriptor) && !SUBSCRIBER.equals(descriptor)) {
                    return null;
                }
                found.putIfAbsent(descriptor + "bus", "GAME");
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object value) {
                        found.put(descriptor + key, String.valueOf(value));
                    }

                    @Override
                    public void visitEnum(String key, String enumDescriptor, String value) {
                        found.put(descriptor + key, value);
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (found.containsKey(MOD + "value") || found.containsKey(SUBSCRIBER + "bus")) {
            out.add(new Scanned(name[0], found.get(MOD + "value"), found.get(SUBSCRIBER + "modid"),
                    found.get(SUBSCRIBER + "bus")));
        }
    }
}
