/*
 * Applies a weather command to the level of the session's player. Validation only stores the
 * lower-cased first argument, which defaults to clear, and it never fails.
 */
package fr.evvirel.narrativecraft.narrative.story.inkAction;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.inkAction.InkActionResult;
import fr.evvirel.narrativecraft.api.inkAction.InkCommand;
import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;

import net.minecraft.server.level.ServerLevel;

@InkCommand(keyword = "weather", syntax = "weather <clear|rain|thunder>",
        description = "Sets the weather of the players' world.")
public class WeatherInkAction extends InkAction {

    /** Ten minutes, as the game's own weather command gives. */
    private static final int DURATION = 6000;
    private String weather;

    @Override
    protected InkActionResult doValidate(ParsedCommand command, IScene scene) {
        weather = command.arg(0, "clear").toLowerCase();
        return InkActionResult.ok();
    }

    @Override
    protected InkActionResult doExecute(IPlayerSession playerSession) {
        ServerLevel level = playerSession.getPlayer().m_284548_();
        // Rain and thunder both pass 0, then DURATION, then true, and differ only in the last
        // flag. Any other word, whether clear or a misspelling, takes the default branch with
        // DURATION, then 0, and both flags false.
        switch (weather) {
            case "rain" -> level.m_8606_(0, DURATION, true, false);
            case "thunder" -> level.m_8606_(0, DURATION, true, true);
            default -> level.m_8606_(DURATION, 0, false, false);
        }
        return InkActionResult.ok();
    }
}
