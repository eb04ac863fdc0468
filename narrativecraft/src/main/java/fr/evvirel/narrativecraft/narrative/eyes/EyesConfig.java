/*
 * Immutable eye settings for a character: on/off, rig variant, follow behaviour, texture, pose,
 * placement, rotation and facial part values. Instances come only from Builder, whose defaults
 * define DISABLED, and the private constructor normalizes blank strings, null enums and
 * non-positive scale or pupil sizes. toBuilder copies every field, so the with methods change one
 * value and keep the rest. toJson and fromJson round-trip all fields under short keys, and
 * fromJson falls back to DISABLED's values for anything absent.
 */
package fr.evvirel.narrativecraft.narrative.eyes;

import com.google.gson.JsonObject;

public final class EyesConfig {

    /**
     * Pose name used when none is given, for both pose and poseB.
     */
    public static final String POSE_NONE = "none";

    /**
     * Texture id used when none is given; EyePresets.texture maps it to default_1px.
     */
    public static final String TEXTURE_DEFAULT = "default";

    private final boolean enabled;
    private final EyeRigVariant variant;
    private final EyesFollowMode follow;
    private final float followStrength;
    private final boolean keepAfter;

    private final String texture;
    private final String pose;
    private final float offsetX;
    private final float offsetY;
    private final float offsetZ;
    private final float scale;
    private final float yaw;
    private final float pitch;
    private final float roll;
    private final boolean mirror;
    private final boolean fullbright;
    private final boolean blink;

    private final float pupilW;
    private final float pupilH;
    private final float pupilX;
    private final float pupilY;
    private final String poseB;
    private final float poseBlend;
    private final float browY;
    private final float lidUpper;
    private final float lidLower;
    private final float browRot;

    /**
     * Normalization lives here rather than in the setters, so a Builder may hold nulls or zeros
     * and build still yields usable values. Null variant becomes PX1, null follow becomes NONE,
     * blank texture becomes "default", and blank pose or poseB becomes "none". Scale, pupilW or
     * pupilH at or below zero become 1. Follow strength, offsets, rotation and pose blend pass
     * through unchanged.
     */
    private EyesConfig(Builder b) {
        this.enabled = b.enabled;
        this.variant = b.variant == null ? EyeRigVariant.PX1 : b.variant;
        this.follow = b.follow == null ? EyesFollowMode.NONE : b.follow;
        this.followStrength = b.followStrength;
        this.keepAfter = b.keepAfter;
        this.texture = (b.texture == null || b.texture.isBlank()) ? TEXTURE_DEFAULT : b.texture;
        this.pose = (b.pose == null || b.pose.isBlank()) ? POSE_NONE : b.pose;
        this.offsetX = b.offsetX;
        this.offsetY = b.offsetY;
        this.offsetZ = b.offsetZ;
        this.scale = b.scale <= 0f ? 1f : b.scale;
        this.yaw = b.yaw;
        this.pitch = b.pitch;
        this.roll = b.roll;
        this.mirror = b.mirror;
        this.fullbright = b.fullbright;
        this.blink = b.blink;
        this.pupilW = b.pupilW <= 0f ? 1f : b.pupilW;
        this.pupilH = b.pupilH <= 0f ? 1f : b.pupilH;
        this.pupilX = b.pupilX;
        this.pupilY = b.pupilY;
        this.poseB = (b.poseB == null || b.poseB.isBlank()) ? POSE_NONE : b.poseB;
        this.poseBlend = b.poseBlend;
        this.browY = b.browY;
        this.lidUpper = b.lidUpper;
        this.lidLower = b.lidLower;
        this.browRot = b.browRot;
    }

    /**
     * Holds exactly the Builder defaults: off, PX1, no follow, strength 1, keepAfter on, offsetZ
     * -0.4, scale 1.
     */
    public static final EyesConfig DISABLED = EyesConfig.builder().build();

    /**
     * Same as DISABLED but on and following PLAYER. It must stay declared below DISABLED: static
     * fields initialize in textual order, so DISABLED would still be null here otherwise.
     */
    public static final EyesConfig ENABLED_DEFAULT = EyesConfig.DISABLED.toBuilder()
            .enabled(true)
            .follow(EyesFollowMode.PLAYER)
            .build();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies every field; a new field must be added here too, or the with methods and anything
     * built from an existing config will reset it to the Builder default.
     */
    public Builder toBuilder() {
        return new Builder()
                .enabled(enabled)
                .variant(variant)
                .follow(follow)
                .followStrength(followStrength)
                .keepAfter(keepAfter)
                .texture(texture)
                .pose(pose)
                .offset(offsetX, offsetY, offsetZ)
                .scale(scale)
                .rotation(yaw, pitch, roll)
                .mirror(mirror)
                .fullbright(fullbright)
                .blink(blink)
                .pupil(pupilW, pupilH)
                .pupilOffset(pupilX, pupilY)
                .poseBlend(poseB, poseBlend)
                .parts(browY, lidUpper, lidLower)
                .browRotation(browRot);
    }

