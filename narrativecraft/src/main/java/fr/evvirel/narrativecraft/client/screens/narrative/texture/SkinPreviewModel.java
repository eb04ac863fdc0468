/*
 * Builds a client-side RemotePlayer in the current ClientLevel so that an edited skin can be drawn
 * on the player model. create returns null when no level is loaded or when building the model
 * throws, so callers must check for null. The model reports PREVIEW_TEXTURE as its skin only once
 * that location holds a DynamicTexture, and otherwise uses the inherited skin. setSlim, which can
 * be fed from detectSlim, picks between the "slim" and "default" arm model strings.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.texture;

import com.mojang.authlib.GameProfile;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.texture.TextureCanvas;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Throwaway player used to preview an edited skin on the real player model.
 */
public class SkinPreviewModel extends RemotePlayer {

    public static final ResourceLocation PREVIEW_TEXTURE = new ResourceLocation("narrativecraft", "texture_editor_preview");

    /**
     * This UUID is derived by name from a fixed string, so every model that create builds shares
     * the same UUID.
     */
    private static final UUID PREVIEW_ID = UUID.nameUUIDFromBytes("narrativecraft:texture_preview".getBytes());

    /**
     * Read by m_108564_. It stays false until setSlim is called, so the default arm model is used.
     */
    private boolean slim;

    private SkinPreviewModel(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.m_20088_().m_135381_(f_36089_, (byte) 127);
    }

    @Nullable
    public static SkinPreviewModel create() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return null;
        }
        try {
            // Any Throwable raised while building the entity is logged and turned into a null
            // return instead of being propagated.
            SkinPreviewModel model = new SkinPreviewModel(level, new GameProfile(PREVIEW_ID, "Preview"));
            model.m_20234_(-987654);
            return model;
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.warn("Could not build the texture editor preview model", t);
            return null;
        }
    }

    public void setSlim(boolean value) {
        this.slim = value;
    }

    /**
     * A 64x64 skin is treated as slim when every pixel of {@code x 54..55, y 20..31}
     * (the column a 4-wide right arm would use) is fully transparent.
     */
    public static boolean detectSlim(TextureCanvas skin) {
        // A null or smaller canvas cannot hold the arm column, so it counts as not slim.
        if (skin == null || skin.width() < 64 || skin.height() < 64) {
            return false;
        }

        // Scans a 2 by 12 block, x 54 and 55 over y 20 to 31. The top byte of each pixel is taken
        // as alpha. For example, 0x80FFFFFF shifted right (unsigned) by 24 gives 0x80, which is
        // non-zero, so that skin is not slim.
        for (int y = 20; y < 32; y++) {
            for (int x = 54; x < 56; x++) {
                if ((skin.get(x, y) >>> 24) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ResourceLocation m_108560_() {
        // Use the editor's preview texture once it is registered as a DynamicTexture.
        AbstractTexture texture = Minecraft.m_91087_().m_91097_().m_174786_(PREVIEW_TEXTURE, null);
        // Any lookup result that is not a DynamicTexture, null included, falls back to the
        // inherited skin location.
        return texture instanceof DynamicTexture ? PREVIEW_TEXTURE : super.m_108560_();
    }

    public String m_108564_() {
        return this.slim ? "slim" : "default";
    }

    /**
     * This override is empty, so nothing runs here for the model.
     */
    public void m_8119_() {

    }

    @Override
    public boolean m_5833_() {
        return false;
    }

    public boolean m_6047_() {
        return false;
    }
}
