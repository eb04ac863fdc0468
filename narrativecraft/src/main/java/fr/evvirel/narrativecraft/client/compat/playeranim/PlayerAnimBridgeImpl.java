package fr.evvirel.narrativecraft.client.compat.playeranim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import fr.evvirel.narrativecraft.client.editors.cutscene.animation.ClientLimbPoseStore;
import fr.evvirel.narrativecraft.compat.gun.GunBridge;
import fr.evvirel.narrativecraft.compat.playeranim.PlayerAnimPose;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

/** The actual PlayerAnimator calls. Only used when PlayerAnimator is present. */
final class PlayerAnimBridgeImpl {

	private PlayerAnimBridgeImpl() {
	}

	/**
	 * The order must match TransformType's ordinal order. get3DTransform uses type.ordinal() as
	 * the slot index that capture wrote with this array.
	 */
	private static final TransformType[] TYPES = {TransformType.POSITION, TransformType.ROTATION, TransformType.BEND};

	/** Player ids that already have a replay layer installed. */
	private static final Set<Integer> INSTALLED = ConcurrentHashMap.newKeySet();

	/** Installed replay layers with the stack each was added to, so reset can remove them. */
	private static final Map<IAnimation, AnimationStack> LAYERS = new ConcurrentHashMap<>();

