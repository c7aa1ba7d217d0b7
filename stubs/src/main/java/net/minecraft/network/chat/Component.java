// Stand-in for Minecraft 1.21.1 net.minecraft.network.chat.Component: literal or translatable text, read through the
// language table, and its JSON form.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.HolderLookup;

public interface Component {
    /** The text as a player reads it, translations and arguments filled in. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    final class Serializer {
        private Serializer() {
        }

        /**
         * The registries argument is ignored here.
         */
        public static String toJson(Component component, HolderLookup.Provider registries) {
            return json(component).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return fromJson(JsonParser.parseString(json));
        }

        private static JsonElement json(Object part) {
            if (!(part instanceof MutableComponent c)) {
                JsonObject text = new JsonObject();
                // Non-component arguments become text objects here, whereas Minecraft writes
                // strings, numbers and booleans as bare JSON primitives.
                text.addProperty("text", String.valueOf(part));
                return text;
            }
            JsonObject out = new JsonObject();
            if (c.key() == null) {
                out.addProperty("text", c.text());
                return out;
            }
            out.addProperty("translate", c.key());
            if (c.args().length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : c.args()) {
                    with.add(json(arg));
                }
                out.add("with", with);
            }
            return out;
        }

        private static MutableComponent fromJson(JsonElement element) {
            JsonObject o = element.getAsJsonObject();
            if (!o.has("translate")) {
                return literal(o.get("text").getAsString());
            }
            JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = fromJson(with.get(i));
            }
            return translatable(o.get("translate").getAsString(), args);
        }
    }
}
