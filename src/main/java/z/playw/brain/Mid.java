// The MIDlet: reads the JAD settings, keeps the shared statics, runs game.GameCanvas and stores data in RMS.
package z.playw.brain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Mid extends MIDlet implements Runnable {

    public static Mid instance;

    /** Confirmed registration key for the online ranking; "" while unregistered. Persisted by saveSettings. */
    public static String activationKey = "";

    /** Key offered by the server and not yet confirmed (memory only). */
    public static String pendingKey = "";

    /** Name chosen at registration; Records sends it with every request. Persisted by saveSettings. */
    public static String playerName = "";

    public static boolean soundEnabled;

    public static boolean onlineEnabled;

    public static String version = "";

    /** 3 decimal digits + an even-length hex string. */
    public static String productCode = "0011A2B3C4D";

    /** Ranking server and browser address (JAD "Server-URL"); "" when the JAD has none. */
    public static String serverUrl = "";

    /** Command ids of menu page 3; must be non-null before GameCanvas's static initializer runs. */
    public static short[] extraCommands = {25, 24};

    /**
     * Shares the extraCommands array itself, so element changes show in both.
     */
    public static short[] customLayout = extraCommands;

    public static String[] customTitles = {"Extras"};

    public static int customIndex = 0;

    private static final String SETTINGS = "settings";

    private static game.GameCanvas canvas;

    public void startApp() {
        // startApp runs again after a pause. Returning here keeps the canvas, settings and game
        // thread created only once.
        if (instance == this) {
            return;
        }
        instance = this;

        String value = getAppProperty("MIDlet-Version");
        version = value != null ? value : "";
        value = getAppProperty("Product-Code");
        productCode = value != null ? value.trim() : "0011A2B3C4D";
        value = getAppProperty("Server-URL");
        serverUrl = value != null ? value.trim() : "";
        value = getAppProperty("Online");
        // Without an "Online" property this is true. Any value other than "true" (case ignored)
        // turns it off.
        onlineEnabled = "true".equals(value != null ? value.trim().toLowerCase() : "true");

        byte[] settings = loadRecord(SETTINGS);
        if (settings != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(settings));
                // Read in the order saveSettings writes them.
                activationKey = in.readUTF();
                playerName = in.readUTF();
            } catch (IOException e) {
                // a damaged record leaves the defaults that were read so far
            }
        }

        canvas = new game.GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        // The game loop runs on its own thread, so startApp returns to the host.
        new Thread(this).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /** The game thread: runs the main loop, then ends the MIDlet. */
    public void run() {
        try {
            canvas.runGameLoop();
        } finally {
            // The MIDlet ends even when the loop throws.
            notifyDestroyed();
        }
    }

    /** Opens the in-game pause menu (right soft key while playing). */
    public static void pause() {
        if (canvas != null) {
            canvas.pause();
        }
    }

    /** Nothing reads this back: deliberately a no-op. */
    public static void report(String store) {
    }

    /** Reads a u8 length and that many UTF-8 bytes, and leaves the stream right after them. */
    public static String readString(InputStream in) throws IOException {
        // The length is one unsigned byte, 0..255. 0 gives "".
        int length = in.read();
        if (length < 0) {
            throw new EOFException();
        }
        byte[] bytes = new byte[length];
        int done = 0;
        while (done < length) {
            // read may return fewer bytes than asked, so the loop repeats until all length bytes
            // have arrived.
            int n = in.read(bytes, done, length - done);
            if (n < 0) {
                throw new EOFException();
            }
            done += n;
        }
        return new String(bytes, "UTF-8");
    }

    /** Obfuscation hook for data sent to the server; deliberately the identity (a copy). */
    public static byte[] encode(byte[] data) {
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    /** u8 length + encode(UTF-8 bytes); longer strings are cut to 255 bytes at a character boundary. */
    public static byte[] encode(String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        int length = bytes.length;
        if (length > 255) {
            length = 255;
            // Steps back over UTF-8 continuation bytes (10xxxxxx), so no character is split.
            // Example: a 2-byte char at 254..255 is dropped whole, giving 254.
            while (length > 0 && (bytes[length] & 0xC0) == 0x80) {
                length--;
            }
        }
        byte[] cut = new byte[length];
        System.arraycopy(bytes, 0, cut, 0, length);
        byte[] body = encode(cut);
        byte[] result = new byte[body.length + 1];
        // body is at most 255 bytes, so the length fits one byte. readString reads it back
        // unsigned.
        result[0] = (byte) body.length;
        System.arraycopy(body, 0, result, 1, body.length);
        return result;
    }

    /** Lower-case hex of data; the flag has no known meaning (callers pass false) and is ignored. */
    public static String toText(byte[] data, boolean flag) {
        String digits = "0123456789abcdef";
        StringBuffer text = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // The mask removes the sign extension of negative bytes. Example: 0xA5 gives "a5".
            text.append(digits.charAt((data[i] >> 4) & 0x0F));
            text.append(digits.charAt(data[i] & 0x0F));
        }
        return text.toString();
    }

    /** Stores activationKey and playerName (writeUTF each) as the single record of RMS store "settings". */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(data);
            out.writeUTF(activationKey);
            out.writeUTF(playerName);
            out.close();
            saveRecord(SETTINGS, data);
        } catch (Exception e) {
            // never throws: the settings are kept in memory
        }
    }

    /** Replaces the content of RMS store `store` with one record holding data.toByteArray(). */
    public static void saveRecord(String store, ByteArrayOutputStream data) throws Exception {
        try {
            // Deleting first leaves the store with just the new record. If adding fails after the
            // delete, loadRecord returns null.
            RecordStore.deleteRecordStore(store);
        } catch (RecordStoreNotFoundException e) {
            // first save
        }
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            rs.addRecord(data.toByteArray(), 0, data.size());
        } finally {
            rs.closeRecordStore();
        }
    }

    /** The first record of RMS store `store`, or null when there is none (never throws). */
    public static byte[] loadRecord(String store) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, false);
            // The store holds only one record (see saveRecord), so the enumeration order does not
            // matter.
            RecordEnumeration records = rs.enumerateRecords(null, null, false);
            try {
                return records.hasNextElement() ? records.nextRecord() : null;
            } finally {
                // Releases the enumeration whether a record was found or not.
                records.destroy();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    // already closed
                }
            }
        }
    }
}
