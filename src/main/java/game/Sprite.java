// Frame/animation sprite cut from one sheet image: "/name.png" plus the frame and animation list "/name.txt".
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * name.txt, one record a line ('#' starts a comment line):
 *   f sx sy w h ox oy       a frame: its rectangle in the sheet, and the offset of its top-left corner from the drawing point
 *   a f ms f ms ...         an animation: frame numbers, each with its duration in milliseconds
 * Frames and animations are numbered in the order they appear.
 */
public final class Sprite {

    /** Shorts per frame record in frameData: width, x offset, height, y offset, sheet x, sheet y. */
    private static final int RECORD = 6;

    /** Horizontal mirror, as javax.microedition.lcdui.game.Sprite.TRANS_MIRROR. */
    private static final int TRANS_MIRROR = 2;

    /**
     * null when the image is missing; then drawFrame draws nothing.
     */
    private Image sheet;

    /** frameSequence[f]: index of frame f's record in frameData. */
    public short[] frameSequence = new short[0];

    /**
     * Frame records: frameData[frameSequence[f] + 1] is the x offset of frame f's left edge from the
     * x given to drawFrame (then +0 width, +2 height, +3 y offset, +4/+5 position in the sheet).
     */
    public short[] frameData = new short[0];

    /** animations[a] = {frame, ms, frame, ms, ...}. */
    private short[][] animations = new short[0][];

    /** Colour variant; the placeholder sheets have one only, so it does not change the drawing. */
    private int palette;

    public Sprite(String name) {
        sheet = ImageLoader.loadImage(name + ".png");
        try {
            // A missing or bad text file leaves the empty arrays, so no frames or animations
            // exist.
            parse(new String(ResourceLoader.getInstance().readBytes(name + ".txt"), "UTF-8"));
        } catch (Exception e) {
            // no data: the sprite draws nothing
        }
    }

    public void setPalette(int palette) {
        this.palette = palette;
    }

    /**
     * Plain array read: an index out of range throws.
     */
    public int readValue(short[] data, int index) {
        return data[index];
    }

    public int getFrameWidth(int frame) {
        // Frames out of range give 0.
        return frame >= 0 && frame < frameSequence.length ? frameData[frameSequence[frame]] : 0;
    }

    public int getFrameHeight(int frame) {
        return frame >= 0 && frame < frameSequence.length ? frameData[frameSequence[frame] + 2] : 0;
    }

