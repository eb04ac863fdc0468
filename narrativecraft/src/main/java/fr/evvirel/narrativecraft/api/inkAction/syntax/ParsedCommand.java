package fr.evvirel.narrativecraft.api.inkAction.syntax;

import java.util.ArrayList;
import java.util.List;

/**
 * An ink tag split into its keyword, its arguments and its {@code --flags}. Words are split on spaces; a
 * double-quoted argument keeps its spaces ({@code camera "My Angle" Steve}).
 */
public record ParsedCommand(String raw, String keyword, List<String> args, List<String> flags) {

    public static ParsedCommand parse(String tag) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean hasWord = false;
        for (char c : tag.trim().toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                hasWord = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (hasWord) words.add(word.toString());
                word.setLength(0);
                hasWord = false;
            } else {
                word.append(c);
                hasWord = true;
            }
        }
        if (hasWord) words.add(word.toString());
        String keyword = words.isEmpty() ? "" : words.remove(0);
        List<String> args = new ArrayList<>();
        List<String> flags = new ArrayList<>();
        for (String w : words) {
            if (w.startsWith("--")) flags.add(w.substring(2));
            else args.add(w);
        }
        return new ParsedCommand(tag.trim(), keyword, List.copyOf(args), List.copyOf(flags));
    }

    /** The argument at index, or fallback when the tag has fewer. */
    public String arg(int index, String fallback) {
        return index < args.size() ? args.get(index) : fallback;
    }

    public boolean hasFlag(String flag) {
        return flags.contains(flag);
    }
}
