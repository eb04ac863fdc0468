package dev.kosmx.playerAnim.api;

/* Stand-in for PlayerAnimator's TransformType: the members the mod calls, in their plainest working form. */
public enum TransformType {
    POSITION, ROTATION, BEND, SCALE
}
