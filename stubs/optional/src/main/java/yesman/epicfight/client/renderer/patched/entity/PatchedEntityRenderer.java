package yesman.epicfight.client.renderer.patched.entity;

/* Stand-in for Epic Fight's PatchedEntityRenderer: the members the mod calls, in their plainest working form. */
public abstract class PatchedEntityRenderer {
}
