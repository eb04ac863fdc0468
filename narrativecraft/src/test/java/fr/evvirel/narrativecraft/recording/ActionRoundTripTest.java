/*
 * Writes one instance of each listed action type into a single byte stream, then reads them back
 * in the same order and compares them. The registry is built here, keyed by each action's id, and
 * each factory makes a blank action from its tick alone, so every other field must come from the
 * stream. Each read action must match in class, in tick (5) and in every non-static field declared
 * below AbstractAction, compared by reflection. The stream must then be empty, so each action must
 * read exactly as many bytes as it wrote.
 */
package fr.evvirel.narrativecraft.recording;

import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.recording.actions.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each action type is written under its id and read back, through a registry that builds it from
 * its tick alone, with every field as it was.
 */
class ActionRoundTripTest {

    @Test
    void everyActionTypeReadsBackItsFields() throws Exception {
        // A negative y is included, and the same position is shared by every block action.
        BlockPos pos = new BlockPos(3, -64, 12);
        // Every action uses tick 5, which is asserted after reading. Enum values are mostly not
        // the first constant (OFF_HAND, WEST, CREATIVE), so a field that kept a blank instance's
        // value would likely not match the original.
        List<AbstractAction> actions = List.of(
                new MovementAction(5, new Vec3(1.5, 64, -2.25), 90f, -10f, 45f),
                new PoseAction(5, Pose.CROUCHING),
                new EntityByteAction(5, (byte) 10),
                new LivingEntityByteAction(5, (byte) 3),
                new PlaceBlockAction(5, pos, Blocks.f_50069_.m_49966_()),
                new SilentPlaceBlockAction(5, pos, Blocks.f_50087_.m_49966_()),
                new BreakBlockAction(5, pos),
                new SwingAction(5, InteractionHand.OFF_HAND),
                new ChangeItemAction(5, EquipmentSlot.HEAD, new ItemStack(Items.f_42410_, 7)),
                new SleepAction(5, pos),
                new DestroyBlockStageAction(5, pos, 6),
                new RideEntityAction(5, 4),
                new StopRideEntityAction(5),
                new RightClickBlockAction(5, pos, InteractionHand.OFF_HAND),
                new ItemPickupAction(5, 2, 9),
                new CloseContainerAction(5, pos),
                new DeathAction(5),
                new SpawnEntityAction(5),
                new HorseByteAction(5, (byte) 34),
                new BoatDataAction(5, true, false),
                new SilentDeathAction(5),
                new UseItemAction(5, InteractionHand.OFF_HAND),
                new UseItemOnBlockAction(5, pos, Direction.WEST, InteractionHand.OFF_HAND),
                new GameModeAction(5, GameType.CREATIVE),
                new PlaySoundAction(5, "minecraft:block.stone.place", 4, 1, 2, 3, 0.5f, 1.5f, 42L),
                new StopSoundAction(5, "minecraft:music", 1),
                new SyncedEntityDataAction(5, new byte[]{1, 2, 3}));

        Action.Registry registry = new Action.Registry();
        for (AbstractAction action : actions) {
            // Every action type needs a public constructor taking only the int tick;
            // getConstructor throws NoSuchMethodException otherwise, before anything is written.
            var constructor = action.getClass().getConstructor(int.class);
            registry.register(action.getId(), tick -> {
                try {
                    return constructor.newInstance(tick);
                } catch (ReflectiveOperationException e) {
                    // The factory lambda can't throw the checked reflection exception, so it is
                    // rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            });
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Action.Writer writer = new Action.Writer(new DataOutputStream(bytes));
        // The actions are written back to back, so a read that stops short of or past its action's
        // end throws off every action after it.
        for (AbstractAction action : actions) Action.write(action, writer);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Action.Reader reader = new Action.Reader(in);
        for (AbstractAction action : actions) {
            AbstractAction read = Action.read(reader, registry);
            assertEquals(action.getClass(), read.getClass());
            assertEquals(5, read.getTick());
            // Walks up from the concrete class and stops before AbstractAction, so fields of
            // intermediate superclasses are compared while the tick is left to the check above.
            for (Class<?> c = action.getClass(); c != AbstractAction.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Static fields are shared constants, not part of one action's data.
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    // The fields are mostly private, so access is opened for reading.
                    field.setAccessible(true);
                    // deepEquals compares arrays such as the synced byte data by content. A
                    // failure names the action id and the field.
                    assertTrue(Objects.deepEquals(field.get(action), field.get(read)), action.getId() + "." + field.getName());
                }
            }
        }
        // ByteArrayInputStream.available reports the unread bytes exactly, so a nonzero count
        // means some action wrote more than it read.
        assertEquals(0, in.available(), "bytes left after reading");
    }
}
