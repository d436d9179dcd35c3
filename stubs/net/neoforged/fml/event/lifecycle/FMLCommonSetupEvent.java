// Stand-in for FML's FMLCommonSetupEvent: common setup, posted on the mod bus after registration.
package net.neoforged.fml.event.lifecycle;

import java.util.List;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent(List<Runnable> work) {
        super(work);
    }
}
