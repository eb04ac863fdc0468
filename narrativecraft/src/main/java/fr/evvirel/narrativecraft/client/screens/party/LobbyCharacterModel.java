/*
 * Builds a client-side RemotePlayer for one CharacterStory, so lobby screens can draw it with that
 * character's skin, arm model and eyes. create takes the profile UUID and name from the character,
 * fixes slim from its model type and passes a decreasing negative counter to m_20234_.
 * LobbyEyes.applyTo then copies any stored eyes config for the character. The skin is looked up at
 * narrativecraft:character/<id> and falls back to the inherited skin until a DynamicTexture is
 * registered there.
 */
package fr.evvirel.narrativecraft.client.screens.party;

import com.mojang.authlib.GameProfile;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.compat.PlayerSkin;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** Throwaway player built from a character profile. */
public class LobbyCharacterModel extends RemotePlayer {

    /**
     * This counter is shared by all models. Each create that gets past construction consumes one
     * value through a post-decrement, so successive models get -100000, -100001, and so on.
     */
    private static int nextSyntheticId = -100000;

    private final UUID characterId;
    private final boolean slim;

    private LobbyCharacterModel(ClientLevel level, GameProfile profile, UUID characterId, boolean slim) {
        super(level, profile);
        this.characterId = characterId;
        this.slim = slim;
        this.m_20088_().m_135381_(f_36089_, (byte) 127);
    }

    @Nullable
    public static LobbyCharacterModel create(CharacterStory character) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return null;
        }
        try {
            // Any model type other than SLIM, null included, gives the default arm model.
            boolean slim = character.getModelType() == PlayerSkin.Model.SLIM;
            GameProfile profile = new GameProfile(character.getId(), character.getName());
            LobbyCharacterModel model = new LobbyCharacterModel(level, profile, character.getId(), slim);
            model.m_20234_(nextSyntheticId--);
            // This call runs after m_20234_, and applyTo stores the eyes under the model's
            // m_19879_ value. It does nothing when no config was put for this character id.
            LobbyEyes.applyTo(model);
            return model;
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.warn("Could not build lobby model for {}", character.getName(), t);
            return null;
        }
    }

    @Override
    public ResourceLocation m_108560_() {
        // The location is rebuilt on each call from characterId, as narrativecraft:character/
        // followed by the UUID string.
        ResourceLocation characterSkin = new ResourceLocation("narrativecraft", "character/" + characterId);
        AbstractTexture texture = Minecraft.m_91087_().m_91097_().m_174786_(characterSkin, null);
        return texture instanceof DynamicTexture ? characterSkin : super.m_108560_();
    }

    public String m_108564_() {
        return slim ? "slim" : "default";
    }

    public void m_8119_() {

    }

    @Override
    public boolean m_5833_() {
        return false;
    }

    public boolean m_6047_() {
        return false;
    }

    /**
     * LobbyEyes.applyTo uses this id to find the model's eyes config.
     */
    public UUID getCharacterId() {
        return characterId;
    }
}