    /** Draws frame at its pivot (x, y); flags bit 0 mirrors it horizontally about x. */
    public void drawFrame(Graphics g, int frame, int x, int y, byte flags) {
        if (sheet == null || frame < 0 || frame >= frameSequence.length) {
            return;
        }
        int r = frameSequence[frame];
        int w = frameData[r];
        int h = frameData[r + 2];
        int dx = x + frameData[r + 1];
        int transform = 0;
        if ((flags & 1) != 0) {
            // Mirrors the frame's span about x. Example: x 100, ox -4, w 16 covers 96..112
            // normally and 88..104 mirrored.
            dx = x - frameData[r + 1] - w;
            transform = TRANS_MIRROR;
        }
        // Only the horizontal placement is mirrored; the y offset is the same either way.
        g.drawRegion(sheet, frameData[r + 4], frameData[r + 5], w, h, transform, dx, y + frameData[r + 3],
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the frame of anim at time ms (negative time: the first frame). Looping: time wraps around.
     * Not looping: returns -1 and draws nothing once time reaches the duration. Otherwise returns the frame drawn.
     */
    public int drawAnimation(Graphics g, int anim, int time, int x, int y, byte flags, boolean loop) {
        int duration = duration(anim);
        // Unknown or zero-length animations draw nothing and return -1.
        if (duration <= 0) {
            return -1;
        }
        if (time < 0) {
            time = 0;
        }
        if (loop) {
            // Example: duration 300 and time 750 give 150.
            time %= duration;
        } else if (time >= duration) {
            return -1;
        }
        int frame = frameAt(anim, time);
        drawFrame(g, frame, x, y, flags);
        return frame;
    }

    /** Draws the frame of anim at time ms. Looping: time wraps around; not looping: the last frame stays after the end. */
    public int drawAnimation(Graphics g, int anim, long time, int x, int y, boolean loop) {
        int duration = duration(anim);
        if (!loop && time >= duration) {
            // Clamped to the last millisecond, so the last frame stays drawn.
            time = duration - 1;
        }
        // When looping, time is reduced before the int cast, so a long running time stays in
        // range.
        return drawAnimation(g, anim, (int) (loop && duration > 0 ? time % duration : time), x, y, (byte) 0, loop);
    }

    /** The not-looping 7-argument drawAnimation, without its result. */
    public void drawAnimationFrame(Graphics g, int anim, int time, int x, int y, byte flags) {
        drawAnimation(g, anim, time, x, y, flags, false);
    }

    private int duration(int anim) {
        if (anim < 0 || anim >= animations.length) {
            return 0;
        }
        int total = 0;
        for (int i = 1; i < animations[anim].length; i += 2) {
            total += animations[anim][i];
        }
        return total;
    }

    private int frameAt(int anim, int time) {
        short[] steps = animations[anim];
        for (int i = 0; i < steps.length; i += 2) {
            // Example: steps {3, 100, 4, 200} at time 150: 50 is left after the first step and
            // -150 after the second, so frame 4.
            time -= steps[i + 1];
            if (time < 0) {
                return steps[i];
            }
        }
        // Only reached when time is not below the duration; it gives the last frame.
        return steps[steps.length - 2];
    }

    private void parse(String text) {
        Vector frames = new Vector();
        Vector anims = new Vector();
        int lineStart = 0;
        while (lineStart < text.length()) {
            int lineEnd = text.indexOf('\n', lineStart);
            if (lineEnd < 0) {
                lineEnd = text.length();
            }
            String line = text.substring(lineStart, lineEnd).trim();
            // Blank lines, '#' lines and any other leading char are skipped.
            char kind = line.length() > 0 ? line.charAt(0) : '#';
            if (kind == 'f' || kind == 'a') {
                short[] numbers = numbers(line);
                // Lines with the wrong number count are dropped silently, which shifts the numbers
                // of the frames or animations after them.
                if (kind == 'f' && numbers.length == 6) {
                    // stored as w, ox, h, oy, sx, sy
                    frames.addElement(new short[] {numbers[2], numbers[4], numbers[3], numbers[5], numbers[0], numbers[1]});
                } else if (kind == 'a' && numbers.length >= 2 && numbers.length % 2 == 0) {
                    anims.addElement(numbers);
                }
            }
            lineStart = lineEnd + 1;
        }
        short[] sequence = new short[frames.size()];
        short[] data = new short[frames.size() * RECORD];
        for (int f = 0; f < sequence.length; f++) {
            // Record f starts at f * 6.
            sequence[f] = (short) (f * RECORD);
            System.arraycopy((short[]) frames.elementAt(f), 0, data, f * RECORD, RECORD);
        }
        short[][] anim = new short[anims.size()][];
        anims.copyInto(anim);
        // Fields are replaced only once the whole file has parsed. A parse error leaves the empty
        // defaults.
        frameData = data;
        frameSequence = sequence;
        animations = anim;
    }

    /** The numbers after the leading keyword of a line, separated by spaces or tabs. */
    private static short[] numbers(String line) {
        Vector values = new Vector();
        // Starts at 1: the keyword must be a single char directly before the numbers.
        int i = 1;
        while (i < line.length()) {
            // Any char up to ' ' separates tokens, so tabs and '\r' are skipped too.
            while (i < line.length() && line.charAt(i) <= ' ') {
                i++;
            }
            int start = i;
            while (i < line.length() && line.charAt(i) > ' ') {
                i++;
            }
            if (i > start) {
                values.addElement(line.substring(start, i));
            }
        }
        short[] result = new short[values.size()];
        for (int n = 0; n < result.length; n++) {
            // A bad number throws NumberFormatException out of parse. Values beyond the short
            // range wrap.
            result[n] = (short) Integer.parseInt((String) values.elementAt(n));
        }
        return result;
    }
}
