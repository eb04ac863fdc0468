package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/* Stand-in for Minecraft's Language: the members the mod calls, in their plainest working form. */
/** The translations of assets/narrativecraft/lang/en_us.json, read from the class path. */
public final class Language {
    private static Map<String, String> table;

    private Language() {
    }

    static synchronized String format(String key, Object... args) {
        if (table == null) {
            table = new HashMap<>();
            try (InputStream in = Language.class.getResourceAsStream("/assets/narrativecraft/lang/en_us.json")) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (Exception ignored) {
            }
        }
        String pattern = table.getOrDefault(key, key);
        Object[] texts = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        try {
            // Java's String.format fills the pattern, so %d or %f work here. Minecraft's
            // translatable text accepts only %s, %n$s and %%.
            return String.format(pattern, texts);
        } catch (Exception e) {
            return pattern;
        }
    }
}
