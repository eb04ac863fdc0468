package fr.evvirel.narrativecraft.narrative.nopasszone;

import fr.evvirel.narrativecraft.narrative.story.StoryHandler;
import fr.evvirel.narrativecraft.session.PlayerSession;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Per-tick enforcement engine for the No Pass system, owned by {@link PlayerSession}.
 *
 * <p>A single component handles all zone types. Active groups are keyed by their
 * lower-cased name; all enforcement runs inside {@link #tick()}.
 *
 * <p>Algorithm per tick (only in gameplay mode, with a player present):
 * <ol>
 *   <li>For each zone with two distinct corners in every active group:
 *     <ul>
 *       <li>NO_ENTER: if player bbox intersects zone bbox, teleport back to lastGoodPos.</li>
 *       <li>NO_EXIT: if player bbox is at least partially outside zone bbox, do the same.</li>
 *     </ul>
 *   </li>
 * </ol>
 *
 * <p>While the player is in legal territory, lastGoodPos follows their position.
 * Feedback is fired only once per violation and re-armed once the player is back in
 * legal territory. At most one teleport happens per tick.
 */
public class NoPassZoneRuntime {

    private final PlayerSession session;

    /**
     * Keys are lower-cased names, so start, stop and isActive ignore case. Insertion order decides
     * which group's zones are checked first.
     */
    private final Map<String, NoPassZoneGroup> activeGroups = new LinkedHashMap<>();
    /**
     * Per-zone state keyed by zone id. Tick creates missing entries for zones added after start.
     */
    private final Map<UUID, ZoneState> zoneStates = new HashMap<>();

    private static final class ZoneState {
        Vec3 lastGoodPos;
        boolean wasBlocked;
    }

    public NoPassZoneRuntime(PlayerSession session) {
        this.session = session;
    }

    // ── group lifecycle ─────────────────────────────────────────────────────

    public void start(NoPassZoneGroup group) {
        // Starting a name that is already active replaces that group and resets the state of its
        // zones.
        activeGroups.put(group.getName().toLowerCase(), group);
        // Initialize lastGoodPos from the player's current location.
        var player = session.getPlayer();
        Vec3 pos = player != null ? player.m_20182_() : null;
        // With no player, or with the player already on the zone's forbidden side, lastGoodPos
        // starts null and is filled by the first tick that sees the player in legal territory.
        for (NoPassZone zone : group.getZones()) {
            ZoneState state = zoneStates.computeIfAbsent(zone.getId(), k -> new ZoneState());
            boolean violating = pos != null && zone.getCorner1() != null && zone.getCorner2() != null
                    && isViolating(zone.getType(), zone.toAABB(), player.m_20191_());
            state.lastGoodPos = violating ? null : pos;
            state.wasBlocked = false;
        }
    }

    public void stop(String groupName) {
        NoPassZoneGroup removed = activeGroups.remove(groupName.toLowerCase());
        if (removed != null) {
            for (NoPassZone zone : removed.getZones()) {
                // Only zones of the removed group lose their state; other groups are untouched.
                zoneStates.remove(zone.getId());
            }
        }
    }

    public boolean isActive(String groupName) {
        return activeGroups.containsKey(groupName.toLowerCase());
    }

    public void clear() {
        activeGroups.clear();
        zoneStates.clear();
    }

    // ── tick ────────────────────────────────────────────────────────────────

    public void tick() {
        if (activeGroups.isEmpty()) return;
        if (!session.isGameplayMode()) return; // only enforce in gameplay mode
        var player = session.getPlayer();
        if (player == null) return;

        AABB playerBox = player.m_20191_();
        Vec3 currentPos = player.m_20182_();

        for (NoPassZoneGroup group : activeGroups.values()) {
            for (NoPassZone zone : group.getZones()) {
                // Zones with a missing corner or two equal corners have no volume and are never
                // enforced.
                if (zone.getCorner1() == null || zone.getCorner2() == null) continue;
                if (zone.getCorner1().equals(zone.getCorner2())) continue;

                AABB box = zone.toAABB();
                ZoneState state = zoneStates.computeIfAbsent(zone.getId(), k -> new ZoneState());

                boolean violating = isViolating(zone.getType(), box, playerBox);
                if (!violating) {
                    // Player is in legal territory — record and reset the entry flag.
                    state.lastGoodPos = currentPos;
                    state.wasBlocked = false;
                    continue;
                }

                // Player is currently violating: teleport them back to the last
                // legal position and stop their movement.
                if (state.lastGoodPos != null) {
                    player.f_8906_.m_9774_(
                            state.lastGoodPos.f_82479_, state.lastGoodPos.f_82480_, state.lastGoodPos.f_82481_,
                            player.m_146908_(), player.m_146909_());
                    player.m_20256_(Vec3.f_82478_);
                    player.f_19812_ = true;
                    player.f_19789_ = 0.0f;

                    // Feedback fires only on the first violating tick. A later legal tick clears
                    // wasBlocked and re-arms it.
                    if (!state.wasBlocked) {
                        fireFeedback(player, zone);
                        state.wasBlocked = true;
                    }
                    // Zones after this one are not checked or updated until the next tick.
                    return; // one teleport per tick
                }

                // No good pos known yet: a violating position is none, so the player is left
                // where they are until a legal tick records one.
            }
        }
    }

    private static boolean isViolating(NoPassZoneType type, AABB zone, AABB player) {
        // Any type other than NO_ENTER, including null, is enforced as NO_EXIT.
        if (type == NoPassZoneType.NO_ENTER) {
            return zone.m_82381_(player);
        } else {
            // NO_EXIT: violating means any part of the player is OUTSIDE the zone
            return !contains(zone, player);
        }
    }

    /** {@code inner} fully inside {@code outer}. */
    private static boolean contains(AABB outer, AABB inner) {
        // Bounds are inclusive: with a zone spanning x 0 to 10, a player box from 9.4 to 10.0 is
        // inside and one from 9.5 to 10.1 is not.
        return inner.f_82288_ >= outer.f_82288_ && inner.f_82291_ <= outer.f_82291_
                && inner.f_82289_ >= outer.f_82289_ && inner.f_82292_ <= outer.f_82292_
                && inner.f_82290_ >= outer.f_82290_ && inner.f_82293_ <= outer.f_82293_;
    }

    private void fireFeedback(ServerPlayer player, NoPassZone zone) {
        // Highest priority: explicit feedback stitch.
        String stitch = zone.getStitchName();
        // An explicit stitch takes priority and suppresses the message, even when no story handler
        // exists to play it.
        if (stitch != null && !stitch.isBlank()) {
            StoryHandler storyHandler = session.getStoryHandler();
            if (storyHandler != null) {
                storyHandler.playStitch(stitch.trim());
            }
            return;
        }
        // Optional tip text shown in the action bar.
        String message = zone.getMessage();
        if (message != null && !message.isBlank()) {
            player.m_5661_(Component.m_237113_(message), true);
            return;
        }
        // Fallback: play a stitch with the same name as the zone.
        StoryHandler storyHandler = session.getStoryHandler();
        if (storyHandler != null) {
            // Reached only when both the stitch and the message are blank.
            storyHandler.playStitch(zone.getName());
        }
    }
}