	/** Whether the player's animated rig is currently driven by a PlayerAnimator animation. */
	static boolean isDriving(AbstractClientPlayer player) {
		try {
			AnimationStack stack = PlayerAnimationAccess.getPlayerAnimLayer(player);
			return stack != null && stack.isActive();
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Capture the current animated pose: each part and transform type is sampled against two different bases, and
	 * every axis whose result barely depends on the base is marked as driven. Returns inactive when a gun is held or
	 * the player has no active PlayerAnimator layer.
	 */
	static PlayerAnimPose capture(AbstractClientPlayer player) {
		// Any PlayerAnimator failure yields an inactive pose instead of an exception.
		try {
			// nothing is captured while a gun is held
			if (GunBridge.isHoldingGun(player)) {
				return PlayerAnimPose.inactive();
			}
			AnimationStack stack = PlayerAnimationAccess.getPlayerAnimLayer(player);
			if (stack == null || !stack.isActive()) {
				return PlayerAnimPose.inactive();
			}

			PlayerAnimPose pose = new PlayerAnimPose();
			pose.setActive(true);

			for (int p = 0; p < PlayerAnimPose.PARTS.length; p++) {
				String part = PlayerAnimPose.PARTS[p];
				for (int t = 0; t < TYPES.length; t++) {
					TransformType type = TYPES[t];
					// An axis the animation sets outright gives the same value for both bases,
					// while a pass-through axis differs by 1. For example, a=0.3 and b=0.3 is
					// driven, but a=0 and b=1 is not.
					Vec3f a = stack.get3DTransform(part, type, 1f, new Vec3f(0f, 0f, 0f));
					Vec3f b = stack.get3DTransform(part, type, 1f, new Vec3f(1f, 1f, 1f));
					// Mask bits are X=1, Y=2, Z=4. A part with only Y driven stores mask 2.
					int mask = 0;
					if (Math.abs(b.getX() - a.getX()) < 0.5f) {
						mask |= 1;
					}
					if (Math.abs(b.getY() - a.getY()) < 0.5f) {
						mask |= 2;
					}
					if (Math.abs(b.getZ() - a.getZ()) < 0.5f) {
						mask |= 4;
					}
					// The values sampled against the zero base are stored.
					pose.set(p, t, a.getX(), a.getY(), a.getZ(), mask);
				}
			}
			return pose;
		} catch (Throwable ignored) {
			return PlayerAnimPose.inactive();
		}
	}

	static void applyReplay(int entityId) {
		// Installs at most once per id until reset.
		if (INSTALLED.contains(entityId)) {
			return;
		}
		Minecraft mc = Minecraft.m_91087_();
		// With no level loaded there is no entity to look up, so nothing is marked and the next
		// put retries.
		if (mc.f_91073_ == null) {
			return;
		}
		Entity entity = mc.f_91073_.m_6815_(entityId);
		// Only players carry a PlayerAnimator stack.
		if (!(entity instanceof AbstractClientPlayer player)) {
			return;
		}
		try {
			AnimationStack stack = PlayerAnimationAccess.getPlayerAnimLayer(player);
			if (stack == null) {
				return; // PlayerAnimator not initialized on this entity yet; retried next pose
			}
			ReplayAnimation layer = new ReplayAnimation(entityId);
			stack.addAnimLayer(4200, layer);
			LAYERS.put(layer, stack);
			// The id is marked only after the layer was added, so failed attempts are retried.
			INSTALLED.add(entityId);
		} catch (Throwable ignored) {
			// replay degrades, nothing else is affected
		}
	}

	static void reset() {
		LAYERS.forEach((layer, stack) -> {
			try {
				stack.removeLayer(layer);
			} catch (Throwable ignored) {
				// the layer stays, nothing else is affected
			}
		});
		LAYERS.clear();
		INSTALLED.clear();
	}

	private static int partIndex(String modelName) {
		for (int i = 0; i < PlayerAnimPose.PARTS.length; i++) {
			if (PlayerAnimPose.PARTS[i].equals(modelName)) {
				return i;
			}
		}
		// Parts outside PARTS return -1, and the caller passes the incoming value through.
		return -1;
	}

	/** True when the gizmo has a limb pose for this actor, which then drives it instead. */
	private static boolean hasGizmoPose(int entityId) {
		return ClientLimbPoseStore.getPoses(entityId) != null;
	}

	// the gun check is cached per entity and game tick, as get3DTransform is called many times per frame
	private static int gunCacheEntityId = Integer.MIN_VALUE;
	private static long gunCacheGameTime = Long.MIN_VALUE;
	private static boolean gunCacheResult;

	/** Whether the entity holds a gun, in which case the replay layer stays out of the way. */
	private static boolean isGunDriven(int entityId) {
		if (!GunBridge.AVAILABLE) {
			return false;
		}
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) {
			return false;
		}
		long gameTime = mc.f_91073_.m_46467_();
		if (gunCacheEntityId == entityId && gunCacheGameTime == gameTime) {
			return gunCacheResult;
		}
		gunCacheEntityId = entityId;
		gunCacheGameTime = gameTime;
		gunCacheResult = GunBridge.isHoldingGun(mc.f_91073_.m_6815_(entityId));
		return gunCacheResult;
	}

	/** Per-entity replay layer (priority 4200) that applies the stored pose. */
	private static final class ReplayAnimation implements IAnimation {
		private final int entityId;

		private ReplayAnimation(int entityId) {
			this.entityId = entityId;
		}

		@Override
		public boolean isActive() {
			// A gizmo limb pose or a held gun takes precedence, and the replay layer then stays
			// inactive.
			if (hasGizmoPose(entityId) || isGunDriven(entityId)) {
				return false;
			}
			PlayerAnimPose pose = ClientPlayerAnimStore.get(entityId);
			return pose != null && pose.isActive();
		}

		@Override
		public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
			// The same precedence is applied here, returning the incoming transform untouched.
			if (hasGizmoPose(entityId) || isGunDriven(entityId)) {
				return value0;
			}
			PlayerAnimPose pose = ClientPlayerAnimStore.get(entityId);
			if (pose == null || !pose.isActive()) {
				return value0;
			}
			int p = partIndex(modelName);
			if (p < 0) {
				return value0;
			}
			// Types beyond the captured ones have no slot and pass through.
			int t = type.ordinal();
			if (t >= TYPES.length || !pose.drivesAnything(p, t)) {
				return value0;
			}
			return new Vec3f(
					pose.axis(p, t, 0, value0.getX()),
					pose.axis(p, t, 1, value0.getY()),
					pose.axis(p, t, 2, value0.getZ()));
		}

		@Override
		public void setupAnim(float tickDelta) {
			// nothing to advance, the pose is read from the store on each call
		}
	}
}
