package fr.evvirel.narrativecraft.narrative.cameraangle;

import com.google.gson.JsonObject;

/**
 * A camera view's movement: its type, speed and amplitude (1 is the normal one), and whether it loops. A movement
 * that doesn't loop plays for {@link #DURATION} seconds of its own time, then holds.
 */
public class CameraAnimation {

    public static final double DURATION = 4.0;

    /** How far the camera is from its view: blocks forward, right and up, degrees of yaw and pitch. */
    public static class Offset {
        public double forward;
        public double right;
        public double up;
        public double yaw;
        public double pitch;
    }

    private final CameraAnimationType type;
    private float speed;
    private float amplitude;
    private boolean loop;

    public CameraAnimation(CameraAnimationType type, float speed, float amplitude, boolean loop) {
        this.type = type;
        this.speed = speed;
        this.amplitude = amplitude;
        this.loop = loop;
    }

    public CameraAnimation(CameraAnimationType type) {
        this(type, 1.0F, 1.0F, type.isLooping());
    }

    /** Writes into {@code out} the offset {@code elapsedSeconds} after the view started. */
    public void evaluate(double elapsedSeconds, Offset out) {
        double t = elapsedSeconds * speed;
        t = loop ? t % DURATION : Math.min(t, DURATION);
        double progress = t / DURATION;
        double wave = t * 2 * Math.PI / DURATION;
        out.forward = out.right = out.up = out.yaw = out.pitch = 0;
        switch (type) {
            case SWAY -> {
                out.yaw = amplitude * 1.5 * Math.sin(wave);
                out.pitch = amplitude * 0.5 * Math.sin(2 * wave);
                out.up = amplitude * 0.05 * Math.sin(wave);
            }
            case HANDHELD -> {
                out.yaw = amplitude * 0.4 * (Math.sin(3 * wave) + 0.5 * Math.sin(7 * wave));
                out.pitch = amplitude * 0.3 * (Math.sin(5 * wave) + 0.5 * Math.sin(11 * wave));
                out.right = amplitude * 0.02 * Math.sin(2 * wave);
            }
            case DOLLY_IN -> out.forward = amplitude * 2.0 * progress;
            case DOLLY_OUT -> out.forward = -amplitude * 2.0 * progress;
            case PAN -> out.yaw = amplitude * 20.0 * progress;
        }
    }

    public CameraAnimationType getType() {
        return type;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type.name());
        json.addProperty("speed", speed);
        json.addProperty("amplitude", amplitude);
        json.addProperty("loop", loop);
        return json;
    }

    public static CameraAnimation fromJson(JsonObject json) {
        return new CameraAnimation(CameraAnimationType.valueOf(json.get("type").getAsString()),
                json.get("speed").getAsFloat(), json.get("amplitude").getAsFloat(), json.get("loop").getAsBoolean());
    }
}
