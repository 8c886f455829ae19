// One HTTP request to the ranking server (instance part) plus the usage statistics sent with rankings (static part).
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import z.playw.brain.Mid;

public final class Records implements Runnable {

    /**
     * These totals are shared by all requests. add and writeTo lock on the class, and nothing
     * clears the totals.
     */
    private static int count;
    private static long totalMillis;
    private static int sumA;
    private static int sumB;
    private static int sumC;

    private final int type;

    /** Server status byte; stays -1 when the exchange failed. */
    public int status = -1;

    /** Response body after the status byte (empty when the exchange failed). */
    public ByteArrayInputStream input = new ByteArrayInputStream(new byte[0]);

    /** Request body, filled by the caller before the thread starts (the constructor's stream). */
    public OutputStream output;

    public Records(int type, ByteArrayOutputStream body) {
        this.type = type;
        this.output = body;
    }

    /**
     * POSTs u8 type + Mid.encode(activationKey) + Mid.encode(playerName) + the body to Mid.serverUrl;
     * the reply's first byte goes to status, the rest to input. Never throws.
     */
    public void run() {
        HttpConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            // Only the low 8 bits of type are sent.
            request.write(type);
            request.write(Mid.encode(Mid.activationKey));
            request.write(Mid.encode(Mid.playerName));
            // output must be a ByteArrayOutputStream. Any other stream makes the cast throw, which
            // ends in the catch with status -1.
            request.write(((ByteArrayOutputStream) output).toByteArray());
            byte[] body = request.toByteArray();

            // The third argument asks for timeout exceptions.
            connection = (HttpConnection) Connector.open(Mid.serverUrl, Connector.READ_WRITE, true);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            out = connection.openOutputStream();
            out.write(body);
            out.close();

            // A non-200 reply leaves status -1 and input empty.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return;
            }
            in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            int n;
            // The loop ends on -1 at end of stream, and also on a 0-byte read.
            while ((n = in.read(chunk)) > 0) {
                reply.write(chunk, 0, n);
            }
            byte[] bytes = reply.toByteArray();
            // An empty body leaves status at -1.
            if (bytes.length > 0) {
                input = new ByteArrayInputStream(bytes, 1, bytes.length - 1);
                // Masked to 0..255, so a real status is never -1.
                status = bytes[0] & 0xFF;
            }
        } catch (Throwable e) {
            status = -1;
            input = new ByteArrayInputStream(new byte[0]);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
                // On success out was already closed above. This covers failures before that point.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing more to release
            }
        }
    }

    /** Closes input and output; may be called more than once. */
    public void close() {
        try {
            input.close();
            output.close();
        } catch (IOException e) {
            // in-memory streams: nothing to release
        }
    }

    /** Accumulates one usage sample: in-app milliseconds since the previous mark, and three counters. */
    public static synchronized void add(long millis, int a, int b, int c) {
        count++;
        // The sums are ints and are never cleared, so very long use wraps them.
        totalMillis += millis;
        sumA += a;
        sumB += b;
        sumC += c;
    }

    /**
     * Called right before writeTo: it must not clear what writeTo sends (nothing else ever
     * clears the totals, so clearing here would always send an empty block). Deliberately a no-op.
     */
    public static void reset() {
    }

    /** Writes s32 count, s64 totalMillis, s32 sumA, s32 sumB, s32 sumC (24 bytes). */
    public static synchronized void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(count);
        out.writeLong(totalMillis);
        out.writeInt(sumA);
        out.writeInt(sumB);
        out.writeInt(sumC);
    }
}
