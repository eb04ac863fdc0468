package software.bernie.geckolib.core.animatable;

/* Stand-in for GeckoLib's GeoAnimatable: the members the mod calls, in their plainest working form. */
public interface GeoAnimatable {
}
