/*
 * Maps an entity's renderer model to posable bones, and each bone back to the ModelPart behind it.
 * partsFor picks the bones an entity offers: GeckoLib's list first, then the named parts of a
 * HierarchicalModel's part tree, and otherwise the built-in set. partFor and cubeCenter go the
 * other way, resolving a bone to its part on a humanoid or hierarchical model. Both directions
 * start from modelOf and read part children and cubes through the ModelPartAccessor interface.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.animation;

import fr.evvirel.narrativecraft.mixin.accessor.ModelPartAccessor;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.Entity;

public final class LimbPartRegistry {

    /**
     * Cap on bones collected from one hierarchical model; collect stops both adding and descending
     * once the list reaches it.
     */
    private static final int MAX_PARTS = 64;

    private LimbPartRegistry() {}

    /**
     * The posable bone parts for an entity.
     * <ul>
     *   <li>GeckoLib entities: the bones GeckoLib reports.</li>
     *   <li>Non-humanoid HierarchicalModel: every named {@link ModelPart} (up to {@code MAX_PARTS}).</li>
     *   <li>Anything else: the built-in bones.</li>
     * </ul>
     */
    public static List<BoneType> partsFor(Entity entity) {
        List<BoneType> gecko = GeckoLibBoneAccess.partsFor(entity);
        // An empty GeckoLib list means it reported no bones, so the vanilla model is tried next.
        if (!gecko.isEmpty()) {
            return gecko;
        }
        EntityModel<?> model = modelOf(entity);
        if (model == null) {
            return BoneType.builtins();
        }
        if (model instanceof HumanoidModel) {
            return BoneType.builtins();
        }
        if (model instanceof HierarchicalModel<?> hierarchical) {
            try {
                List<BoneType> parts = new ArrayList<>();
                // Depth-first walk from the part returned by hierarchical.m_142109_(). That
                // starting part is never added; only its named descendants are.
                collect(hierarchical.m_142109_(), parts, new LinkedHashSet<>());
                if (!parts.isEmpty()) {
                    return parts;
                }
            } catch (Exception ignored) {
                // A model we cannot read falls back to the built-in bones.
            }
        }
        return BoneType.builtins();
    }

    private static void collect(ModelPart part, List<BoneType> out, Set<String> seen) {
        // This check and the one inside the loop keep the list at MAX_PARTS even partway through a
        // subtree.
        if (part == null || out.size() >= MAX_PARTS) {
            return;
        }
        Map<String, ModelPart> children = ((ModelPartAccessor) (Object) part).narrativecraft$getChildren();
        for (Map.Entry<String, ModelPart> entry : children.entrySet()) {
            if (out.size() >= MAX_PARTS) {
                return;
            }
            String name = entry.getKey();
            // seen.add is false for a name already collected, so a repeated name yields one bone.
            // Null or blank names add nothing, but that part's children are still walked.
            if (name != null && !name.isBlank() && seen.add(name)) {
                out.add(BoneType.custom(name));
            }
            collect(entry.getValue(), out, seen);
        }
    }

    /**
     * Average centre ({@code {x,y,z}} model units) of the bone's cubes, or {@code null} when the bone
     * has no part or the part has no cubes.
     */
    public static float[] cubeCenter(Entity entity, BoneType bone) {
        if (bone == null || bone.isHeldItem()) {
            return null; // held items have no model part
        }
        ModelPart part = partFor(entity, bone);
        if (part == null) {
            return null;
        }
        List<ModelPart.Cube> cubes = ((ModelPartAccessor) (Object) part).narrativecraft$getCubes();
        if (cubes == null || cubes.isEmpty()) {
            return null;
        }
        float sx = 0f;
        float sy = 0f;
        float sz = 0f;
        for (ModelPart.Cube cube : cubes) {
            // Each cube contributes the midpoint of its paired fields on each axis, and the
            // midpoints are averaged with equal weight: two cubes with x midpoints 0 and 4 give an
            // x centre of 2.
            sx += (cube.f_104335_ + cube.f_104338_) / 2f;
            sy += (cube.f_104336_ + cube.f_104339_) / 2f;
            sz += (cube.f_104337_ + cube.f_104340_) / 2f;
        }
        int n = cubes.size();
        return new float[]{sx / n, sy / n, sz / n};
    }

    /** The {@link ModelPart} backing a bone, or {@code null} if it has no standalone part. */
    public static ModelPart partFor(Entity entity, BoneType bone) {
        EntityModel<?> model = modelOf(entity);
        if (model == null || bone == null || bone.isHeldItem()) {
            return null;
        }
        if (model instanceof HumanoidModel<?> humanoid) {
            if (bone == BoneType.HEAD) return humanoid.f_102808_;
            if (bone == BoneType.BODY) return humanoid.f_102810_;
            if (bone == BoneType.RIGHT_ARM) return humanoid.f_102811_;
            if (bone == BoneType.LEFT_ARM) return humanoid.f_102812_;
            if (bone == BoneType.RIGHT_LEG) return humanoid.f_102813_;
            if (bone == BoneType.LEFT_LEG) return humanoid.f_102814_;
            // Any other bone, custom ones included, has no part on a humanoid model.
            return null;
        }
        if (model instanceof HierarchicalModel<?> hierarchical) {
            try {
                // Looked up by bone.getKey(), so a bone resolves only when its key equals a part
                // name in the tree. A read failure yields null instead of an exception.
                return findChild(hierarchical.m_142109_(), bone.getKey());
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    private static ModelPart findChild(ModelPart parent, String name) {
        Map<String, ModelPart> children = ((ModelPartAccessor) (Object) parent).narrativecraft$getChildren();
        // Direct children are checked first; after that, each child's subtree is searched in turn
        // and the first match is returned.
        ModelPart direct = children.get(name);
        if (direct != null) {
            return direct;
        }
        for (ModelPart child : children.values()) {
            ModelPart found = findChild(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static EntityModel<?> modelOf(Entity entity) {
        if (entity == null) {
            return null;
        }
        EntityRenderer<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(entity);
        // Only a LivingEntityRenderer yields a model here. Any other renderer gives null, which
        // partsFor answers with built-in bones and partFor with no part.
        if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
            return livingRenderer.m_7200_();
        }
        return null;
    }
}
