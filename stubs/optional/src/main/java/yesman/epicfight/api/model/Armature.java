package yesman.epicfight.api.model;

import yesman.epicfight.api.animation.Joint;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for Epic Fight's Armature: the members the mod calls, in their plainest working form. */
public class Armature {
    private final List<Joint> joints = new ArrayList<>();

    /** The joints in pose-array order. */
    public Armature(String... jointNames) {
        for (String name : jointNames) joints.add(new Joint(name, joints.size()));
    }

    public Joint searchJointByName(String name) {
        for (Joint joint : joints) if (joint.getName().equals(name)) return joint;
        return null;
    }
}
