package fr.evvirel.narrativecraft.narrative.character;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * What a character wears and holds, slot by slot; a slot left out is empty. Kept as JSON: each slot's name and its
 * item's NBT.
 */
public class CharacterEquipment {

    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public ItemStack get(EquipmentSlot slot) {
        return items.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void set(EquipmentSlot slot, ItemStack stack) {
        if (stack == null || stack.m_41619_()) items.remove(slot);
        else items.put(slot, stack.m_41777_());
    }

    /** The number of slots that hold an item. */
    public int size() {
        return items.size();
    }

    /** Dresses the entity in exactly this equipment: the slots left out are emptied. */
    public void applyAuthoritative(LivingEntity entity) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            entity.m_8061_(slot, get(slot).m_41777_());
        }
    }

    public String toJson() {
        JsonObject json = new JsonObject();
        items.forEach((slot, stack) -> json.addProperty(slot.name(), stack.m_41739_(new CompoundTag()).toString()));
        return json.toString();
    }

    /** The equipment {@link #toJson} wrote; a slot or item that can't be read is left empty. */
    public static CharacterEquipment fromJson(String json) {
        CharacterEquipment equipment = new CharacterEquipment();
        try {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                try {
                    equipment.set(EquipmentSlot.valueOf(entry.getKey()), ItemStack.m_41712_(TagParser.m_129359_(entry.getValue().getAsString())));
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return equipment;
    }
}
