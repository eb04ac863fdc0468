/*
 * Replays a photon particle effect by building a "/photon fx" command string and running it on the
 * server as the playback entity. The command either spawns the effect with its offset, rotation,
 * scale, delay and flags, or removes it. The anchor field chooses between the recorded block
 * coordinates and the entity itself through @s. Text put into the command is first checked with
 * isCommandToken, and numbers go through fmt, so each argument stays one space-separated token. A
 * rewind snapshot is the opposite action: a removal for a spawn and a re-spawn for a removal.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.brigadier.StringReader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class PlayPhotonEffectAction extends AbstractAction {

    public static final String ID = "play_photon_effect";

    /**
     * Any stored anchor value other than ANCHOR_BLOCK takes the entity path in execute, so unknown
     * values behave like ANCHOR_SELF.
     */
    public static final int ANCHOR_SELF = 0;
    public static final int ANCHOR_BLOCK = 1;

    /** Keys already logged, so each diagnostic is written only once. */
    private static final Set<String> DIAG_LOGGED = ConcurrentHashMap.newKeySet();

    /**
     * Binding mode. {@code true}: binds the effect to the character's entity via
     * {@code photon fx ... entity @s}.
     */
    private static final boolean SELF_BIND_TO_CHARACTER = true;

    /**
     * An empty effectId makes execute and createRewindSnapshot do nothing. The constructors turn
     * null into an empty string, but read stores whatever the reader returns, which is why execute
     * also checks for null.
     */
    private String effectId;
    private int anchor;
    private double x, y, z;
    private double offsetX, offsetY, offsetZ;
    private double rotationX, rotationY, rotationZ;
    /**
     * Scale defaults to 1.0 and autoRotate to "none" because the main constructor does not set
     * them; withRender overrides all four.
     */
    private double scaleX = 1.0, scaleY = 1.0, scaleZ = 1.0;
    private int delay;
    private boolean forcedDeath;
    private boolean allowMulti;
    private String autoRotate = "none";
    /**
     * remove switches execute to the removal command; force is written only into that command and
     * is ignored when spawning.
     */
    private boolean remove;
    private boolean force;

    public PlayPhotonEffectAction(int tick, String effectId, int anchor,
                                  double x, double y, double z,
                                  double offsetX, double offsetY, double offsetZ,
                                  double rotationX, double rotationY, double rotationZ,
                                  int delay, boolean forcedDeath, boolean allowMulti) {
        super(tick);
        this.effectId = effectId != null ? effectId : "";
        this.anchor = anchor;
        this.x = x;
        this.y = y;
        this.z = z;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.delay = delay;
        this.forcedDeath = forcedDeath;
        this.allowMulti = allowMulti;
    }

    public PlayPhotonEffectAction(int tick) {
        super(tick);
        this.effectId = "";
    }

    /**
     * Flags this action as an effect removal: the replay runs {@code photon fx remove}
     * instead of spawning.
     */
    public PlayPhotonEffectAction asRemove(boolean force) {
        // Changes this instance and returns it, so the call can be chained after the constructor,
        // as createRewindSnapshot does.
        this.remove = true;
        this.force = force;
        return this;
    }

    /** Builder for the render-side fields (scale + auto-rotate). */
    public PlayPhotonEffectAction withRender(double scaleX, double scaleY, double scaleZ, String autoRotate) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
        // A null or blank value falls back to "none", so the entity spawn command still ends with
        // a rotate argument.
        this.autoRotate = autoRotate != null && !autoRotate.isBlank() ? autoRotate : "none";
        return this;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        if (effectId == null || effectId.isEmpty()) return ActionResult.OK;
        // The id must be a single unquoted command token and must parse through
        // ResourceLocation.m_135820_; otherwise nothing runs, and the result is still OK so
        // playback goes on.
        if (!isCommandToken(effectId) || ResourceLocation.m_135820_(effectId) == null) return ActionResult.OK;
        // Anchor: the recorded entity; nothing is replayed without it.
        Entity ref = context.getEntity();
        if (ref == null) return ActionResult.OK;

        MinecraftServer server = ref.m_20194_();
        if (server == null) return ActionResult.OK;

        // Run the command as the anchor entity, with permission level 4 and suppressed output.
        CommandSourceStack anchorSource;
        String command;
        if (remove) {
            if (anchor == ANCHOR_BLOCK) {
                anchorSource = ref.m_20203_().m_81325_(4).m_81324_();
                // Math.floor before the int cast keeps negative coordinates on the right block: x
                // = -0.5 floors to -1, whereas a plain cast would give 0.
                command = "/photon fx remove block " + (int) Math.floor(x) + " " + (int) Math.floor(y) + " " + (int) Math.floor(z)
                        + " " + force + " " + effectId;
            } else {
                Entity anchored = selfAnchor(context, ref);
                anchorSource = anchored.m_20203_().m_81325_(4).m_81324_();
                command = "/photon fx remove entity @s " + force + " " + effectId;
            }
        } else {
            // Shared spawn tail for both anchors: nine formatted numbers, then delay and the two
            // flags. With offsets 0, 1.5, 0, no rotation, unit scale, delay 20 and flags false,
            // true, it reads " 0.0 1.5 0.0 0.0 0.0 0.0 1.0 1.0 1.0 20 false true".
            String renderArgs = " " + fmt(offsetX) + " " + fmt(offsetY) + " " + fmt(offsetZ) + " " + fmt(rotationX)
                    + " " + fmt(rotationY) + " " + fmt(rotationZ) + " " + fmt(scaleX) + " " + fmt(scaleY) + " " + fmt(scaleZ)
                    + " " + delay + " " + forcedDeath + " " + allowMulti;
            if (anchor == ANCHOR_BLOCK) {
                anchorSource = ref.m_20203_().m_81325_(4).m_81324_();
                command = "/photon fx " + effectId + " block " + (int) Math.floor(x) + " " + (int) Math.floor(y) + " " + (int) Math.floor(z)
                        + renderArgs;
            } else {
                Entity anchored = selfAnchor(context, ref);
                anchorSource = anchored.m_20203_().m_81325_(4).m_81324_();
                // Only the entity form takes the auto-rotate argument; a stored value that is not
                // a valid token is replaced by "none" so it cannot split the command.
                String rotateArg = isCommandToken(autoRotate) ? autoRotate : "none";
                command = "/photon fx " + effectId + " entity @s" + renderArgs + " " + rotateArg;
            }
        }
        try {
            // The returned int is only logged; the command's outcome does not change the
            // ActionResult.
            int result = server.m_129892_().m_230957_(anchorSource, command);
            // DIAG_LOGGED is static, so the first replay of each effect id is logged once for as
            // long as the class is loaded, not once per action.
            if (DIAG_LOGGED.add(effectId)) {
                NarrativeCraftMod.LOGGER.info("[NC-PHOTON] REPLAY result={} (first of '{}') cmd={}", result, effectId, command);
            }
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.info("[NC-PHOTON] REPLAY FAILED cmd={} err={}", command, t.toString());
        }
        return ActionResult.OK;
    }

    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        // Nothing was spawned for an empty id, so there is nothing to undo.
        if (effectId == null || effectId.isEmpty()) return List.of();
        // A removal is undone by re-spawning with every recorded spawn and render field. A spawn
        // is undone by a forced removal with the same id, anchor and coordinates, so it targets
        // the same block or entity; its zeroed render arguments are never read on the removal
        // path.
        if (remove) {
            // rewind-before-the-removal => the effect must be back: re-spawn with the
            // recorded spawn args.
            return List.of(new PlayPhotonEffectAction(tick, effectId, anchor, x, y, z, offsetX, offsetY, offsetZ,
                    rotationX, rotationY, rotationZ, delay, forcedDeath, allowMulti).withRender(scaleX, scaleY, scaleZ, autoRotate));
        }
        // rewind-before-the-spawn => remove the effect that was spawned (its spawn args are
        // irrelevant to the undo).
        return List.of(new PlayPhotonEffectAction(tick, effectId, anchor, x, y, z, 0, 0, 0, 0, 0, 0, 0, false, false)
                .asRemove(true));
    }

    /**
     * Returns the entity self-anchored effects bind to: the recorded character's own entity.
     */
    private Entity selfAnchor(IPlaybackContext context, Entity ref) {
        // The key is prefixed, and effectIdKey adds ":rem" for removals, so this line is logged
        // once per effect id for spawns and once for removals, separately from the replay log in
        // execute.
        if (DIAG_LOGGED.add("selfbind:" + effectIdKey())) {
            NarrativeCraftMod.LOGGER.info("[NC-PHOTON] SELF-BIND character id={} type={} isPlayer={} alive={}",
                    ref.m_19879_(), EntityType.m_20613_(ref.m_6095_()), ref instanceof Player, ref.m_6084_());
        }
        return ref;
    }

    private String effectIdKey() {
        return effectId + (remove ? ":rem" : "");
    }

    private static boolean isCommandToken(String value) {
        if (value == null || value.isEmpty()) return false;
        // Each character must pass Brigadier's unquoted-string rule, so a value containing a space
        // or a quote is rejected instead of shifting the command's arguments.
        for (int i = 0; i < value.length(); i++) {
            if (!StringReader.isAllowedInUnquotedString(value.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Uses plain decimal form: 3.5 gives "3.5", and very small values such as 1.0E-4 give
     * "0.00010" rather than exponent form.
     */
    private static String fmt(double v) {
        // dot decimals regardless of locale (e.g. "3,5" on fr_FR would break the
        // space-separated command)
        return Double.isFinite(v) ? BigDecimal.valueOf(v).toPlainString() : String.format(Locale.ROOT, "%s", v);
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // read consumes the values in exactly this order, so a field added or moved in one method
        // must be matched in the other.
        writer.addString(effectId);
        writer.addInt(anchor);
        writer.addDouble(x);
        writer.addDouble(y);
        writer.addDouble(z);
        writer.addDouble(offsetX);
        writer.addDouble(offsetY);
        writer.addDouble(offsetZ);
        writer.addDouble(rotationX);
        writer.addDouble(rotationY);
        writer.addDouble(rotationZ);
        writer.addInt(delay);
        writer.addBoolean(forcedDeath);
        writer.addBoolean(allowMulti);
        writer.addBoolean(remove);
        writer.addBoolean(force);
        writer.addDouble(scaleX);
        writer.addDouble(scaleY);
        writer.addDouble(scaleZ);
        writer.addString(autoRotate);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        this.effectId = reader.readString();
        this.anchor = reader.readInt();
        this.x = reader.readDouble();
        this.y = reader.readDouble();
        this.z = reader.readDouble();
        this.offsetX = reader.readDouble();
        this.offsetY = reader.readDouble();
        this.offsetZ = reader.readDouble();
        this.rotationX = reader.readDouble();
        this.rotationY = reader.readDouble();
        this.rotationZ = reader.readDouble();
        this.delay = reader.readInt();
        this.forcedDeath = reader.readBoolean();
        this.allowMulti = reader.readBoolean();
        this.remove = reader.readBoolean();
        this.force = reader.readBoolean();
        this.scaleX = reader.readDouble();
        this.scaleY = reader.readDouble();
        this.scaleZ = reader.readDouble();
        this.autoRotate = reader.readString();
        // A null or blank rotate value becomes "none", the same rule that withRender applies.
        if (this.autoRotate == null || this.autoRotate.isBlank()) {
            this.autoRotate = "none";
        }
    }

    @Override
    public String getId() {
        return ID;
    }

    public String getEffectId() {
        return effectId;
    }

    public boolean isRemoveAction() {
        return remove;
    }
}
