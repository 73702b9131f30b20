/*
 * Stand-in for the app's own HTTP server (the real one cannot be had here).
 * Images: the plain pictures the server draws itself: single-colour PNG/JPEG placeholders (the
 * Baidu static map, app-wall and gallery pictures, a video theme's preview), a simple share card for an
 * article, and scaling of uploaded travel photos to the size a URL asks for.
 */
package server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class Images {

    private Images() {
    }

    static int clamp(int v, int dflt) {
        if (v <= 0) {
            return dflt;
        }
        return Math.min(v, 4096);
    }

    /** Parses "#rrggbb" / "#aarrggbb"; the fallback when it does not parse. */
    static Color color(String hex, Color fallback) {
        try {
            String h = hex.trim();
            if (h.startsWith("#")) {
                h = h.substring(1);
            }
            long v = Long.parseLong(h, 16);
            if (h.length() == 8) {
                return new Color((int) (v & 0xFFFFFF));
            }
            if (h.length() == 6) {
                return new Color((int) v);
            }
        } catch (Exception ignored) {
            // fall back
        }
        return fallback;
    }

    /** A stable colour for a name, for placeholders that have none of their own. */
    static Color colorOf(String name) {
        float hue = ((name == null ? 0 : name.hashCode()) & 0xFFFF) / 65536f;
        return Color.getHSBColor(hue, 0.45f, 0.80f);
    }

    static byte[] solid(int w, int h, Color c, String format) throws IOException {
        BufferedImage img = new BufferedImage(clamp(w, 100), clamp(h, 100), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return encode(img, format);
    }

    /** A share card for an article: its title on a plain background. */
    static byte[] card(String title, Color bg) throws IOException {
        BufferedImage img = new BufferedImage(750, 1000, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        String t = title == null ? "" : title;
        int y = 120;
        int perLine = 16;
        for (int i = 0; i < t.length() && y < 900; i += perLine) {
            g.drawString(t.substring(i, Math.min(t.length(), i + perLine)), 50, y);
            y += 60;
        }
        g.dispose();
        return encode(img, "jpg");
    }

    /**
     * Scales a picture to cover w x h and crops the middle. Returns the original bytes when they are
     * not a picture the JDK can read (for example a gif frame it cannot decode).
     */
    static byte[] coverCrop(byte[] src, int w, int h) throws IOException {
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(src));
        if (in == null || w <= 0 || h <= 0) {
            return src;
        }
        w = clamp(w, in.getWidth());
        h = clamp(h, in.getHeight());
        double scale = Math.max(w / (double) in.getWidth(), h / (double) in.getHeight());
        int sw = Math.max(1, (int) Math.round(in.getWidth() * scale));
        int sh = Math.max(1, (int) Math.round(in.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(in, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
        g.dispose();
        return encode(out, "jpg");
    }

    private static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png".equals(format) ? "png" : "jpg", out);
        return out.toByteArray();
    }

    static String mimeOf(String fileName) {
        String n = fileName == null ? "" : fileName.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }
}
