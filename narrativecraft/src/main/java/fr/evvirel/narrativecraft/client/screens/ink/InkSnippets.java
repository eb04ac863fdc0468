/*
 * A fixed catalogue of sample ink code, each entry pairing a display name, a one-line description
 * and the code itself. InkSnippetsScreen reads ALL by index: the names become selector buttons,
 * the description is wrapped under the title, and the code fills the copyable box and the
 * clipboard.
 */
package fr.evvirel.narrativecraft.client.screens.ink;

import java.util.List;

/** Ink code examples shown by the snippets screen. */
public final class InkSnippets {

    /**
     * The name is used as both button label and heading, the description is wrapped text, and the
     * code is the exact text copied to the clipboard.
     */
    public record Snippet(String name, String description, String code) {}

    /**
     * A private constructor means the class is only a holder for the static list.
     */
    private InkSnippets() {}

    /**
     * List.of gives an immutable list, and its order decides both the button order and which index
     * selected refers to. Each text block ends with the closing quotes on its last code line, so
     * the code has no trailing newline. Indentation is stripped to the least-indented line, so
     * nested lines, such as the ones inside the condition block, keep their extra indent.
     */
    public static final List<Snippet> ALL = List.of(
            new Snippet("Scene with dialogue",
                    "A character greets the player, then the scene ends.",
                    """
                    === chapter_1_myscene ===
                    # on_enter
                    Steve: Hello, traveler!
                    Steve: Welcome to my village.
                    -> DONE"""),
            new Snippet("Cutscene + camera + interaction",
                    "Play a cutscene, frame the camera on a character, start an interaction zone, then hand control to the player.",
                    """
                    === chapter_1_myscene ===
                    # on_enter
                    # cutscene "MyCutscene"
                    # camera "MyAngle" Steve
                    Steve: Let's look around...
                    # interaction start "MyInteraction"
                    # gameplay
                    -> DONE

                    = myzone
                    There's nothing here...
                    # gameplay
                    -> DONE"""),
            new Snippet("Player choices",
                    "Branch the story with selectable options.",
                    """
                    Steve: Which way do you go?
                    + [Go left] -> left_path
                    + [Go right] -> right_path

                    = left_path
                    Steve: You headed left.
                    -> DONE

                    = right_path
                    Steve: You headed right.
                    -> DONE"""),
            new Snippet("Looping subscene",
                    "Play a subscene that loops in the background while the dialogue continues.",
                    """
                    === chapter_1_myscene ===
                    # on_enter
                    # subscene play "MySubscene" true
                    Steve: The crowd keeps moving behind us.
                    -> DONE"""),
            new Snippet("Scene transition",
                    "End one scene and continue straight into the next.",
                    """
                    === chapter_1_scene_one ===
                    # on_enter
                    Steve: Time to move on.
                    -> chapter_1_scene_two

                    === chapter_1_scene_two ===
                    # on_enter
                    Steve: Here we are.
                    -> DONE"""),
            new Snippet("Variable & condition",
                    "Remember something and branch on it later. Put the VAR line in variables.ink.",
                    """
                    // In variables.ink:
                    VAR met_steve = false

                    // In your scene:
                    === chapter_1_myscene ===
                    # on_enter
                    { met_steve:
                        Steve: Good to see you again!
                    - else:
                        Steve: Nice to meet you.
                        ~ met_steve = true
                    }
                    -> DONE""")
    );
}
