/*
 * Stand-in for the app's own HTTP server (the real one cannot be had here).
 * SkinPackager: builds the skin package of an uploaded theme the way the app reads it
 * (utils/PedoUtils.loadSkinData, PedometerUtils.loadSkinFromPackage): an APK of resources whose
 * package is the theme package, with colours main_bg_color, bar_color2, ring_run_color, bar_color3,
 * content_color, ring_bgcolor (and ring_bg_color), ring_step_color, medal, the string
 * theme_background, and the background as asset <package>.jpg / .gif / .mp4. It writes a manifest,
 * res/values/colors.xml, res/values/strings.xml and the asset to a temp folder and runs Debian's
 * aapt (-Dstubserver.aapt, default /usr/bin/aapt) against framework-res.apk.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

final class SkinPackager {

    private SkinPackager() {
    }

    static String aapt() {
        return System.getProperty("stubserver.aapt", "/usr/bin/aapt");
    }

    static String frameworkRes() {
        return System.getProperty("stubserver.frameworkRes", "/usr/share/android-framework-res/framework-res.apk");
    }

    /**
     * Builds out from the colours (resource name -> "#aarrggbb"), the background text and the
     * optional background file (asset named <pkg>.<assetExt>). Throws with aapt's message on failure.
     */
    static void build(String pkg, int revision, Map<String, String> colors, String themeBackground,
                      File background, String assetExt, File out) throws IOException, InterruptedException {
        File tmp = Files.createTempDirectory("skin-" + pkg + "-").toFile();
        try {
            File values = new File(tmp, "res/values");
            File assets = new File(tmp, "assets");
            if (!values.mkdirs() || !assets.mkdirs()) {
                throw new IOException("cannot create " + tmp);
            }
            write(new File(tmp, "AndroidManifest.xml"),
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                            + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg + "\""
                            + " android:versionCode=\"" + revision + "\" android:versionName=\"" + revision + "\">\n"
                            + "    <application android:hasCode=\"false\" />\n"
                            + "</manifest>\n");
            StringBuilder c = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (Map.Entry<String, String> e : colors.entrySet()) {
                c.append("    <color name=\"").append(e.getKey()).append("\">").append(e.getValue()).append("</color>\n");
            }
            c.append("</resources>\n");
            write(new File(values, "colors.xml"), c.toString());
            write(new File(values, "strings.xml"),
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n    <string name=\"theme_background\">"
                            + escape(themeBackground) + "</string>\n</resources>\n");
            if (background != null && background.isFile()) {
                Files.copy(background.toPath(), new File(assets, pkg + "." + assetExt).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            File built = new File(tmp, "out.skin");
            Process p = new ProcessBuilder(aapt(), "package", "-f",
                    "-M", new File(tmp, "AndroidManifest.xml").getPath(),
                    "-S", new File(tmp, "res").getPath(),
                    "-A", assets.getPath(),
                    "-I", frameworkRes(),
                    "-F", built.getPath())
                    .redirectErrorStream(true).start();
            byte[] log = Req.readAll(p.getInputStream());
            if (!p.waitFor(120, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new IOException("aapt timed out");
            }
            if (p.exitValue() != 0 || !built.isFile()) {
                throw new IOException("aapt failed (" + p.exitValue() + "): " + new String(log, StandardCharsets.UTF_8).trim());
            }
            Files.move(built.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            try (Stream<java.nio.file.Path> walk = Files.walk(tmp.toPath())) {
                walk.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    private static void write(File f, String s) throws IOException {
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    /** Escapes text for an aapt string resource. */
    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '\\': b.append("\\\\"); break;
                case '\'': b.append("\\'"); break;
                case '"': b.append("\\\""); break;
                case '\n': b.append("\\n"); break;
                case '@':
                case '?':
                    if (b.length() == 0) {
                        b.append('\\');
                    }
                    b.append(ch);
                    break;
                default: b.append(ch);
            }
        }
        return b.toString();
    }
}
