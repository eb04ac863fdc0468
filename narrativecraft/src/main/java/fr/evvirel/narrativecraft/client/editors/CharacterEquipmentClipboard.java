package fr.evvirel.narrativecraft.client.editors;

import fr.evvirel.narrativecraft.narrative.character.CharacterEquipment;

/** Clipboard holding a copy of one character's equipment. */
public final class CharacterEquipmentClipboard {

	private static CharacterEquipment equipment;
	
	private CharacterEquipmentClipboard() {}

	/** Copy an equipment; a null source clears the clipboard. */
	public static void copy(CharacterEquipment source) {
		// The JSON round trip gives a detached copy, so later edits to the source leave the
		// clipboard unchanged.
		equipment = source == null ? null : CharacterEquipment.fromJson(source.toJson());
	}

	public static boolean has() {
		return equipment != null;
	}

	/** Own copy of the clipboard equipment for pasting, null when empty. */
	public static CharacterEquipment get() {
		// Each paste gets its own copy, so editing a pasted equipment never alters the clipboard
		// or earlier pastes.
		return equipment == null ? null : CharacterEquipment.fromJson(equipment.toJson());
	}

}
