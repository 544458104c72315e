package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): the whole server state, one
 * JSON object of named collections (arrays of objects) and maps. It starts from the seed file
 * (or from the state.json that a previous run left in the data dir), every write marks it
 * dirty, and the server saves it to <data>/state.json after each call that changed it.
 * Seed strings "@now+N", "@now-N", "@today+N" (N seconds; @today = local midnight) become Unix
 * seconds when the seed is loaded, so seeded sessions and appointments stay current.
 */
final class State {

    private final Path seedFile;
    private final Path stateFile;
    private JsonObject root;
    private boolean dirty;

    State(Path seedFile, Path dataDir) throws IOException {
        this.seedFile = seedFile;
        this.stateFile = dataDir.resolve("state.json");
        if (Files.exists(stateFile)) {
            root = JsonParser.parseString(Files.readString(stateFile, StandardCharsets.UTF_8)).getAsJsonObject();
        } else {
            reset();
        }
    }

    /** Back to the seed. */
    void reset() throws IOException {
        root = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        root.remove("_comment");
        resolveTimes(root);
        dirty = true;
        save();
    }

    void save() throws IOException {
        if (!dirty) {
            return;
        }
        Path tmp = stateFile.resolveSibling("state.json.tmp");
        Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create().toJson(root), StandardCharsets.UTF_8);
        Files.move(tmp, stateFile, StandardCopyOption.REPLACE_EXISTING);
        dirty = false;
    }

    void changed() {
        dirty = true;
    }

    JsonObject root() {
        return root;
    }

    /** A collection (array of objects), created empty when missing. */
    JsonArray arr(String name) {
        if (!root.has(name) || !root.get(name).isJsonArray()) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    /** A map (object), created empty when missing. */
    JsonObject map(String name) {
        if (!root.has(name) || !root.get(name).isJsonObject()) {
            root.add(name, new JsonObject());
        }
        return root.getAsJsonObject(name);
    }

    /** The objects of a collection whose fields equal the given key/value pairs (compared as text). */
    List<JsonObject> where(String coll, Object... kv) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : arr(coll)) {
            JsonObject o = e.getAsJsonObject();
            boolean match = true;
            for (int n = 0; n + 1 < kv.length && match; n += 2) {
                match = J.s(o, (String) kv[n]).equals(String.valueOf(kv[n + 1]));
            }
            if (match) {
                out.add(o);
            }
        }
        return out;
    }

    /** The first match, or null. */
    JsonObject find(String coll, Object... kv) {
        List<JsonObject> l = where(coll, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Appends an object to a collection, giving it the next numeric "id" if it has none. */
    JsonObject add(String coll, JsonObject o) {
        if (!o.has("id")) {
            o.addProperty("id", nextId(coll));
        }
        arr(coll).add(o);
        changed();
        return o;
    }

    void remove(String coll, JsonObject o) {
        arr(coll).remove(o);
        changed();
    }

    /** The next numeric id of a collection; ids of deleted records are not given out again. */
    long nextId(String coll) {
        long max = J.l(map("seq"), coll);
        for (JsonElement e : arr(coll)) {
            max = Math.max(max, J.l(e.getAsJsonObject(), "id"));
        }
        map("seq").addProperty(coll, max + 1);
        changed();
        return max + 1;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static void resolveTimes(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                Long t = time(en.getValue());
                if (t != null) {
                    en.setValue(J.v(t));
                } else {
                    resolveTimes(en.getValue());
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int n = 0; n < a.size(); n++) {
                Long t = time(a.get(n));
                if (t != null) {
                    a.set(n, J.v(t));
                } else {
                    resolveTimes(a.get(n));
                }
            }
        }
    }

    private static Long time(JsonElement e) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
            return null;
        }
        String s = e.getAsString();
        long base;
        if (s.startsWith("@now")) {
            base = now();
            s = s.substring(4);
        } else if (s.startsWith("@today")) {
            base = today();
            s = s.substring(6);
        } else {
            return null;
        }
        return base + (s.isEmpty() ? 0 : Long.parseLong(s.startsWith("+") ? s.substring(1) : s));
    }
}
