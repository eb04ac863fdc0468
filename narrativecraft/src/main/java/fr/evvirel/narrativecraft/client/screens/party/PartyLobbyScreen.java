/*
 * Shows a party lobby built from the JSON snapshot the server sends. Show either gives an open
 * lobby screen the new snapshot and rebuilds it, opens a new screen, or closes it for someone who
 * is no member. Init builds a seat per character, a row per member and the action buttons; each
 * button sends a packet and waits for the next snapshot, except Leave, which also closes. The
 * picked member id survives snapshots while it still names a member. Render fills the theme colour
 * and draws models, cached per character id, together with holders and member statuses.
 */
package fr.evvirel.narrativecraft.client.screens.party;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.widgets.EditorTheme;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.network.party.C2SPartyAdminAction;
import fr.evvirel.narrativecraft.network.party.C2SPartyLobbyAction;
import fr.evvirel.narrativecraft.platform.Services;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

/**
 * The party lobby, built from the server's lobby snapshot: a seat per main character (its model, who holds it), the
 * members with their colour and ready flag, and the member's actions. A narrator also starts, cancels, sets the
 * theme, and picks a member to kick, make leader or assign the next clicked character to.
 */
public class PartyLobbyScreen extends Screen {

    /** Panel colours of the lobby themes; the theme index picks one. */
    private static final int[] THEMES = {EditorTheme.PANEL_BG, 0xF0231A2A, 0xF0162620, 0xF02A2116};
    /**
     * Width of each character's column, with a 5-pixel margin on both sides of its seat button.
     */
    private static final int COLUMN = 90;
    /**
     * Y where the character models stand; seats, holder names and member rows are placed relative
     * to it.
     */
    private static final int MODEL_BOTTOM = 110;

    private final Map<String, LobbyCharacterModel> models = new HashMap<>();
    private JsonObject lobby;
    /**
     * Player id of the member picked in the list; only an admin's init acts on it.
     */
    private String selected;

    private PartyLobbyScreen(JsonObject lobby) {
        super(Component.m_237113_("Party lobby"));
        this.lobby = lobby;
    }

    /** Shows the lobby to its members: an open lobby screen takes the new snapshot, one who is no member loses it. */
    public static void show(JsonObject lobby) {
        Minecraft minecraft = Minecraft.m_91087_();
        // youId names the viewing player, who counts as a member only if they appear in the
        // members array.
        boolean member = member(lobby, lobby.get("youId").getAsString()) != null;
        if (minecraft.f_91080_ instanceof PartyLobbyScreen screen) {
            if (!member) {
                // A former member's open lobby is closed rather than updated.
                minecraft.m_91152_(null);
                return;
            }
            screen.lobby = lobby;
            // The selection is dropped when the picked member is no longer in the lobby.
            if (screen.selected != null && member(lobby, screen.selected) == null) screen.selected = null;
            screen.m_232761_();
        } else if (member) {
            // A non-member whose open screen is something else is left alone.
            minecraft.m_91152_(new PartyLobbyScreen(lobby));
        }
    }

