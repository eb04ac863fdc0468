package software.bernie.geckolib.cache.object;

import java.util.List;

/* Stand-in for GeckoLib's BakedGeoModel: the members the mod calls, in their plainest working form. */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
