/*
 * Lets the user choose the particle type for a new emitter. The constructor builds the list once
 * from the particle registry, keeping only SimpleParticleType entries sorted by their full id, and
 * hands that list to PaginationsItemsScreen for display and paging. Entries are listed by path
 * only, and clicking one passes its ResourceLocation to the onPick callback. Closing returns to
 * lastScreen.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.client.screens.PaginationsItemsScreen;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Picks which particle a new emitter uses: every registered particle type that takes
 * no parameters. Parametrized ones (dust color, block...) are left out.
 */
public class ParticlePickerScreen extends PaginationsItemsScreen<ResourceLocation> implements NarrativeCraftModalScreen {

    private final Screen lastScreen;
    private final Consumer<ResourceLocation> onPick;

    public ParticlePickerScreen(Screen lastScreen, Consumer<ResourceLocation> onPick) {
        super(Translation.message("screen.cutscene_particles.pick"), simpleParticleIds());
        this.lastScreen = lastScreen;
        this.onPick = onPick;
    }

    private static List<ResourceLocation> simpleParticleIds() {
        List<ResourceLocation> ids = new ArrayList<>();
        // The instanceof test keeps only SimpleParticleType entries and skips every other kind of
        // particle type.
        for (ParticleType<?> type : BuiltInRegistries.f_257034_) {
            if (type instanceof SimpleParticleType) {
                ResourceLocation id = BuiltInRegistries.f_257034_.m_7981_(type);
                // Entries for which the registry returns a null id are skipped.
                if (id != null) ids.add(id);
            }
        }
        // Sorting the full "namespace:path" string groups each namespace together. The display,
        // however, shows only the path.
        ids.sort(Comparator.comparing(ResourceLocation::toString));
        return ids;
    }

    @Override
    protected String getItemName(ResourceLocation item) {
        // only the particle path, without its namespace
        return item.m_135815_();
    }

    @Override
    protected void onItemClicked(ResourceLocation item) {
        // This method only runs the callback; it does not change screens itself.
        onPick.accept(item);
    }

    @Override
    protected boolean isItemClickable(ResourceLocation item) {
        // Every listed particle can be picked.
        return true;
    }

    @Override
    public void m_7379_() {
        // Returns to the screen that opened the picker, as passed into the constructor.
        f_96541_.m_91152_(lastScreen);
    }
}