    /**
     * Each with method rebuilds through the constructor, which re-applies normalization, so
     * passing null or blank to withPose or withTexture yields "none" or "default".
     */
    public EyesConfig withEnabled(boolean value) {
        return toBuilder().enabled(value).build();
    }

    public EyesConfig withPose(String value) {
        return toBuilder().pose(value).build();
    }

    public EyesConfig withTexture(String value) {
        return toBuilder().texture(value).build();
    }

    public boolean isEnabled() { return enabled; }
    public EyeRigVariant getVariant() { return variant; }
    public EyesFollowMode getFollow() { return follow; }
    public float getFollowStrength() { return followStrength; }
    public boolean isKeepAfter() { return keepAfter; }
    public String getTexture() { return texture; }
    public String getPose() { return pose; }
    public float getOffsetX() { return offsetX; }
    public float getOffsetY() { return offsetY; }
    public float getOffsetZ() { return offsetZ; }
    public float getScale() { return scale; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public float getRoll() { return roll; }
    public boolean isMirror() { return mirror; }
    public boolean isFullbright() { return fullbright; }
    public boolean isBlink() { return blink; }
    public float getPupilW() { return pupilW; }
    public float getPupilH() { return pupilH; }
    public float getPupilX() { return pupilX; }
    public float getPupilY() { return pupilY; }
    public String getPoseB() { return poseB; }
    public float getPoseBlend() { return poseBlend; }
    public float getBrowY() { return browY; }
    public float getLidUpper() { return lidUpper; }
    public float getLidLower() { return lidLower; }
    public float getBrowRot() { return browRot; }

    /**
     * These keys are what preset files store; renaming one makes older files fall back to the
     * default for that field, since fromJson treats a missing key as absent.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("en", enabled);
        // Enums are written through getKey, so the fromKey lookups in fromJson can read them back.
        json.addProperty("va", variant.getKey());
        json.addProperty("fl", follow.getKey());
        json.addProperty("fs", followStrength);
        json.addProperty("ka", keepAfter);
        json.addProperty("tx", texture);
        json.addProperty("po", pose);
        json.addProperty("ox", offsetX);
        json.addProperty("oy", offsetY);
        json.addProperty("oz", offsetZ);
        json.addProperty("sc", scale);
        json.addProperty("yw", yaw);
        json.addProperty("pt", pitch);
        json.addProperty("rl", roll);
        json.addProperty("mi", mirror);
        json.addProperty("fb", fullbright);
        json.addProperty("bl", blink);
        json.addProperty("pw", pupilW);
        json.addProperty("ph", pupilH);
        json.addProperty("ux", pupilX);
        json.addProperty("uy", pupilY);
        json.addProperty("pb", poseB);
        json.addProperty("pbl", poseBlend);
        json.addProperty("bY", browY);
        json.addProperty("lU", lidUpper);
        json.addProperty("lL", lidLower);
        json.addProperty("bR", browRot);
        return json;
    }

    /**
     * Null input returns DISABLED outright. Each field reads its key and falls back to the
     * DISABLED value when the key is missing or not a primitive. The result still passes through
     * build, so "sc": 0 loads as scale 1.
     */
    public static EyesConfig fromJson(JsonObject json) {
        if (json == null) {
            return DISABLED;
        }
        EyesConfig defaults = DISABLED;
        return EyesConfig.builder()
                .enabled(getBool(json, "en", defaults.enabled))
                .variant(EyeRigVariant.fromKey(getString(json, "va", defaults.variant.getKey())))
                .follow(EyesFollowMode.fromKey(getString(json, "fl", defaults.follow.getKey())))
                .followStrength(getFloat(json, "fs", defaults.followStrength))
                .keepAfter(getBool(json, "ka", defaults.keepAfter))
                .texture(getString(json, "tx", defaults.texture))
                .pose(getString(json, "po", defaults.pose))
                .offset(getFloat(json, "ox", defaults.offsetX), getFloat(json, "oy", defaults.offsetY),
                        getFloat(json, "oz", defaults.offsetZ))
                .scale(getFloat(json, "sc", defaults.scale))
                .rotation(getFloat(json, "yw", defaults.yaw), getFloat(json, "pt", defaults.pitch),
                        getFloat(json, "rl", defaults.roll))
                .mirror(getBool(json, "mi", defaults.mirror))
                .fullbright(getBool(json, "fb", defaults.fullbright))
                .blink(getBool(json, "bl", defaults.blink))
                .pupil(getFloat(json, "pw", defaults.pupilW), getFloat(json, "ph", defaults.pupilH))
                .pupilOffset(getFloat(json, "ux", defaults.pupilX), getFloat(json, "uy", defaults.pupilY))
                .poseBlend(getString(json, "pb", defaults.poseB), getFloat(json, "pbl", defaults.poseBlend))
                .parts(getFloat(json, "bY", defaults.browY), getFloat(json, "lU", defaults.lidUpper),
                        getFloat(json, "lL", defaults.lidLower))
                .browRotation(getFloat(json, "bR", defaults.browRot))
                .build();
    }

    /**
     * JSON null, objects and arrays fail isJsonPrimitive and take the fallback; the same check
     * guards getFloat and getString.
     */
    private static boolean getBool(JsonObject json, String key, boolean fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsBoolean() : fallback;
    }

    /**
     * A primitive that is not numeric, such as a word in a string, makes getAsFloat throw rather
     * than fall back; EyePresetStore.load catches that and returns null.
     */
    private static float getFloat(JsonObject json, String key, float fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsFloat() : fallback;
    }

    private static String getString(JsonObject json, String key, String fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : fallback;
    }

    /**
     * Setters store values as given, including null or zero. build hands the builder to the
     * private constructor, which does all normalization, so a builder can be changed and built
     * again.
     */
    public static final class Builder {
        private boolean enabled = false;
        private EyeRigVariant variant = EyeRigVariant.PX1;
        private EyesFollowMode follow = EyesFollowMode.NONE;
        private float followStrength = 1f;
        private boolean keepAfter = true;
        private String texture = TEXTURE_DEFAULT;
        private String pose = POSE_NONE;
        private float offsetX = 0f;
        private float offsetY = 0f;
        /**
         * The only non-zero offset default; DISABLED and the fallbacks in fromJson carry it.
         */
        private float offsetZ = -0.4f;
        private float scale = 1f;
        private float yaw = 0f;
        private float pitch = 0f;
        private float roll = 0f;
        private boolean mirror = false;
        private boolean fullbright = false;
        private boolean blink = false;
        private float pupilW = 1f;
        private float pupilH = 1f;
        private float pupilX = 0f;
        private float pupilY = 0f;
        private String poseB = POSE_NONE;
        private float poseBlend = 0f;
        private float browY = 0f;
        private float lidUpper = 0f;
        private float lidLower = 0f;
        private float browRot = 0f;

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder variant(EyeRigVariant variant) {
            this.variant = variant;
            return this;
        }

        public Builder follow(EyesFollowMode follow) {
            this.follow = follow;
            return this;
        }

        public Builder followStrength(float followStrength) {
            this.followStrength = followStrength;
            return this;
        }

        public Builder keepAfter(boolean keepAfter) {
            this.keepAfter = keepAfter;
            return this;
        }

        public Builder texture(String texture) {
            this.texture = texture;
            return this;
        }

        public Builder pose(String pose) {
            this.pose = pose;
            return this;
        }

        /**
         * Grouped setters take arguments in field declaration order: offset is x, y, z; rotation
         * is yaw, pitch, roll; parts is browY, lidUpper, lidLower.
         */
        public Builder offset(float x, float y, float z) {
            this.offsetX = x;
            this.offsetY = y;
            this.offsetZ = z;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder rotation(float yaw, float pitch, float roll) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
            return this;
        }

        public Builder mirror(boolean mirror) {
            this.mirror = mirror;
            return this;
        }

        public Builder fullbright(boolean fullbright) {
            this.fullbright = fullbright;
            return this;
        }

        public Builder blink(boolean blink) {
            this.blink = blink;
            return this;
        }

        public Builder pupil(float pupilW, float pupilH) {
            this.pupilW = pupilW;
            this.pupilH = pupilH;
            return this;
        }

        public Builder pupilOffset(float pupilX, float pupilY) {
            this.pupilX = pupilX;
            this.pupilY = pupilY;
            return this;
        }

        /**
         * Sets the second pose and its mix amount together; the blend value is clamped neither
         * here nor in build.
         */
        public Builder poseBlend(String poseB, float blend) {
            this.poseB = poseB;
            this.poseBlend = blend;
            return this;
        }

        public Builder parts(float browY, float lidUpper, float lidLower) {
            this.browY = browY;
            this.lidUpper = lidUpper;
            this.lidLower = lidLower;
            return this;
        }

        public Builder browRotation(float browRot) {
            this.browRot = browRot;
            return this;
        }

        public EyesConfig build() {
            return new EyesConfig(this);
        }
    }
}
