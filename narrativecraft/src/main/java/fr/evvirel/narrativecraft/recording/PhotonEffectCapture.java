/*
 * Turns visual-effect spawns and removals into PlayPhotonEffectAction entries in every active
 * recording, from two sources. onEffectBroadcast receives an outgoing effect packet and reads its
 * fields by reflection, while onPhotonCommand reads the same values from an executed command's
 * parsed arguments. Both get the recordings from the RecordingManager and skip any recording that
 * is not recording or has no player. For each remaining recording they record a player-relative
 * action, a block action or a removal, or they register the targeted entities with trackVfxEntity.
 * Resolved fields are cached in FIELD_CACHE, and DIAG_SEEN limits each one-shot diagnostic log
 * line to a single occurrence per key.
 */
package fr.evvirel.narrativecraft.recording;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.managers.RecordingManager;
import fr.evvirel.narrativecraft.recording.actions.PlayPhotonEffectAction;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class PhotonEffectCapture {

    private PhotonEffectCapture() {
    }

    /**
     * Simple class names of the only packet types handled; matching uses getSimpleName, so a class
     * with the same simple name in any package also matches.
     */
    private static final String ENTITY_EFFECT = "EntityEffectCommand";
    private static final String BLOCK_EFFECT = "BlockEffectCommand";
    private static final String ENTITY_REMOVE = "RemoveEntityEffectCommand";

    /**
     * The key is the runtime class name, '#', and the field name. When resolution fails,
     * computeIfAbsent stores nothing for a null result, so a missing field is looked up again on
     * each later read.
     */
    private static final Map<String, Field> FIELD_CACHE = new ConcurrentHashMap<>();
    /**
     * add returns true only the first time a key is seen, which gates every one-shot log. Prefixes
     * such as skip:, cap: and rem: keep different events for one effect id apart, and the set is
     * never cleared.
     */
    private static final Set<String> DIAG_SEEN = ConcurrentHashMap.newKeySet();

    /**
     * Returns before any reflection for a null packet, an unrelated class or no recordings; the
     * packet's fields are read once and then applied to each recording.
     */
    public static void onEffectBroadcast(Object packet) {
        if (packet == null) return;
        try {
            String className = packet.getClass().getSimpleName();
            boolean isEntity = className.equals(ENTITY_EFFECT);
            boolean isBlock = className.equals(BLOCK_EFFECT);
            boolean isEntityRemove = className.equals(ENTITY_REMOVE);
            if (!isEntity && !isBlock && !isEntityRemove) return;

            if (DIAG_SEEN.add(className)) {
                NarrativeCraftMod.LOGGER.info(
                        "[NC-PHOTON] mixin live: first {} broadcast intercepted", className);
            }

            NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
            // Without the mod, its manager or any recording, nothing can capture, so the packet is
            // dropped.
            if (mod == null) return;
            RecordingManager manager = mod.getRecordingManager();
            if (manager == null) return;
            List<Recording> recordings = manager.getList();
            if (recordings.isEmpty()) return;

            // With no ResourceLocation there is no effect id, so the declared fields are logged so
            // the real field names can be checked, and nothing is captured.
            Object locationObj = readField(packet, "location");
            if (!(locationObj instanceof ResourceLocation location)) {
                NarrativeCraftMod.LOGGER.info(
                        "[NC-PHOTON] send {} but location field unreadable (fields: {})",
                        className, Arrays.toString(packet.getClass().getDeclaredFields()));
                return;
            }
            String effectId = location.toString();
            Vec3 offset = asVec3(readField(packet, "offset"));
            Vec3 rotation = asVec3(readField(packet, "rotation"));
            Vec3 scale = asVec3(readField(packet, "scale"));
            // asVec3 falls back to Vec3.f_82478_ for an absent field, and that value is replaced
            // here: a packet with no scale field records scale (1,1,1), while offset and rotation
            // keep the fallback.
            if (scale.equals(Vec3.f_82478_)) scale = new Vec3(1, 1, 1);
            // Absent fields default to "none", 0, false and false through the read helpers.
            String autoRotate = readEnumName(packet, "autoRotate");
            int delay = readInt(packet, "delay");
            boolean forcedDeath = readBoolean(packet, "forcedDeath");
            boolean allowMulti = readBoolean(packet, "allowMulti");

            for (Recording recording : recordings) {
                if (!recording.isRecording()) continue;
                ServerPlayer player = recording.getPlayer();
                if (player == null) continue;

                if (isEntity) {
                    // An entity effect aimed at someone other than this recording's player
                    // produces no action; its targets are registered through trackTargetVfx
                    // instead.
                    if (!targetsEntity(packet, player.m_19879_())) {
                        if (DIAG_SEEN.add("skip:" + effectId)) {
                            NarrativeCraftMod.LOGGER.info(
                                    "[NC-PHOTON] SKIP entity effect '{}' (first; target not recording player {}) targets={}",
                                    effectId, player.m_19879_(), describeTargets(packet));
                        }
                        trackTargetVfx(packet, recording);
                        continue;
                    }
                    if (DIAG_SEEN.add("cap:" + effectId)) {
                        NarrativeCraftMod.LOGGER.info(
                                "[NC-PHOTON] CAPTURE SELF '{}' (first) tick={} off=({},{},{}) scale=({},{},{}) autoRotate={}",
                                effectId, recording.getTick(),
                                offset.f_82479_, offset.f_82480_, offset.f_82481_,
                                scale.f_82479_, scale.f_82480_, scale.f_82481_, autoRotate);
                    }
                    // The player-relative form takes third argument 0 with zero coordinates, so
                    // only offset, rotation and scale place it; it is stamped with the recording's
                    // current tick.
                    recording.addAction(new PlayPhotonEffectAction(
                            recording.getTick(), effectId, 0,
                            0, 0, 0, offset.f_82479_, offset.f_82480_, offset.f_82481_,
                            rotation.f_82479_, rotation.f_82480_, rotation.f_82481_, delay, forcedDeath, allowMulti)
                            .withRender(scale.f_82479_, scale.f_82480_, scale.f_82481_, autoRotate), player);
                } else if (isEntityRemove) {
                    // Removals are recorded only for the recording's own player; other targets are
                    // neither recorded nor tracked.
                    if (!targetsEntity(packet, player.m_19879_())) continue;
                    // force is read only on this path, since it is only used for removals.
                    boolean force = readBoolean(packet, "force");
                    if (DIAG_SEEN.add("rem:" + effectId)) {
                        NarrativeCraftMod.LOGGER.info(
                                "[NC-PHOTON] CAPTURE REMOVE '{}' (first) tick={} force={}",
                                effectId, recording.getTick(), force);
                    }
                    // Every placement argument is zero, because asRemove(force) turns the action
                    // into a removal of effectId.
                    recording.addAction(new PlayPhotonEffectAction(
                            recording.getTick(), effectId, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, false, false).asRemove(force), player);
                } else {
                    // If pos is missing or is not a BlockPos, the block effect is skipped for this
                    // recording only.
                    Object posObj = readField(packet, "pos");
                    if (!(posObj instanceof BlockPos pos)) continue;
                    // Unlike the other paths, this log runs on every block capture and is not
                    // gated by DIAG_SEEN.
                    NarrativeCraftMod.LOGGER.info(
                            "[NC-PHOTON] CAPTURE BLOCK '{}' tick={} pos={}",
                            effectId, recording.getTick(), pos);
                    recording.addAction(new PlayPhotonEffectAction(
                            recording.getTick(), effectId, 1,
                            pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                            offset.f_82479_, offset.f_82480_, offset.f_82481_,
                            rotation.f_82479_, rotation.f_82480_, rotation.f_82481_, delay, forcedDeath, allowMulti)
                            .withRender(scale.f_82479_, scale.f_82480_, scale.f_82481_, autoRotate), player);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only inputs containing the checked keyword anywhere in the text are handled; the rest of the
     * decoding relies on named arguments.
     */
    public static void onPhotonCommand(CommandContext<CommandSourceStack> ctx) {
        try {
            String input = ctx.getInput();
            if (input == null || !input.contains("photon")) return;

            NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
            if (mod == null) return;
            RecordingManager manager = mod.getRecordingManager();
            if (manager == null) return;
            List<Recording> recordings = manager.getList();
            if (recordings.isEmpty()) return;
            // Arguments are resolved only when at least one recording is active, so commands run
            // outside a recording cost just this scan.
            boolean anyRecording = false;
            for (Recording r : recordings) {
                if (r.isRecording()) {
                    anyRecording = true;
                    break;
                }
            }
            if (!anyRecording) return;

            // A null location means the command has no "location" argument, so it is not treated
            // as an effect command.
            ResourceLocation loc = argLocation(ctx);
            if (loc == null) return;
            String effectId = loc.toString();
            // Removal is chosen by a substring of the raw text, not by the argument tree.
            boolean isRemove = input.contains("fx remove");
            // Either value may be null. In both branches below, entity targets win over pos when
            // both are present.
            Collection<? extends Entity> targets = argEntities(ctx);
            BlockPos pos = argBlockPos(ctx);

            if (isRemove) {
                // force defaults to true when the command gives no "force" argument.
                boolean force = argBool(ctx, "force", true);
                for (Recording recording : recordings) {
                    if (!recording.isRecording()) continue;
                    ServerPlayer player = recording.getPlayer();
                    if (player == null) continue;
                    // Entity removal is recorded only when this recording's player is among the
                    // targets.
                    if (targets != null) {
                        if (!containsId(targets, player.m_19879_())) continue;
                        if (DIAG_SEEN.add("cmdrem:" + effectId)) {
                            NarrativeCraftMod.LOGGER.info(
                                    "[NC-PHOTON] CMD CAPTURE REMOVE '{}' (first) tick={} force={}",
                                    effectId, recording.getTick(), force);
                        }
                        recording.addAction(new PlayPhotonEffectAction(
                                recording.getTick(), effectId, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, false, false).asRemove(force), player);
                    } else if (pos != null) {
                        // Block removal carries the block coordinates with third argument 1, and
                        // every other placement value is zero.
                        recording.addAction(new PlayPhotonEffectAction(
                                recording.getTick(), effectId, 1,
                                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), 0, 0, 0,
                                0, 0, 0, 0, false, false).asRemove(force), player);
                    }
                }
                // Returning here keeps a removal from also being recorded as a spawn.
                return;
            }

            // A missing offset or rotation becomes Vec3.f_82478_. A missing scale, or one equal to
            // that value, becomes (1,1,1), matching the packet path.
            Vec3 offset = orZero(argVec3(ctx, "offset"));
            Vec3 rotation = orZero(argVec3(ctx, "rotation"));
            Vec3 scale = argVec3(ctx, "scale");
            if (scale == null || scale.equals(Vec3.f_82478_)) scale = new Vec3(1, 1, 1);
            int delay = argInt(ctx, "delay");
            // These argument names, spaces included, must match the registered names exactly;
            // otherwise the default false is used.
            boolean forcedDeath = argBool(ctx, "force death", false);
            boolean allowMulti = argBool(ctx, "allow multi", false);
            String autoRotate = argEnumName(ctx, "auto rotate");

            for (Recording recording : recordings) {
                if (!recording.isRecording()) continue;
                ServerPlayer player = recording.getPlayer();
                if (player == null) continue;
                if (targets != null) {
                    if (containsId(targets, player.m_19879_())) {
                        if (DIAG_SEEN.add("cmdcap:" + effectId)) {
                            NarrativeCraftMod.LOGGER.info(
                                    "[NC-PHOTON] CMD CAPTURE SELF '{}' (first) tick={} off=({},{},{}) scale=({},{},{}) autoRotate={}",
                                    effectId, recording.getTick(),
                                    offset.f_82479_, offset.f_82480_, offset.f_82481_,
                                    scale.f_82479_, scale.f_82480_, scale.f_82481_, autoRotate);
                        }
                        recording.addAction(new PlayPhotonEffectAction(
                                recording.getTick(), effectId, 0,
                                0, 0, 0, offset.f_82479_, offset.f_82480_, offset.f_82481_,
                                rotation.f_82479_, rotation.f_82480_, rotation.f_82481_, delay, forcedDeath, allowMulti)
                                .withRender(scale.f_82479_, scale.f_82480_, scale.f_82481_, autoRotate), player);
                    } else {
                        // When the player is not targeted, every target entity is registered with
                        // the recording instead of recording an action.
                        for (Entity e : targets) recording.trackVfxEntity(e);
                    }
                } else if (pos != null) {
                    recording.addAction(new PlayPhotonEffectAction(
                            recording.getTick(), effectId, 1,
                            pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                            offset.f_82479_, offset.f_82480_, offset.f_82481_,
                            rotation.f_82479_, rotation.f_82480_, rotation.f_82481_, delay, forcedDeath, allowMulti)
                            .withRender(scale.f_82479_, scale.f_82480_, scale.f_82481_, autoRotate), player);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Turns an absent command vector into Vec3.f_82478_, the same fallback asVec3 uses.
     */
    private static Vec3 orZero(Vec3 v) {
        return v == null ? Vec3.f_82478_ : v;
    }

    /**
     * Skips null entries and returns true at the first entity whose m_19879_() equals id; an empty
     * collection gives false.
     */
    private static boolean containsId(Collection<? extends Entity> entities, int id) {
        for (Entity e : entities) {
            if (e != null && e.m_19879_() == id) return true;
        }
        return false;
    }

    /**
     * CommandContext throws IllegalArgumentException for an unknown argument name, so a command
     * without "location" yields null here.
     */
    private static ResourceLocation argLocation(CommandContext<CommandSourceStack> ctx) {
        try {
            return ResourceLocationArgument.m_107011_(ctx, "location");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Any failure, including an absent "entities" argument, yields null, which callers read as
     * having no entity targets.
     */
    private static Collection<? extends Entity> argEntities(CommandContext<CommandSourceStack> ctx) {
        try {
            return EntityArgument.m_91461_(ctx, "entities");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tries "pos" as a block position first, then as a vector converted with BlockPos.m_274446_;
     * null when neither form resolves.
     */
    private static BlockPos argBlockPos(CommandContext<CommandSourceStack> ctx) {
        try {
            return BlockPosArgument.m_264582_(ctx, "pos");
        } catch (Exception e) {
            try {
                return BlockPos.m_274446_(Vec3Argument.m_120844_(ctx, "pos"));
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    private static Vec3 argVec3(CommandContext<CommandSourceStack> ctx, String name) {
        try {
            return Vec3Argument.m_120844_(ctx, name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing or mistyped integer argument counts as 0, the same as an absent packet field.
     */
    private static int argInt(CommandContext<CommandSourceStack> ctx, String name) {
        try {
            return IntegerArgumentType.getInteger(ctx, name);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * def is returned for a missing argument, so each caller chooses its own default.
     */
    private static boolean argBool(CommandContext<CommandSourceStack> ctx, String name, boolean def) {
        try {
            return BoolArgumentType.getBool(ctx, name);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * The argument is fetched as Object so any enum type is accepted; a non-enum value or a
     * missing argument gives "none".
     */
    private static String argEnumName(CommandContext<CommandSourceStack> ctx, String name) {
        try {
            Object v = ctx.getArgument(name, Object.class);
            if (!(v instanceof Enum<?> e)) return "none";
            return e.name().toLowerCase(Locale.ROOT);
        } catch (RuntimeException e) {
            return "none";
        }
    }

    private static String describeTargets(Object packet) {
        Object entitiesObj = readField(packet, "entities");
        if (!(entitiesObj instanceof List<?> entities)) return "<none:" + entitiesObj + ">";
        StringBuilder sb = new StringBuilder("[");
        for (Object o : entities) {
            if (o instanceof Entity e) {
                sb.append(e.m_19879_()).append(':').append(e.m_6095_().toString()).append(' ');
            }
        }
        return sb.append(']').toString();
    }

    /**
     * Registers every Entity in the packet's list with no filtering, and does nothing when the
     * field is missing or is not a List.
     */
    private static void trackTargetVfx(Object packet, Recording recording) {
        Object entitiesObj = readField(packet, "entities");
        if (!(entitiesObj instanceof List<?> entities)) return;
        for (Object o : entities) {
            if (o instanceof Entity entity) recording.trackVfxEntity(entity);
        }
    }

    /**
     * Returns false when the entities field is missing, so an unreadable packet is never captured
     * as the player's own effect.
     */
    private static boolean targetsEntity(Object packet, int entityId) {
        Object entitiesObj = readField(packet, "entities");
        if (!(entitiesObj instanceof List<?> entities)) return false;
        for (Object o : entities) {
            if (o instanceof Entity entity && entity.m_19879_() == entityId) return true;
        }
        return false;
    }

    private static Vec3 asVec3(Object value) {
        return value instanceof Vec3 vec3 ? vec3 : Vec3.f_82478_;
    }

    /**
     * Any Number is truncated by intValue, so 2.7 gives 2; a missing or non-numeric field gives 0.
     */
    private static int readInt(Object owner, String name) {
        Object v = readField(owner, name);
        return v instanceof Number number ? number.intValue() : 0;
    }

    /**
     * Returns false for null, for a missing field, or for any value that is not a Boolean.
     */
    private static boolean readBoolean(Object owner, String name) {
        Object v = readField(owner, name);
        return v instanceof Boolean b && b;
    }

    /**
     * Lowercases with Locale.ROOT so the stored name does not depend on the default locale; a
     * non-enum value gives "none".
     */
    private static String readEnumName(Object owner, String name) {
        Object v = readField(owner, name);
        return v instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : "none";
    }

    // Reads a field reflectively, caching the resolved Field per class and name.
    private static Object readField(Object owner, String name) {
        if (owner == null) return null;
        // The key uses the runtime class, so each subclass resolves and caches its own entry.
        Field field = FIELD_CACHE.computeIfAbsent(
                owner.getClass().getName() + "#" + name,
                key -> resolveField(owner.getClass(), name));
        if (field == null) return null;
        try {
            // An access failure returns null, the same as a missing field.
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Walks from the given class up to, but not including, Object and returns the first declared
     * match, so a subclass field hides a same-named superclass field. setAccessible allows private
     * fields to be read, and a RuntimeException from either call gives null.
     */
    private static Field resolveField(Class<?> type, String name) {
        Class<?> c = type;
        while (c != null && c != Object.class) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
