package fr.evvirel.narrativecraft.api.inkAction;

/**
 * What checking or running an ink tag gave. PASS lets the story go on; BLOCK holds the story where it is until
 * the player plays a stitch (free roam); ERROR carries the message reported to the player, and the story goes on.
 */
public record InkActionResult(fr.evvirel.narrativecraft.narrative.story.inkAction.enums.InkActionResult type, String message) {

    public static InkActionResult ok() {
        return new InkActionResult(fr.evvirel.narrativecraft.narrative.story.inkAction.enums.InkActionResult.PASS, null);
    }

    public static InkActionResult block() {
        return new InkActionResult(fr.evvirel.narrativecraft.narrative.story.inkAction.enums.InkActionResult.BLOCK, null);
    }

    public static InkActionResult error(String message) {
        return new InkActionResult(fr.evvirel.narrativecraft.narrative.story.inkAction.enums.InkActionResult.ERROR, message);
    }

    public boolean isError() {
        return type == fr.evvirel.narrativecraft.narrative.story.inkAction.enums.InkActionResult.ERROR;
    }

    public boolean isBlock() {
        return type == fr.evvirel.narrativecraft.narrative.story.inkAction.enums.InkActionResult.BLOCK;
    }
}
