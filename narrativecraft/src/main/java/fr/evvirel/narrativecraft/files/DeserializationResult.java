package fr.evvirel.narrativecraft.files;

/**
 * An entry file that could not be read: the kind of entry it should hold, its path inside the story folder and
 * what went wrong.
 */
public record DeserializationResult<T>(Class<T> type, String folderName, Exception error) {
}
