package com.garnetor.primary;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Shared state of the MIDlet: the current screen, the ad keys and the image loader.
 */
public final class ImageLoader {

    // 0 loading screen, 1 menu, 2 game: set by Midlet's callTo* methods.
    public static int state = 0;

    // Read through CharSubstitutor.translate. Placeholders: the real keys are not known.
    public static String zoneKey = "Q7rT2wLk9";
    public static String appKey = "Vm4xP8sZ3";

    /**
     * Loads a PNG resource and scales it to width x height, nearest neighbour, keeping its
     * transparency. A missing resource throws IOException.
     */
    public static Image loadImage(String path, int width, int height) throws IOException {
        Image source = Image.createImage(path);
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Multiply before dividing, since sourceHeight / height alone truncates to 0 when
            // enlarging. Scaling 2x1 to 4x2, both target rows read source row 0 and target x 2
            // reads source x 1.
            int row = (y * sourceHeight / height) * sourceWidth;
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = sourcePixels[row + x * sourceWidth / width];
            }
        }
        // true keeps each pixel's alpha byte; with false the transparent pixels would come out
        // opaque.
        return Image.createRGBImage(pixels, width, height, true);
    }
}
