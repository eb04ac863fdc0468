package traben.entity_model_features.utils;

/* Stand-in for Entity Model Features's EMFEntity: the members the mod calls, in their plainest working form. */
public interface EMFEntity {
}
