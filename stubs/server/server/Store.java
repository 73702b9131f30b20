/*
 * Stand-in for the app's own HTTP server (the real one cannot be had here).
 * Store: the data folder. Every collection a handler keeps lives in memory and is written to
 * <data folder>/<name>.json after each change; uploaded files go to sub-folders. It also finds the
 * small data files that ship beside the server (stubs/server/data) for what cannot be had here.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

final class Store {

    final File dir;
    final File seedDir;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeSpecialFloatingPointValues().create();
    private final Map<String, Long> ids;

    Store(File dir) {
        this.dir = dir;
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create data folder " + dir);
        }
        this.seedDir = findSeedDir();
        Map<String, Long> loaded = load("ids", new com.google.gson.reflect.TypeToken<Map<String, Long>>() {}.getType(), HashMap::new);
        this.ids = loaded;
    }

    /** The shipped data folder: -Dstubserver.seed, else stubs/server/data above the working folder or the classes. */
    private static File findSeedDir() {
        String prop = System.getProperty("stubserver.seed");
        if (prop != null) {
            return new File(prop);
        }
        File found = searchUp(new File("").getAbsoluteFile());
        if (found == null) {
            try {
                File code = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                found = searchUp(code);
            } catch (URISyntaxException | RuntimeException ignored) {
                // no code source: fall through
            }
        }
        return found != null ? found : new File("stubs/server/data");
    }

    private static File searchUp(File from) {
        for (File d = from; d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs/server/data");
            if (candidate.isDirectory()) {
                return candidate;
            }
            if (d.getName().equals("server") && new File(d, "data").isDirectory() && new File(d, "hosts").isFile()) {
                return new File(d, "data");
            }
        }
        return null;
    }

    /** Reads <name>.json from the data folder, or returns the default when it is absent. */
    <T> T load(String name, Type type, Supplier<T> dflt) {
        File f = new File(dir, name + ".json");
        if (f.isFile()) {
            try {
                T v = gson.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), type);
                if (v != null) {
                    return v;
                }
            } catch (Exception e) {
                System.err.println("stub server: cannot read " + f + ": " + e);
            }
        }
        return dflt.get();
    }

    /** Writes <name>.json (through a temp file, so a crash never leaves half a file). */
    void save(String name, Object value) {
        File f = new File(dir, name + ".json");
        File tmp = new File(dir, name + ".json.tmp");
        try {
            Files.write(tmp.toPath(), gson.toJson(value).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + f + ": " + e.getMessage(), e);
        }
    }

    /** Next number of a sequence (ids of comments, travels, notifications ...), kept in ids.json. */
    long nextId(String seq) {
        long next = ids.getOrDefault(seq, 0L) + 1;
        ids.put(seq, next);
        save("ids", ids);
        return next;
    }

    /** A sub-folder of the data folder for uploaded files. */
    File folder(String sub) {
        File f = new File(dir, sub);
        if (!f.isDirectory() && !f.mkdirs()) {
            throw new IllegalStateException("cannot create " + f);
        }
        return f;
    }

    /** A shipped data file, parsed; an empty object when it is missing. */
    JsonElement seed(String file) {
        File f = new File(seedDir, file);
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.err.println("stub server: missing data file " + f + ": " + e);
            return new JsonObject();
        }
    }

    /** A shipped data file, as bytes (null when missing). */
    byte[] seedBytes(String file) {
        File f = new File(seedDir, file);
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps a file name to one plain segment, so a sent name can never leave its folder. */
    static String safeName(String name) {
        if (name == null) {
            return null;
        }
        String n = new File(name).getName();
        if (n.isEmpty() || n.equals(".") || n.equals("..")) {
            return null;
        }
        return n;
    }
}
