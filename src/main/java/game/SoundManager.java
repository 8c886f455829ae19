// Singleton MIDI player: one MMAPI Player per loaded sound, ids given in load order.
package game;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {

    private static SoundManager instance;

    private final Vector names = new Vector();
    private final Vector players = new Vector();

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /** Loads the MIDI resource "/" + name; returns its id (0, 1, 2, ... in call order) even if no player could be made. */
    public byte loadSound(String name) {
        // names and players stay index-aligned. A failed load stores null, so later ids keep their
        // numbers.
        names.addElement(name);
        players.addElement(createPlayer(name));
        // Ids are bytes: from the 129th sound on they are negative, and play ignores them.
        return (byte) (players.size() - 1);
    }

    /** Stops the other sounds and plays sound id from the start. */
    public void play(byte id) {
        if (id < 0 || id >= players.size()) {
            return;
        }
        // Stops every started sound first, so at most one plays at a time.
        stopAll();
        Player player = (Player) players.elementAt(id);
        if (player == null) {
            return;
        }
        try {
            if (player.getState() == Player.CLOSED) {
                // the host closes a MIDI player when it reaches its end: make a new one
                player = createPlayer((String) names.elementAt(id));
                // The new player replaces the closed one. If making it fails, null is stored and
                // later plays of this id do nothing.
                players.setElementAt(player, id);
                if (player == null) {
                    return;
                }
            }
            // Rewinds, so a sound that is still open starts again from the beginning.
            player.setMediaTime(0);
            player.start();
        } catch (Throwable e) {
            // no sound
        }
    }

    public void stopAll() {
        for (int i = 0; i < players.size(); i++) {
            Player player = (Player) players.elementAt(i);
            if (player != null) {
                try {
                    if (player.getState() == Player.STARTED) {
                        player.stop();
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }

    /** A ready player for the resource, or null (missing file, no MIDI device). */
    private Player createPlayer(String name) {
        InputStream in = null;
        Player player = null;
        try {
            in = getClass().getResourceAsStream("/" + name);
            if (in == null) {
                return null;
            }
            player = Manager.createPlayer(in, "audio/midi");
            // A player that is null or closed right after creation cannot be used.
            if (player == null || player.getState() == Player.CLOSED) {
                // the host could not open a MIDI device
                in.close();
                return null;
            }
            player.realize();
            return player;
        } catch (Throwable e) {
            try {
                if (player != null) {
                    // The failed player is closed, so its device is released.
                    player.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Throwable ignored) {
                // nothing more to release
            }
            return null;
        }
    }
}
