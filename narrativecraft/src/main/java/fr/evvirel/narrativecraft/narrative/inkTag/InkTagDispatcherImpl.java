/*
 * Maps tag keywords to InkAction classes through each class's @InkCommand annotation and builds
 * checked action instances. create looks up the class and checks the positional arguments against
 * the annotation's syntax string. It then makes a fresh instance through the no-argument
 * constructor and lets the action validate itself against the scene. Any failure in these steps
 * becomes an InkTagHandlerException with a message for the player. The help methods read keyword,
 * syntax and description straight from the annotation.
 */
package fr.evvirel.narrativecraft.narrative.inkTag;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.inkAction.InkActionResult;
import fr.evvirel.narrativecraft.api.inkAction.InkCommand;
import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.narrative.story.inkAction.CameraInkAction;
import fr.evvirel.narrativecraft.narrative.story.inkAction.CutsceneInkAction;
import fr.evvirel.narrativecraft.narrative.story.inkAction.GameplayInkAction;
import fr.evvirel.narrativecraft.narrative.story.inkAction.InteractionInkAction;
import fr.evvirel.narrativecraft.narrative.story.inkAction.OnEnterInkAction;
import fr.evvirel.narrativecraft.narrative.story.inkAction.SubsceneInkAction;
import fr.evvirel.narrativecraft.narrative.story.inkAction.WeatherInkAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ink tags the story knows: each keyword's {@link InkCommand} action class, in registration order. A tag is
 * checked against its syntax ({@code <required>  [optional=default]  [--flag]}, {@code <a|b>} for a choice of
 * words) and against the scene before its action runs.
 */
public class InkTagDispatcherImpl {

    public record InkActionHelp(String keyword, String syntax, String description) {}

    /**
     * LinkedHashMap keeps registration order for getHelpEntries. Registering a keyword again
     * replaces its class but keeps its first position.
     */
    private final Map<String, Class<? extends InkAction>> actions = new LinkedHashMap<>();

    public InkTagDispatcherImpl() {
        register(OnEnterInkAction.class);
        register(CutsceneInkAction.class);
        register(CameraInkAction.class);
        register(InteractionInkAction.class);
        register(GameplayInkAction.class);
        register(SubsceneInkAction.class);
        register(WeatherInkAction.class);
    }

    public void register(Class<? extends InkAction> type) {
        // The class must carry @InkCommand. Otherwise getAnnotation returns null and keyword()
        // throws.
        actions.put(type.getAnnotation(InkCommand.class).keyword(), type);
    }

    public InkCommand getCommand(String keyword) {
        Class<? extends InkAction> type = actions.get(keyword);
        // An unknown keyword gives null rather than an exception. getHelp relies on this.
        return type == null ? null : type.getAnnotation(InkCommand.class);
    }

    public List<InkActionHelp> getHelpEntries() {
        List<InkActionHelp> entries = new ArrayList<>();
        for (String keyword : actions.keySet()) {
            entries.add(getHelp(keyword));
        }
        return entries;
    }

    public InkActionHelp getHelp(String keyword) {
        InkCommand command = getCommand(keyword);
        return command == null ? null : new InkActionHelp(command.keyword(), command.syntax(), command.description());
    }

    /** A new action for the tag, checked against its syntax and the scene. */
    public InkAction create(ParsedCommand command, IScene scene) throws InkTagHandlerException {
        // The keyword is matched exactly, case included, against the registered keys.
        Class<? extends InkAction> type = actions.get(command.keyword());
        if (type == null) {
            throw new InkTagHandlerException("Unknown ink tag '#" + command.raw() + "'");
        }
        String syntax = type.getAnnotation(InkCommand.class).syntax();
        checkSyntax(command, syntax);
        InkAction action;
        try {
            // Each tag gets a new instance, so actions share no state between tags.
            action = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new InkTagHandlerException("Cannot create the action of '#" + command.keyword() + "': " + e);
        }
        // validate runs only after the argument count and word choices have passed checkSyntax.
        InkActionResult result = action.validate(command, scene);
        if (result.isError()) {
            throw new InkTagHandlerException("'#" + command.raw() + "': " + result.message());
        }
        return action;
    }

    private static void checkSyntax(ParsedCommand command, String syntax) throws InkTagHandlerException {
        // parts[0] is the keyword itself, so the loop starts at 1. Trace with syntax "w
        // <clear|rain> [d=0] [--s]". For args [rain, 20], the choice matches and the optional slot
        // is counted, so 2 args fit 2 slots. For args [snow], the result is "is not one of". For
        // args [], the result is "misses <clear|rain>".
        String[] parts = syntax.trim().split("\\s+");
        int required = 0;
        int optional = 0;
        List<String> args = command.args();
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            // Flags take no positional slot, so they count toward neither limit.
            if (part.startsWith("[--")) continue;
            // The position in args that this syntax part consumes.
            int index = required + optional;
            // Optional parts are neither required nor value-checked. They only raise the maximum
            // argument count.
            if (part.startsWith("[")) {
                optional++;
                continue;
            }
            required++;
            if (index >= args.size()) {
                throw new InkTagHandlerException("'#" + command.raw() + "' misses " + part + ". Syntax: # " + syntax);
            }
            // <a|b> and a bare word name the words the argument may be.
            String words = part.startsWith("<") ? part.substring(1, part.length() - 1) : part;
            // A plain <name> accepts any value. A <a|b> choice or a bare word must equal one of
            // its words, ignoring case, so a bare word "on" demands "on" or "ON".
            if ((words.contains("|") || !part.startsWith("<"))
                    && !List.of(words.toLowerCase().split("\\|")).contains(args.get(index).toLowerCase())) {
                throw new InkTagHandlerException("'#" + command.raw() + "': '" + args.get(index) + "' is not one of " + part + ". Syntax: # " + syntax);
            }
        }
        // Arguments beyond the required and optional slots are rejected.
        if (args.size() > required + optional) {
            throw new InkTagHandlerException("'#" + command.raw() + "' has too many arguments. Syntax: # " + syntax);
        }
    }
}
