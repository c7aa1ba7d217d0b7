// Stand-in for NeoForge net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent: posted on each mod bus when loading
// ends; the work mods enqueue runs after the event.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLLoadCompleteEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        work.add(runnable);
        // Complete at once. The game's future completes after the work runs.
        return CompletableFuture.completedFuture(null);
    }

    public List<Runnable> enqueuedWork() {
        return work;
    }
}
