/*
 * Builds the `/nc help` chat help for Ink tags. On every call it reads the help entries from the
 * mod's Ink tag dispatcher and turns them into styled chat components, which it sends to the
 * command source one message at a time. One branch lists every tag, one looks up a single tag
 * typed as one word, and one prints the fixed EXAMPLES snippets. Tag suggestions filter the same
 * entry list by prefix. Each listed tag is clickable, which runs `/nc help <tag>` and leads back
 * into the single-tag branch.
 */
package fr.evvirel.narrativecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.narrative.inkTag.InkTagDispatcherImpl;
import fr.evvirel.narrativecraft.narrative.inkTag.InkTagDispatcherImpl.InkActionHelp;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

/**
 * {@code /nc help} – browse the Ink tags available in {@code .ink} files and see how they are used.
 *
 * <ul>
 *   <li>{@code /nc help} – list all tags, clickable for details</li>
 *   <li>{@code /nc help <tag>} – syntax + description of one tag</li>
 *   <li>{@code /nc help examples} – short Ink snippets</li>
 * </ul>
 */
public class HelpCommand {

    /**
     * Both "examples" and the "tag" argument are children of "help". Brigadier prefers a matching
     * literal, so `/nc help examples` always shows the snippets even if a tag shared that name.
     * `word()` stops at whitespace, so a tag keyword can only be looked up as a single word.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("nc")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("help")
                                .executes(HelpCommand::showAll)
                                .then(Commands.m_82127_("examples").executes(HelpCommand::showExamples))
                                .then(Commands.m_82129_("tag", StringArgumentType.word())
                                        .suggests(HelpCommand::suggestTags)
                                        .executes(HelpCommand::showTag))));
    }

    /**
     * Fetched through the mod singleton on every call, so help always reflects the dispatcher the
     * instance currently holds.
     */
    private static InkTagDispatcherImpl dispatcher() {
        return NarrativeCraftMod.getInstance().getInkTagDispatcher();
    }

    /**
     * The count in the header comes from the same list that is looped over, so 12 entries give
     * "(12)" followed by 12 tag lines. An empty list still prints the header with "(0)", the usage
     * line, the syntax legend and the tip, and still returns 1.
     */
    private static int showAll(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        List<InkActionHelp> entries = dispatcher().getHelpEntries();
        src.m_288197_(() -> header("NarrativeCraft — Ink tags (" + entries.size() + ")"), false);
        src.m_288197_(() -> Component.m_237113_("Write a tag on its own line in your .ink, prefixed with ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("#").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(". Example: "))
                .m_7220_(Component.m_237113_("# weather clear").m_130940_(ChatFormatting.AQUA)), false);
        // Each entry is sent as its own message; the supplier captures the loop variable, so every
        // message renders its own entry.
        for (InkActionHelp entry : entries) {
            src.m_288197_(() -> tagLine(entry), false);
        }
        src.m_288197_(() -> Component.m_237113_("Syntax: ").m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_("<required>  [optional=default]  [--flag]").m_130940_(ChatFormatting.GRAY)), false);
        src.m_288197_(() -> Component.m_237113_("Tip: ").m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(clickable("/nc help examples", "Run for ready-to-edit Ink snippets", ChatFormatting.GREEN)), false);
        return 1;
    }

    /**
     * The keyword is passed to `getHelp` exactly as typed. A null result sends an error and
     * returns 0, so the command counts as failed.
     */
    private static int showTag(CommandContext<CommandSourceStack> ctx) {
        String keyword = StringArgumentType.getString(ctx, "tag");
        InkActionHelp help = dispatcher().getHelp(keyword);
        if (help == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown Ink tag '" + keyword + "'. Run /nc help for the list."));
            return 0;
        }
        // The syntax is shown after "# " to match how the tag is written on its own line in an
        // .ink file.
        ctx.getSource().m_288197_(() -> header("#" + help.keyword()), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Syntax: ").m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_("# " + help.syntax()).m_130940_(ChatFormatting.AQUA)), false);
        // A tag with an empty description shows only its header and syntax line.
        if (!help.description().isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(help.description()).m_130940_(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    private static int showExamples(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        src.m_288197_(() -> header("Ink examples"), false);
        // Each example yields two messages: the bold yellow title from index 0, then the gray body
        // from index 1, whose embedded newlines keep the snippet's layout.
        for (String[] example : EXAMPLES) {
            src.m_288197_(() -> Component.m_237113_("» " + example[0])
                    .m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD), false);
            src.m_288197_(() -> Component.m_237113_(example[1]).m_130940_(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    /**
     * The typed remainder is lowercased before the prefix test, so "WEA" suggests a keyword stored
     * as "weather". An empty remainder matches, and so suggests, every entry.
     */
    private static CompletableFuture<Suggestions> suggestTags(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase();
        for (InkActionHelp entry : dispatcher().getHelpEntries()) {
            if (entry.keyword().startsWith(remaining)) {
                builder.suggest(entry.keyword());
            }
        }
        return builder.buildFuture();
    }

    /**
     * The keyword part is gold and bold. Clicking it runs the single-tag help, and hovering
     * previews its syntax. The leading space indents each listed tag.
     */
    private static Component tagLine(InkActionHelp entry) {
        MutableComponent keyword = Component.m_237113_("#" + entry.keyword())
                .m_130938_(style -> style.m_131140_(ChatFormatting.GOLD)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/nc help " + entry.keyword()))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237113_("# " + entry.syntax()).m_130940_(ChatFormatting.AQUA))));
        MutableComponent line = Component.m_237113_(" ").m_7220_(keyword);
        // Without a description the line ends at the keyword, with no dash.
        if (!entry.description().isEmpty()) {
            line.m_7220_(Component.m_237113_(" — " + entry.description())
                    .m_130938_(style -> style.m_131140_(ChatFormatting.GRAY).m_131136_(false)));
        }
        return line;
    }

    /**
     * The click event runs the visible text itself, so `text` must be a complete command that
     * starts with "/".
     */
    private static Component clickable(String text, String hover, ChatFormatting color) {
        return Component.m_237113_(text).m_130938_(style -> style.m_131140_(color)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, text))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hover))));
    }

    /**
     * For example, `header("Ink examples")` renders "=== Ink examples ===" with gray markers
     * around a gold bold title.
     */
    private static Component header(String title) {
        return Component.m_237113_("=== ").m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_(title).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" ===").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Each row is {title, body}, and showExamples reads only indices 0 and 1, so every row needs
     * at least two strings.
     */
    private static final String[][] EXAMPLES = {{
            "Scene with dialogue",
            "=== chapter_1_myscene ===\n# on_enter\nSteve: Hello, traveler!\nSteve: Welcome to my village.\n-> DONE"
    }, {
            "Cutscene + camera + interaction",
            "=== chapter_1_myscene ===\n# on_enter\n# cutscene \"MyCutscene\"\n# camera \"MyAngle\" Steve\nSteve: Let's have a look around...\n# interaction start \"MyInteraction\"\n# gameplay\n-> DONE\n\n= myzone\nThere's nothing here...\n# gameplay\n-> DONE"
    }, {
            "Player choices",
            "Steve: Which way do you go?\n+ [Go left] -> left_path\n+ [Go right] -> right_path\n\n= left_path\nSteve: You headed left.\n-> DONE\n\n= right_path\nSteve: You headed right.\n-> DONE"
    }};
}
