package fr.evvirel.narrativecraft.narrative.animation;

import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NewEntryPayload;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.recording.RecordingData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A recording saved in a scene and played by one of its characters: the recorded entities and their actions.
 */
public class Animation extends NarrativeEntry<AnimationPayload> {

    private final Scene scene;
    private CharacterStory characterStory;
    private final List<RecordingData> recordingDataList = new ArrayList<>();
    private int totalTick;

    public Animation(UUID id, String name, String description, Scene scene, CharacterStory characterStory,
                     List<RecordingData> recordingDataList) {
        super(id, name, description);
        this.scene = scene;
        this.characterStory = characterStory;
        this.recordingDataList.addAll(recordingDataList);
        initialize();
    }

    /** Measures the animation again from its recordings: it lasts as long as the longest of them. */
    public void initialize() {
        totalTick = 0;
        for (RecordingData data : recordingDataList) {
            totalTick = Math.max(totalTick, data.getLastTick());
        }
    }

    public Scene getScene() {
        return scene;
    }

    public CharacterStory getCharacterStory() {
        return characterStory;
    }

    public void setCharacterStory(CharacterStory characterStory) {
        this.characterStory = characterStory;
    }

    public List<RecordingData> getRecordingDataList() {
        return recordingDataList;
    }

    public int getTotalTick() {
        return totalTick;
    }

    /** The name and, in brackets, the character that plays it. */
    @Override
    public String formattedName() {
        return characterStory == null ? name : name + " (" + characterStory.getName() + ")";
    }

    @Override
    public AnimationPayload toPayload() {
        return new AnimationPayload(name, description, scene.getId(), scene.getChapter().getId(),
                characterStory == null ? NewEntryPayload.NONE : characterStory.getId());
    }
}
