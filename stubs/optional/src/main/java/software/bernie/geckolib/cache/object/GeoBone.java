/*
 * A named bone that joins its parent's children when built and holds rotation, position and scale.
 */
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for GeckoLib's GeoBone: the members the mod calls, in their plainest working form. */
public class GeoBone {
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;

    public GeoBone(GeoBone parent, String name) {
        this.name = name;
        if (parent != null) parent.children.add(this);
    }

    public String getName() {
        return name;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public void setRotX(float value) { rotX = value; }
    public void setRotY(float value) { rotY = value; }
    public void setRotZ(float value) { rotZ = value; }
    public void setPosX(float value) { posX = value; }
    public void setPosY(float value) { posY = value; }
    public void setPosZ(float value) { posZ = value; }
    public void setScaleX(float value) { scaleX = value; }
    public void setScaleY(float value) { scaleY = value; }
    public void setScaleZ(float value) { scaleZ = value; }
}
