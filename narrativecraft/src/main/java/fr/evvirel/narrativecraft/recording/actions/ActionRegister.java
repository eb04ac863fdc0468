/*
 * Binds each recorded action's string id to a constructor reference so that a stored action can be
 * rebuilt from its id. The single static method pushes every pair into the IActionRegistry passed
 * in. It keeps no state of its own: all lookup state lives in that registry.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.recording.action.IActionRegistry;

public class ActionRegister {

    /**
     * Each constructor reference must fit the factory the registry expects. DeathAction and
     * GunMeleeAction offer only a tick-taking constructor, so that factory receives just the tick.
     * Payload fields such as blockPos or pitch therefore stay at their defaults until read sets
     * them.
     */
    public static void register(IActionRegistry registry) {
        registry.register("movement", MovementAction::new);
        registry.register("pose", PoseAction::new);
        registry.register("entity_byte", EntityByteAction::new);
        registry.register("living_entity_byte", LivingEntityByteAction::new);
        registry.register("synced_entity_data", SyncedEntityDataAction::new);
        registry.register("place_block", PlaceBlockAction::new);
        registry.register("silent_place_block", SilentPlaceBlockAction::new);
        registry.register("break_block", BreakBlockAction::new);
        registry.register("swing", SwingAction::new);
        registry.register("change_item", ChangeItemAction::new);
        registry.register("sleep", SleepAction::new);
        // Classes that expose an ID constant are registered under it, so the key is the same
        // string their getId returns; for example, destroy_block_stage here and in
        // DestroyBlockStageAction.getId.
        registry.register(DestroyBlockStageAction.ID, DestroyBlockStageAction::new);
        registry.register("ride_entity", RideEntityAction::new);
        registry.register("stop_ride_entity", StopRideEntityAction::new);
        registry.register("right_click_block", RightClickBlockAction::new);
        registry.register("item_pickup", ItemPickupAction::new);
        registry.register(CloseContainerAction.ID, CloseContainerAction::new);
        // DeathAction's ID is kill_entity, not a name derived from the class, so search by the
        // constant when tracing it.
        registry.register(DeathAction.ID, DeathAction::new);
        registry.register("spawn_entity", SpawnEntityAction::new);
        registry.register("hurt", HurtAction::new);
        // These fully qualified names point into this same package, so they bind to the same
        // classes a bare name would.
        registry.register("horse_byte", fr.evvirel.narrativecraft.recording.actions.HorseByteAction::new);
        registry.register("boat_data", fr.evvirel.narrativecraft.recording.actions.BoatDataAction::new);
        registry.register("vehicle_motion", fr.evvirel.narrativecraft.recording.actions.VehicleMotionAction::new);
        registry.register("vehicle_variables", fr.evvirel.narrativecraft.recording.actions.VehicleVariablesAction::new);
        registry.register("vehicle_seat", fr.evvirel.narrativecraft.recording.actions.VehicleSeatAction::new);
        registry.register("vehicle_part", fr.evvirel.narrativecraft.recording.actions.VehiclePartAction::new);
        registry.register("vehicle_parts", fr.evvirel.narrativecraft.recording.actions.VehiclePartsAction::new);
        registry.register("silent_death", SilentDeathAction::new);
        registry.register("use_item", UseItemAction::new);
        registry.register("use_item_on_block", UseItemOnBlockAction::new);
        registry.register("gamemode", GameModeAction::new);
        registry.register("player_anim", PlayerAnimAction::new);
        registry.register(EpicFightAnimAction.ID, EpicFightAnimAction::new);
        registry.register("play_sound", fr.evvirel.narrativecraft.recording.actions.PlaySoundAction::new);
        registry.register("stop_sound", fr.evvirel.narrativecraft.recording.actions.StopSoundAction::new);
        registry.register("play_photon_effect", fr.evvirel.narrativecraft.recording.actions.PlayPhotonEffectAction::new);
        // The three gun actions register under gun_state, gun_shoot and gun_melee through their ID
        // constants.
        registry.register(GunStateAction.ID, GunStateAction::new);
        registry.register(GunShootAction.ID, GunShootAction::new);
        registry.register(GunMeleeAction.ID, GunMeleeAction::new);
    }
}
