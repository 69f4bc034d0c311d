/*
 * Blurs images with a separable box blur. copyRegion first turns the input into a whole RGBA8888
 * pixmap, copying a region if needed. blurBuffer then converts the pixel bytes to one int per
 * pixel, and boxBlur runs blurPass along rows and then along columns for each pass. The ints are
 * written back as bytes into a new pixmap. blurPass writes its output transposed, so two calls
 * with width and height swapped blur both directions and restore the layout.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.ByteBuffer;

public class PixmapUtils {

    public static Pixmap copyRegion(Pixmap pm, int x, int y, int w, int h, int x2, int y2, int w2, int h2, int radius, int passes, boolean dispose) {
        // Both checks compare with pm's own size; pm's pixels are used directly only when it is
        // RGBA8888 and both rectangles cover it exactly.
        boolean isAll = x == 0 && y == 0 && w == pm.getWidth() && h == pm.getHeight();
        boolean isAllRes = x2 == 0 && y2 == 0 && w2 == pm.getWidth() && h2 == pm.getHeight();
        if (pm.getFormat() != Pixmap.Format.RGBA8888 || (!isAll) || (!isAllRes)) {
            // The copy scales the source rectangle into the w2 by h2 target at x2, y2, and is
            // always disposed at the end because dispose is forced true.
            Pixmap tmp1 = new Pixmap(w2, h2, Pixmap.Format.RGBA8888);
            tmp1.drawPixmap(pm, x, y, w, h, x2, y2, w2, h2);
            if (dispose) {
                pm.dispose();
                pm = tmp1;
            }
            pm = tmp1;
            dispose = true;
        }

        ByteBuffer src = pm.getPixels();
        ByteBuffer dst = blurBuffer(src, w2, h2, radius, passes);

        Pixmap pxResult = new Pixmap(w2, h2, Pixmap.Format.RGBA8888);
        ByteBuffer pxBB = pxResult.getPixels();
        pxBB.clear();
        pxBB.put(dst);
        pxBB.flip();

        if (dispose) {
            pm.dispose();
        }

        return pxResult;

    }

    public static Pixmap blur(Pixmap pm, int radius, int passes, boolean dispose) {
        return copyRegion(pm, 0, 0, pm.getWidth(), pm.getHeight(), 0, 0, pm.getWidth(), pm.getHeight(), radius, passes, dispose);
    }

    public static ByteBuffer blurBuffer(ByteBuffer inputRGBA, int width, int height, int radius, int passes) {

        // Exactly four bytes per pixel are required; a 10 by 10 image needs a limit of 400.
        if (inputRGBA.limit() != width * height * 4) {
            throw new IllegalArgumentException("inputRGBA must be in RGBA format");
        }
        int[] input = toIntArray(inputRGBA);

        input = boxBlur(input, width, height, radius, passes);

        ByteBuffer byteBuffer = toByteBuffer(input);
        return byteBuffer;
    }

    /**
     * Writes each int's bytes from high to low, the reverse of toIntArray, so a round trip keeps
     * the byte order.
     */
    public static ByteBuffer toByteBuffer(int[] input) { //int[] to bytebuffer
        ByteBuffer byteBuffer = BufferUtils.newByteBuffer(input.length * 4);
        for (int i = 0; i < input.length; i++) {
            byteBuffer
                    .put((byte) (((input[i]) & 0xFF000000) >>> 24))
                    .put((byte) (((input[i]) & 0x00FF0000) >>> 16))
                    .put((byte) (((input[i]) & 0x0000FF00) >>> 8))
                    .put((byte) (((input[i]) & 0x000000FF)));
        }
        byteBuffer.flip();
        return byteBuffer;
    }

    public static void blurPass(int[] input, int[] output, int width, int height, int radius) {
        // Sums of 2r+1 samples of 0 to 255 stay below 256 times tableSize, so divide turns a sum
        // into its average by lookup; for radius 2 the table has 1280 entries and divide[1000] is
        // 200.
        int tableSize = 2 * radius + 1;
        int divide[] = new int[256 * tableSize];

        for (int i = 0; i < 256 * tableSize; i++) {
            divide[i] = i / tableSize; //only when 0 to 255
        }

        // xoffset clamps the first radius neighbours to the last column when the row is narrower
        // than the radius.
        int xoffset[] = new int[radius + 1];

        if (radius < width) {
            for (int xoff = 0; xoff < xoffset.length; xoff++) {
                xoffset[xoff] = xoff;
            }
        } else {
            for (int xoff = 0; xoff < width; xoff++) {
                xoffset[xoff] = xoff;
            }

            for (int xoff = width; xoff < xoffset.length; xoff++) {
                xoffset[xoff] = width - 1;
            }
        }

        int outindex = 0;

        for (int y = 0; y < height; y++) {
            int ta = 0;
            int tr = 0;
            int tg = 0;
            int tb = 0;
            int xindex;
            int inindex;

            // The window starts centred on column 0, with the first pixel counted radius+1 times
            // to stand in for the pixels left of the edge.
            int pixel = input[inindex = xindex = (width * y)];
            // The four byte lanes are summed separately, top byte first; for RGBA8888 data the top
            // byte is red.
            ta += (pixel >> 24 & 0xFF) * (radius + 1);
            tr += (pixel >> 16 & 0xFF) * (radius + 1);
            tg += (pixel >> 8 & 0xFF) * (radius + 1);
            tb += (pixel & 0xFF) * (radius + 1);

            for (int x = 1; x <= radius; x++) {
                pixel = input[inindex + xoffset[x]];
                ta += (pixel >> 24 & 0xFF);
                tr += (pixel >> 16 & 0xFF);
                tg += (pixel >> 8 & 0xFF);
                tb += (pixel & 0xFF);
            }


            // Outputs go to column y of the transposed image: with width 3 and height 2, row 0
            // writes indices 0, 2 and 4, and the step below moves outindex from 6 to 1 for row 1.
            for (int x = 0; x < width; x++, outindex += height) {

                output[outindex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];
                // The window slides by adding the sample radius+1 to the right and dropping the
                // one radius to the left, both clamped to the row, so it always holds 2r+1
                // samples.
                int se = x + (radius + 1);

                if (se >= width) {
                    se = width - 1;
                }

                int sb = x - radius;
                if (sb < 0) {
                    sb = 0;
                }

                int nextSample = input[inindex + se];
                int backSample = input[inindex + sb];

                ta += (nextSample >> 24 & 0xFF) - (backSample >> 24 & 0xFF);
                tr += (nextSample >> 16 & 0xFF) - (backSample >> 16 & 0xFF);
                tg += (nextSample >> 8 & 0xFF) - (backSample >> 8 & 0xFF);
                tb += (nextSample & 0xFF) - (backSample & 0xFF);
            }
            outindex -= width * height - 1;
        }
    }

    public static int[] toIntArray(ByteBuffer byteBuffer) {
        int[] data = new int[byteBuffer.limit() / 4];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byteBuffer.get() & 255) << 24 | (byteBuffer.get() & 255) << 16 | (byteBuffer.get() & 255) << 8 | (byteBuffer.get() & 255);
        }
        return data;
    }

    public static int[] boxBlur(int[] input, int width, int height, int radius, int passes) {
        int[] output = new int[width * height];
        int[] helper = new int[width * height];
        // Passes work on a copy, so input is not changed; with zero passes the copy is returned
        // unblurred.
        System.arraycopy(input, 0, output, 0, output.length);
        for (int i = 0; i < passes; i++) {
            blurPass(output, helper, width, height, radius);
            blurPass(helper, output, height, width, radius);
        }

        return output;
    }

}
