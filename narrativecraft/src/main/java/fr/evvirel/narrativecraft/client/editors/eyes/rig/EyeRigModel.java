/*
 * Turns a Blockbench-style geometry JSON object into a tree of named groups that hold cubes, plus
 * the texture size. parse first walks model.groups in file order and builds each Group with its
 * cubes and per-face UVs. A second pass then attaches each group to its named parent. Groups with
 * no parent, or with a parent name that matches no group, become roots. Missing vectors default to
 * zero, and a missing or short texture entry defaults to 16 by 16.
 */
package fr.evvirel.narrativecraft.client.editors.eyes.rig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parsed representation of a Blockbench "modded_entity" geometry
 * (assets/narrativecraft/eyes/rig/*.json). Coordinates are kept in raw model
 * units (1 unit = 1 pixel) and converted to block scale by {@link EyeRigRenderer}.
 */
public final class EyeRigModel {

    /** A cube element: raw box + per-face UV ([u1,v1,u2,v2] in texture pixels). */
    public static final class Cube {
        /**
         * Minimum corner of the box; drawCube finds the opposite corner as from + size.
         */
        public final float[] from;   // raw model units
        public final float[] size;   // raw model units
        /**
         * Face name to UV rect; only the six face names drawCube knows are drawn, and only when
         * the array has at least four values.
         */
        public final Map<String, float[]> uvs;

        Cube(float[] from, float[] size, Map<String, float[]> uvs) {
            this.from = from;
            this.size = size;
            this.uvs = uvs;
        }
    }

    /**
     * A named group with its cubes and child groups; children render under
     * the parent's transform (see {@link EyeRigRenderer}).
     */
    public static final class Group {
        public final String name;
        public final float[] origin;
        public final List<Cube> cubes = new ArrayList<>();
        public final List<Group> children = new ArrayList<>();
        /**
         * Parent name as written in the JSON; it is read only while parse links groups and is not
         * resolved again later.
         */
        String parent;

        Group(String name, float[] origin, String parent) {
            this.name = name;
            this.origin = origin;
            this.parent = parent;
        }
    }

    private final List<Group> roots = new ArrayList<>();
    private final int textureWidth;
    private final int textureHeight;

    private EyeRigModel(List<Group> roots, int textureWidth, int textureHeight) {
        // Copies the list, so later changes to the caller's list do not reach roots.
        this.roots.addAll(roots);
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public List<Group> roots() {
        return roots;
    }

    public int textureWidth() {
        return textureWidth;
    }

    public int textureHeight() {
        return textureHeight;
    }

    /**
     * A missing model or groups object, or a non-numeric vector element, raises an exception;
     * EyeRigs.load catches it and logs it.
     */
    public static EyeRigModel parse(JsonObject root) {
        JsonObject model = root.getAsJsonObject("model");
        JsonObject groupsJson = model.getAsJsonObject("groups");

        // Insertion order keeps file order, so roots and each children list render in the order
        // the groups appear in the file.
        Map<String, Group> byName = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : groupsJson.entrySet()) {
            JsonObject g = entry.getValue().getAsJsonObject();
            float[] origin = vec3(g, "origin");
            String parent = g.has("parent") ? g.get("parent").getAsString() : null;
            Group group = new Group(entry.getKey(), origin, parent);
            if (g.has("cubes")) {
                for (JsonElement ce : g.getAsJsonArray("cubes")) {
                    JsonObject c = ce.getAsJsonObject();
                    float[] from = vec3(c, "from");
                    float[] size = vec3(c, "size");
                    Map<String, float[]> uvs = new LinkedHashMap<>();
                    if (c.has("uvs")) {
                        JsonObject uvObj = c.getAsJsonObject("uvs");
                        for (Map.Entry<String, JsonElement> ue : uvObj.entrySet()) {
                            uvs.put(ue.getKey(), floats(ue.getValue().getAsJsonArray()));
                        }
                    }
                    group.cubes.add(new Cube(from, size, uvs));
                }
            }
            byName.put(entry.getKey(), group);
        }

        // Linking needs its own pass after every group exists, so a child listed before its parent
        // still attaches.
        List<Group> roots = new ArrayList<>();
        for (Group g : byName.values()) {
            // A name with no matching group is treated like no parent, so the group becomes a
            // root.
            Group parent = g.parent == null ? null : byName.get(g.parent);
            if (parent == null) {
                roots.add(g);
            } else {
                parent.children.add(g);
            }
        }

        // Fallback size, used when texture is absent, not an array, or has fewer than two entries.
        int tw = 16, th = 16;
        if (model.has("texture") && model.get("texture").isJsonArray()) {
            float[] t = floats(model.getAsJsonArray("texture"));
            if (t.length >= 2) {
                // Rounded to whole pixels, e.g. [63.6, 32] gives 64 by 32.
                tw = Math.round(t[0]);
                th = Math.round(t[1]);
            }
        }
        return new EyeRigModel(roots, tw, th);
    }

    private static float[] vec3(JsonObject obj, String key) {
        if (!obj.has(key)) return new float[]{0f, 0f, 0f};
        float[] v = floats(obj.getAsJsonArray(key));
        // Arrays shorter than three give the zero vector, not a partial one; elements past the
        // third are ignored.
        return v.length >= 3 ? new float[]{v[0], v[1], v[2]} : new float[]{0f, 0f, 0f};
    }

    private static float[] floats(JsonArray array) {
        float[] out = new float[array.size()];
        for (int i = 0; i < out.length; i++) out[i] = array.get(i).getAsFloat();
        return out;
    }
}
