/*
 * Reduces a camera preview frame to one channel's per-pixel average. The frame is read as a YUV420
 * semi-planar buffer whose chroma plane puts V before U, as in the NV21 preview format. channelSum
 * converts each pixel to RGB and totals all three channels; averageChannel divides the requested
 * total by the pixel count.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.tool;

abstract public class YuvChannelMath {

    /**
     * Converts a YUV420 frame to RGB and sums one channel over all pixels.
     *
     * @return sum of the channel: 1 red, 2 blue, 3 green, any other value 0
     */
    private static int channelSum(byte[] data, int width, int height, int channel) {
        if (data == null) return 0;
        int redSum = 0, greenSum = 0, blueSum = 0;
        // Length of the Y plane; the interleaved chroma bytes start right after it.
        final int frameSize = width * height;

        for (int j = 0, yp = 0; j < height; j++) {
            // One chroma row serves two image rows (j >> 1), and each row holds width bytes of V/U
            // pairs.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                // Luma is offset by 16 and floored at 0.
                int y = (0xff & ((int) data[yp])) - 16;
                if (y < 0) y = 0;
                // Each V/U pair covers two adjacent pixels, so it is read only on even columns.
                if ((i & 1) == 0) {
                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                // Each channel is clamped to 18 bits, 0..262143.
                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

                // The shifts keep the top 8 of the 18 bits, so each byte equals the value >> 10:
                // 262143 becomes 255.
                int rgb = 0xff000000 | ((r << 6) & 0xff0000) |
                        ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                // At most 255 per pixel, so an int holds the sum for frames up to about 8.4
                // million pixels; a 640x480 frame reaches at most 78,336,000.
                redSum += (rgb >> 16) & 0xff;
                greenSum += (rgb >> 8) & 0xff;
                blueSum += rgb & 0xff;
            }
        }
        switch (channel) {
            case 1:
                return redSum;
            case 2:
                return blueSum;
            case 3:
                return greenSum;
        }

        return 0;
    }

    /**
     * @return average of the channel per pixel (integer division)
     */
    public static double averageChannel(byte[] data, int width, int height, int channel) {
        if (data == null) return 0;
        // Integer division before widening to double: a sum of 78,000,000 over 307,200 pixels
        // gives 253, not 253.9. A zero width or height reaches 0 / 0 in int and throws
        // ArithmeticException.
        return channelSum(data, width, height, channel) / (width * height);
    }
}
