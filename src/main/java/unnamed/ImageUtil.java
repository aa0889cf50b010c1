package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Size helpers for laying out and scaling images.
 */
final class ImageUtil {

    /**
     * Returns percent per cent of value, rounded down.
     */
    static int percent(int value, int percent) {
        return value * percent / 100;
    }

    /**
     * Returns a new image of the given size, resampled from the source, keeping transparency.
     */
    static Image scale(Image image, int width, int height) {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int[] source = new int[sourceWidth * sourceHeight];
        image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            int sourceRow = (y * sourceHeight / height) * sourceWidth;
            for (int x = 0; x < width; x++) {
                scaled[y * width + x] = source[sourceRow + x * sourceWidth / width];
            }
        }
        return Image.createRGBImage(scaled, width, height, true);
    }
}
