package fr.evvirel.narrativecraft.client.screens.story;

import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.screens.components.ChoiceButtonWidget;
import fr.evvirel.narrativecraft.client.settings.NarrativeClientSettings;
import fr.evvirel.narrativecraft.network.story.C2SChoiceSelected;
import fr.evvirel.narrativecraft.network.story.C2SDialogueFinished;
import fr.evvirel.narrativecraft.network.story.C2SStopStory;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.UtilsClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The story as the player reads it: the current line "Character: text" in a box at the bottom, with its text
 * effects, its letters appearing at the client's {@code TEXT_SPEED}; a click, Enter or Space shows it whole, and
 * once whole finishes and closes it, as {@code AUTO_SKIP} does by itself. Or the story's choices, one button each,
 * with the party's vote beside them (each choice's votes, the player's own marked, the time left), where only voters
 * click and may change their choice; the story's next line or stop replaces it.
 */
public class StoryScreen extends Screen {

    private final String characterName;
    private final String text;
    private final List<String> choices;
    private final List<ChoiceButtonWidget> buttons = new ArrayList<>();
    /** The party's vote as the server sends it, or null when none runs. */
    private JsonObject vote;
    private boolean answered;
    private long ticks;
    /** The count of the line's letters, and whether the player asked to see them all at once. */
    private final int letters;
    private boolean whole;

    private StoryScreen(String characterName, String text, List<String> choices) {
        super(Component.m_237119_());
        this.characterName = characterName;
        this.text = text;
        this.choices = List.copyOf(choices);
        this.letters = UtilsClient.letterCount(text);
    }

    public static void showDialogue(String characterName, String text) {
        Minecraft.m_91087_().m_91152_(new StoryScreen(characterName, text, List.of()));
    }

    public static void showChoices(List<String> choices) {
        Minecraft.m_91087_().m_91152_(new StoryScreen("", "", choices));
    }

    /** Closes the story screen, if it is the one shown. */
    public static void close() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof StoryScreen) minecraft.m_91152_(null);
    }

    /** The vote's state: its counts, ticksLeft, myVote and canVote; null once it is over, and its winner answers. */
    public static void setVote(JsonObject vote) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof StoryScreen screen && !screen.choices.isEmpty()) {
            if (vote == null && screen.vote != null) screen.answered = true;
            screen.vote = vote;
            screen.m_6575_(minecraft, screen.f_96543_, screen.f_96544_);
        }
    }

    @Override
    protected void m_7856_() {
        buttons.clear();
        int y = f_96544_ - 60 - choices.size() * 24;
        for (int i = 0; i < choices.size(); i++) {
            String label = choices.get(i);
            if (vote != null) {
                label = (vote.get("myVote").getAsInt() == i ? "✔ " : "") + label + " (" + vote.getAsJsonArray("counts").get(i).getAsInt() + ")";
            }
            ChoiceButtonWidget button = new ChoiceButtonWidget(label, i, this::select);
            button.f_93623_ = vote == null || vote.get("canVote").getAsBoolean();
            button.m_252865_(f_96543_ / 2 - button.m_5711_() / 2);
            button.m_253211_(y);
            y += button.m_93694_() + 4;
            m_142416_(button);
            buttons.add(button);
        }
    }

    private void select(int index) {
        if (answered) return;
        // A ballot may change until the vote is over.
        answered = vote == null;
        Services.PACKET.sendToServer(new C2SChoiceSelected(index));
    }

    /**
     * The count of the line's letters shown: one more each {@code TEXT_SPEED} milliseconds of the screen's ticks
     * (all of them at a speed of 0), and all of them once the player asked for the whole line.
     */
    public int lettersShown(float partialTick) {
        return whole ? letters : UtilsClient.lettersShown(text, ticks + partialTick);
    }

    private void finishDialogue() {
        if (answered || !choices.isEmpty()) return;
        if (lettersShown(0) < letters) {
            whole = true;
            return;
        }
        answered = true;
        // Closed first: the story's next line may open the next screen while the server takes this answer.
        Minecraft.m_91087_().m_91152_(null);
        Services.PACKET.sendToServer(new C2SDialogueFinished());
    }

    @Override
    public void m_86600_() {
        ticks++;
        for (ChoiceButtonWidget button : buttons) button.tick();
        if (NarrativeClientSettings.get().AUTO_SKIP && lettersShown(0) >= letters) finishDialogue();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (choices.isEmpty()) {
            int top = f_96544_ - 50;
            graphics.m_280509_(20, top, f_96543_ - 20, f_96544_ - 10, 0xA0000000);
            if (!characterName.isEmpty()) graphics.m_280488_(f_96547_, characterName, 28, top + 6, 0xFFFFFF55);
            UtilsClient.drawEffectText(graphics, f_96547_, text, 28, top + 20, 0xFFFFFFFF, true, ticks, partialTick,
                    lettersShown(partialTick));
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (vote != null) {
            graphics.m_280653_(f_96547_, Component.m_237113_("Vote: " + (vote.get("ticksLeft").getAsInt() + 19) / 20 + "s left"),
                    f_96543_ / 2, f_96544_ - 76 - choices.size() * 24, 0xFFFFFFFF);
        }
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // No background: the world stays visible behind the story.
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        finishDialogue();
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter and Space finish the line; Escape does not close the story, it leaves it for the main menu where the
        // world has one.
        if (keyCode == 257 || keyCode == 32) finishDialogue();
        if (keyCode == 256) {
            if (ClientNarrativeCraftMod.getInstance().getMainScreenData() != null) Services.PACKET.sendToServer(new C2SStopStory(true));
            return false;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Only the story closes it.
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
