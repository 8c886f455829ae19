// Stand-in for the game's online ranking and sign-up server (not part of the product), speaking the game's
// Records protocol over HTTP POST; keeps everything in memory. Run: java stubs/RankServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RankServer {
    /** A registered player, in registration order. */
    record Player(String key, String name, long[] best) {}

    static final Map<String, Player> players = new LinkedHashMap<>();
    static final Set<String> pending = new HashSet<>();
    static final SecureRandom random = new SecureRandom();

    /** A malformed request: answered with status 6 and this error byte. */
    static class Malformed extends IOException {
        final int code;
        Malformed(int code) { super("error " + code); this.code = code; }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", RankServer::handle);
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            reply = answer(exchange.getRequestBody().readAllBytes());
        } catch (Malformed e) {
            reply = new byte[] {6, (byte) e.code};
        } catch (IOException e) {
            reply = new byte[] {6, 1};
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    static synchronized byte[] answer(byte[] request) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        int type = in.readUnsignedByte();
        String key = readString(in);
        String name = readString(in);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        switch (type) {
            case 3 -> { // sign-up / check, empty body
                expectEnd(in);
                if (players.containsKey(key)) {
                    out.writeByte(4);
                    writeString(out, key);
                } else {
                    String fresh = newKey();
                    pending.add(fresh);
                    out.writeByte(3);
                    writeString(out, fresh);
                }
            }
            case 2 -> { // confirm: body = the offered key, raw to the end
                String offered = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().toUpperCase();
                Player known = players.get(offered);
                if (known != null && known.name().equals(name)) {
                    out.writeByte(0); // a repeated confirmation
                } else if (!pending.contains(offered)) {
                    out.writeByte(5);
                } else if (!validName(name) || players.values().stream().anyMatch(p -> p.name().equalsIgnoreCase(name))) {
                    out.writeByte(2);
                } else {
                    pending.remove(offered);
                    players.put(offered, new Player(offered, name, new long[1]));
                    out.writeByte(0);
                }
            }
            case 0 -> ranking(in, players.get(key), out);
            default -> throw new Malformed(2);
        }
        return bytes.toByteArray();
    }

    static void ranking(DataInputStream in, Player caller, DataOutputStream out) throws IOException {
        int request = in.readUnsignedByte();
        in.readFully(new byte[24]); // usage statistics block
        if (in.readUnsignedByte() != 5) throw new Malformed(3);
        readString(in); // product code
        readString(in); // version
        int score = in.readInt();
        if (in.readUnsignedByte() != 0) throw new Malformed(3);
        expectEnd(in);
        if (request != 1 && request != 3) throw new Malformed(4);
        if (caller == null) {
            out.writeByte(1);
            return;
        }
        if (score > caller.best()[0]) caller.best()[0] = score;

        List<Player> order = new ArrayList<>(players.values()); // stable sort: ties keep registration order
        order.sort((a, b) -> Long.compare(b.best()[0], a.best()[0]));
        int me = order.indexOf(caller);
        int from = request == 1 ? 0 : Math.max(0, Math.min(me - 5, order.size() - 10));
        int to = Math.min(order.size(), from + 10);

        out.writeByte(0);
        out.writeByte(to - from);
        out.writeInt(me + 1);
        for (int i = from; i < to; i++) {
            Player p = order.get(i);
            out.writeInt(i + 1);
            writeString(out, p.name());
            String code = (p.name().toUpperCase() + "   ").substring(0, 3);
            out.write(code.getBytes(StandardCharsets.ISO_8859_1));
            out.writeLong(p.best()[0]);
            out.writeInt(0);
        }
    }

    static boolean validName(String name) {
        return name.length() >= 3 && name.length() <= 14 && name.chars().allMatch(Character::isLetter);
    }

    static String newKey() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        while (true) {
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 6; i++) key.append(chars.charAt(random.nextInt(chars.length())));
            String k = key.toString();
            if (!pending.contains(k) && !players.containsKey(k)) return k;
        }
    }

    static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readUnsignedByte()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static void writeString(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeByte(bytes.length);
        out.write(bytes);
    }

    static void expectEnd(DataInputStream in) throws IOException {
        if (in.read() != -1) throw new Malformed(5);
    }
}
