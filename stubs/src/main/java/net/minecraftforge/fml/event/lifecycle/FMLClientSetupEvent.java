// Stand-in for Forge's FMLClientSetupEvent
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    /** Stand-in: work queued by listeners, which the host runs after posting the event. */
    public final List<Runnable> work = new ArrayList<>();

    /** The returned future completes once the host has run the work. */
    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            runnable.run();
            done.complete(null);
        });
        return done;
    }
}
