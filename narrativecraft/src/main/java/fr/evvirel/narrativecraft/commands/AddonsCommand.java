/*
 * Registers one subcommand under the nc root. Its executor reads four registries from the static
 * API and sends one summary line per registry, made of the title, the entry count and the ids,
 * sorted and comma-joined.
 */
package fr.evvirel.narrativecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import fr.evvirel.narrativecraft.api.NarrativeCraftAPI;
import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;
import fr.evvirel.narrativecraft.narrative.inkTag.InkTagDispatcherImpl.InkActionHelp;

import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * {@code /nc addons} – lists what is registered through {@link NarrativeCraftAPI}: the recording actions, cutscene
 * layers, text effects and ink tags, the mod's own and those of its addons.
 */
public class AddonsCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("nc")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("addons").executes(AddonsCommand::list)));
    }

    private static int list(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // A null action registry is taken to mean the API is not set up yet; the command then
        // returns 0 and lists nothing.
        if (NarrativeCraftAPI.getActionRegistry() == null) {
            source.m_81352_(Component.m_237113_("The NarrativeCraft API isn't initialized."));
            return 0;
        }
        line(source, "Actions", NarrativeCraftAPI.getActionRegistry().getIds());
        line(source, "Cutscene layers", NarrativeCraftAPI.getCutsceneLayerRegistry().getAll().stream().map(CutsceneLayerType::getId).toList());
        line(source, "Text effects", NarrativeCraftAPI.getTextEffectRegistry().getNames());
        line(source, "Ink tags", NarrativeCraftAPI.getInkTagDispatcher().getHelpEntries().stream().map(InkActionHelp::keyword).toList());
        // Returns 1 whatever the registries hold, even when every list is empty.
        return 1;
    }

    private static void line(CommandSourceStack source, String title, Collection<String> ids) {
        // The ids are sorted in a new list, so the source collection keeps its own order. With ids
        // a, c, b the line reads "Actions (3): a, b, c", and an empty collection gives "Actions
        // (0): " with nothing after it.
        String names = String.join(", ", ids.stream().sorted().toList());
        source.m_288197_(() -> Component.m_237113_(title + " (" + ids.size() + "): ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(names).m_130940_(ChatFormatting.GRAY)), false);
    }
}