    /** Closes the lobby screen, if it is the one shown. */
    public static void close() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof PartyLobbyScreen) minecraft.m_91152_(null);
    }

    /**
     * Linear search of members by playerId; returns null when none matches.
     */
    private static JsonObject member(JsonObject lobby, String playerId) {
        for (JsonElement element : lobby.getAsJsonArray("members")) {
            if (element.getAsJsonObject().get("playerId").getAsString().equals(playerId)) return element.getAsJsonObject();
        }
        return null;
    }

    @Override
    protected void m_7856_() {
        String you = lobby.get("youId").getAsString();
        // Show keeps this screen only for a member, so me is expected to be found.
        JsonObject me = member(lobby, you);
        boolean admin = lobby.get("youAreAdmin").getAsBoolean();
        JsonArray characters = lobby.getAsJsonArray("characters");
        // Columns are centred: a width of 480 with 3 characters gives 240 - 135 = 105, so the
        // seats start at x 110, 200 and 290, each 80 wide.
        int left = f_96543_ / 2 - characters.size() * COLUMN / 2;
        // Read once per init; a non-admin's seat click always claims, even if a member is picked.
        String assignee = admin ? selected : null;
        for (int i = 0; i < characters.size(); i++) {
            JsonObject character = characters.get(i).getAsJsonObject();
            String id = character.get("id").getAsString();
            String holder = character.get("takenBy").getAsString();
            FlatButton seat = new FlatButton(left + i * COLUMN + 5, MODEL_BOTTOM + 8, COLUMN - 10, 20,
                    Component.m_237113_(character.get("name").getAsString()),
                    b -> send(assignee != null
                            ? new C2SPartyAdminAction(C2SPartyAdminAction.ASSIGN, assignee + ";" + id)
                            : new C2SPartyLobbyAction(C2SPartyLobbyAction.CLAIM_CHARACTER, id)));
            // The holder's colour gets its alpha forced to opaque.
            seat.highlighted(!holder.isEmpty()).accent(0xFF000000 | character.get("takenByColor").getAsInt());
            // A seat another member holds can only be handed over by a narrator's assign.
            seat.f_93623_ = assignee != null || holder.isEmpty() || holder.equals(you);
            m_142416_(seat);
        }
        JsonArray members = lobby.getAsJsonArray("members");
        for (int i = 0; i < members.size(); i++) {
            JsonObject member = members.get(i).getAsJsonObject();
            String id = member.get("playerId").getAsString();
            FlatButton row = new FlatButton(20, MODEL_BOTTOM + 50 + i * 18, 110, 16,
                    Component.m_237113_(member.get("name").getAsString()), b -> {
                        selected = id.equals(selected) ? null : id;
                        m_232761_();
                    });
            // Highlights the picked member; only admins can click the rows.
            row.highlighted(id.equals(selected)).f_93623_ = admin;
            m_142416_(row);
        }

        // The member buttons sit 28 pixels from the bottom, or 52 for an admin so the admin row
        // fits 24 pixels below them.
        int y = f_96544_ - (admin ? 52 : 28);
        m_142416_(new FlatButton(f_96543_ / 2 - 150, y, 96, 20, Component.m_237113_("Colour"),
                b -> send(new C2SPartyLobbyAction(C2SPartyLobbyAction.SET_COLOR, String.valueOf(nextColor(me)))))
                .highlighted(true).accent(0xFF000000 | me.get("color").getAsInt()));
        m_142416_(new FlatButton(f_96543_ / 2 - 48, y, 96, 20, Component.m_237113_("Ready"),
                b -> send(new C2SPartyLobbyAction(C2SPartyLobbyAction.SET_READY, "")))
                .highlighted(me.get("ready").getAsBoolean()));
        m_142416_(new FlatButton(f_96543_ / 2 + 54, y, 96, 20, Component.m_237113_("Leave"), b -> {
            send(new C2SPartyLobbyAction(C2SPartyLobbyAction.LEAVE, ""));
            // Closed at once, without waiting for the server's reply.
            f_96541_.m_91152_(null);
        }));
        // Only admins get the row with Start, Kick, Make leader, Theme and Cancel.
        if (!admin) return;
        y += 24;
        m_142416_(new FlatButton(f_96543_ / 2 - 150, y, 56, 20, Component.m_237113_("Start"),
                b -> send(new C2SPartyAdminAction(C2SPartyAdminAction.FORCE_START, ""))).highlighted(lobby.get("allReady").getAsBoolean()));
        FlatButton kick = new FlatButton(f_96543_ / 2 - 90, y, 56, 20, Component.m_237113_("Kick"),
                b -> send(new C2SPartyAdminAction(C2SPartyAdminAction.KICK, selected)));
        FlatButton leader = new FlatButton(f_96543_ / 2 - 30, y, 60, 20, Component.m_237113_("Make leader"),
                b -> send(new C2SPartyAdminAction(C2SPartyAdminAction.SET_LEADER, selected)));
        // Kick and Make leader need a picked member, since they send its id.
        kick.f_93623_ = leader.f_93623_ = selected != null;
        m_142416_(kick);
        m_142416_(leader);
        m_142416_(new FlatButton(f_96543_ / 2 + 34, y, 56, 20, Component.m_237113_("Theme"), b -> send(new C2SPartyAdminAction(
                C2SPartyAdminAction.SET_THEME, String.valueOf((lobby.get("theme").getAsInt() + 1) % THEMES.length)))));
        m_142416_(new FlatButton(f_96543_ / 2 + 94, y, 56, 20, Component.m_237113_("Cancel"),
                b -> send(new C2SPartyAdminAction(C2SPartyAdminAction.CANCEL, ""))));
    }

    /** The palette's next colour after the member's own that no other member holds; their own when none is free. */
    private int nextColor(JsonObject me) {
        // Example: with a palette of A, B, C, D, an own colour of B and C held by someone else,
        // the search starts at C, skips it and returns D.
        JsonArray palette = lobby.getAsJsonArray("palette");
        int own = me.get("color").getAsInt();
        int start = 0;
        for (int i = 0; i < palette.size(); i++) {
            // If the own colour is listed twice, the later index wins; if it is not listed, the
            // search starts at 0.
            if (palette.get(i).getAsInt() == own) start = i + 1;
        }
        for (int i = 0; i < palette.size(); i++) {
            int color = palette.get((start + i) % palette.size()).getAsInt();
            boolean taken = false;
            for (JsonElement member : lobby.getAsJsonArray("members")) {
                // The member's own entry counts too, so the loop never returns the own colour; it
                // comes back only from the fallback below.
                taken |= member.getAsJsonObject().get("color").getAsInt() == color;
            }
            if (!taken) return color;
        }
        return own;
    }

    private static void send(CustomPacketPayload payload) {
        Services.PACKET.sendToServer(payload);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // floorMod keeps a negative theme index inside the array.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, THEMES[Math.floorMod(lobby.get("theme").getAsInt(), THEMES.length)]);
        graphics.m_280653_(f_96547_, m_96636_(), f_96543_ / 2, 8, EditorTheme.TEXT);
        JsonArray characters = lobby.getAsJsonArray("characters");
        int left = f_96543_ / 2 - characters.size() * COLUMN / 2;
        for (int i = 0; i < characters.size(); i++) {
            JsonObject character = characters.get(i).getAsJsonObject();
            int centerX = left + i * COLUMN + COLUMN / 2;
            // A null result is not stored by computeIfAbsent, so a character with no story is
            // looked up again on each frame.
            LobbyCharacterModel model = models.computeIfAbsent(character.get("id").getAsString(), id -> {
                CharacterStory story = NarrativeCraftMod.getInstance().getCharacterManager().getById(UUID.fromString(id));
                return story == null ? null : LobbyCharacterModel.create(story);
            });
            if (model != null) {
                // The model follows the mouse, measured from a point 60 pixels above its feet.
                InventoryScreen.m_274545_(graphics, centerX, MODEL_BOTTOM, 40, centerX - mouseX, MODEL_BOTTOM - 60 - mouseY, model);
            }
            String holder = character.get("takenByName").getAsString();
            // A free seat is labelled "free" in the dim colour; a held seat shows its holder's
            // name in the holder's colour.
            graphics.m_280137_(f_96547_, holder.isEmpty() ? "free" : holder, centerX, MODEL_BOTTOM + 32,
                    holder.isEmpty() ? EditorTheme.TEXT_DIM : 0xFF000000 | character.get("takenByColor").getAsInt());
        }
        JsonArray members = lobby.getAsJsonArray("members");
        for (int i = 0; i < members.size(); i++) {
            JsonObject member = members.get(i).getAsJsonObject();
            String character = member.get("characterName").getAsString();
            // For example "Knight · ready · leader", or "no character" for a member who has no
            // seat yet.
            String status = (character.isEmpty() ? "no character" : character)
                    + (member.get("ready").getAsBoolean() ? " · ready" : "")
                    + (member.get("playerId").getAsString().equals(lobby.get("leaderId").getAsString()) ? " · leader" : "");
            // Drawn to the right of the member buttons (20 + 110 + 6) and 4 pixels below each
            // row's top.
            graphics.m_280488_(f_96547_, status, 136, MODEL_BOTTOM + 54 + i * 18, 0xFF000000 | member.get("color").getAsInt());
        }
        // Shown only when an admin has picked a member, matching when seat clicks assign.
        if (selected != null && lobby.get("youAreAdmin").getAsBoolean()) {
            graphics.m_280137_(f_96547_, "Click a character to assign it to the picked member.", f_96543_ / 2, MODEL_BOTTOM + 44, EditorTheme.TEXT_DIM);
        }
        // The widgets are drawn over the background, models and text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Only Leave takes a member out of the lobby. */
    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
