// Stand-in for Forge's net.minecraftforge.event.BuildCreativeModeTabContentsEvent (mod bus; collects a tab's items).
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<?> tabKey;
    private final List<ItemLike> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<?> tabKey) { this.tabKey = tabKey; }

    public ResourceKey<?> getTabKey() { return tabKey; }

    /**
     * Items stay in this list; Forge adds them to the tab.
     */
    public void accept(Supplier<? extends ItemLike> item) { entries.add(item.get()); }

}
