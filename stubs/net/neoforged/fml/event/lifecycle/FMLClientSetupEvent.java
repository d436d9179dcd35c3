// Stand-in for FML's FMLClientSetupEvent: client setup, posted on the mod bus after common setup.
package net.neoforged.fml.event.lifecycle;

import java.util.List;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent(List<Runnable> work) {
        super(work);
    }
}
