// Static PNG loader for resources in the jar.
package game;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    /** Loads "/" + name; null when the image is missing or cannot be decoded. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (Throwable e) {
            return null;
        }
    }
}
