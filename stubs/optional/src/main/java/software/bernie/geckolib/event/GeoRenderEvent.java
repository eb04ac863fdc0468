package software.bernie.geckolib.event;

import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/* Stand-in for GeckoLib's GeoRenderEvent: the members the mod calls, in their plainest working form. */
public abstract class GeoRenderEvent extends net.minecraftforge.eventbus.api.Event {

    public abstract static class Entity extends GeoRenderEvent {
        private final GeoRenderer<?> renderer;

        protected Entity(GeoRenderer<?> renderer) {
            this.renderer = renderer;
        }

        public GeoRenderer<?> getRenderer() {
            return renderer;
        }

        /** Posted once per entity renderer while its layers are put together. */
        public static class CompileRenderLayers extends Entity {

            public CompileRenderLayers(GeoRenderer<?> renderer) {
                super(renderer);
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            public void addLayer(GeoRenderLayer renderLayer) {
                ((GeoRenderer) getRenderer()).getRenderLayers().add(renderLayer);
            }
        }
    }
}
