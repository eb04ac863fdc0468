package software.bernie.geckolib.renderer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

import java.util.List;

/* Stand-in for GeckoLib's GeoRenderer: the members the mod calls, in their plainest working form. */
public interface GeoRenderer<T extends GeoAnimatable> {

    List<GeoRenderLayer<T>> getRenderLayers();
}
