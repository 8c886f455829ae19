// Key-event queue between the canvas key callbacks and the game loop, plus multi-tap text entry into buffer.
package game;

public final class Alphabet {

    /** Letters per number key '2'..'9', as on a phone keypad. */
    private static final int[] GROUP_SIZES = {3, 3, 3, 3, 3, 4, 3, 4};

    /**
     * When the queue is full, enqueue drops the oldest event to make room for the new one.
     */
    private static final int CAPACITY = 64;

    /**
     * A second press of the same key within this time changes the last typed letter instead of
     * adding a new one.
     */
    private static final long TAP_MILLIS = 1000;

    /** True while events are queued. */
    public volatile boolean hasKey;

    /** Type of the event nextKey returned: 0 pressed, 1 released (-100 is the consumers' "consumed" mark). */
    public int eventType;

    /** Text typed in input mode. */
    public StringBuffer buffer = new StringBuffer();

    private final char[] letters;
    private final int letterCount;
    private final int[] groupStart = new int[GROUP_SIZES.length];

    private final char[] queueKeys = new char[CAPACITY];
    private final int[] queueTypes = new int[CAPACITY];
    private int head;
    private int size;

    private boolean inputMode;
    private int maxLength;
    private char tapKey;
    private int tapIndex;
    private long tapTime;
    private int tapLength;

    public Alphabet(String lettersSeparatedByCaret) {
        // n counts the pieces between carets. Empty pieces are skipped below, so letterCount can
        // be less than letters.length.
        int n = 1;
        for (int i = 0; i < lettersSeparatedByCaret.length(); i++) {
            if (lettersSeparatedByCaret.charAt(i) == '^') {
                n++;
            }
        }
        letters = new char[n];
        int count = 0;
        int start = 0;
        // The "<=" reads the piece after the last caret. Only the first char of each piece is
        // kept: "ab^c" gives 'a', 'c'.
        while (start <= lettersSeparatedByCaret.length()) {
            int end = lettersSeparatedByCaret.indexOf('^', start);
            if (end < 0) {
                end = lettersSeparatedByCaret.length();
            }
            if (end > start) {
                letters[count++] = lettersSeparatedByCaret.charAt(start);
            }
            start = end + 1;
        }
        int offset = 0;
        for (int g = 0; g < GROUP_SIZES.length; g++) {
            groupStart[g] = offset;
            offset += GROUP_SIZES[g];
        }
        letterCount = count;
    }

    /** Pops the oldest event: returns its key and sets eventType (-100 and '\0' when the queue is empty). */
    public synchronized char nextKey() {
        if (size == 0) {
            eventType = -100;
            hasKey = false;
            return '\0';
        }
        char key = queueKeys[head];
        eventType = queueTypes[head];
        head = (head + 1) % CAPACITY;
        size--;
        hasKey = size > 0;
        return key;
    }

    /** Clears the queue (the buffer is kept: TextDialog reads it after its loop resets the queue). */
    public synchronized void reset() {
        head = 0;
        size = 0;
        hasKey = false;
        tapKey = 0;
    }

    /** While on, the keys '2'..'9' type letters into buffer (at most maxLen) instead of being queued. */
    public synchronized void setInputMode(boolean on, int maxLen) {
        inputMode = on;
        maxLength = maxLen;
        tapKey = 0;
    }

    /** Canvas key callback (UI thread). */
    public synchronized void keyPressed(char key) {
        int group = letterGroup(key);
        if (group < 0) {
            tapKey = 0;
            enqueue(key, 0);
            return;
        }
        long now = System.currentTimeMillis();
        // The group is clipped to the letters that were supplied. letterGroup only returns groups
        // with groupStart < letterCount, so groupSize is at least 1.
        int groupSize = Math.min(GROUP_SIZES[group], letterCount - groupStart[group]);
        // Cycling only happens while the buffer still ends with the letter this key typed (its
        // length is unchanged since then).
        if (key == tapKey && now - tapTime < TAP_MILLIS && buffer.length() == tapLength && tapLength > 0) {
            tapIndex = (tapIndex + 1) % groupSize;
            buffer.setCharAt(tapLength - 1, letters[groupStart[group] + tapIndex]);
            tapTime = now;
        } else if (buffer.length() < maxLength) {
            tapIndex = 0;
            buffer.append(letters[groupStart[group]]);
            tapKey = key;
            tapTime = now;
            tapLength = buffer.length();
        } else {
            // The buffer is full: the tap is forgotten, so the next press of this key cannot cycle
            // an older letter.
            tapKey = 0;
        }
    }

    /** Canvas key callback (UI thread). */
    public synchronized void keyReleased(char key) {
        // In input mode, releases of letter keys are not queued either, matching keyPressed.
        if (letterGroup(key) < 0) {
            enqueue(key, 1);
        }
    }

    /** The letter group of key in input mode, or -1 when the key is queued as an event. */
    private int letterGroup(char key) {
        if (!inputMode || key < '2' || key > '9') {
            return -1;
        }
        int group = key - '2';
        return groupStart[group] < letterCount ? group : -1;
    }

    private void enqueue(char key, int type) {
        if (size == CAPACITY) {
            head = (head + 1) % CAPACITY;
            size--;
        }
        // Ring buffer: the tail is size slots after head, modulo CAPACITY.
        int tail = (head + size) % CAPACITY;
        queueKeys[tail] = key;
        queueTypes[tail] = type;
        size++;
        hasKey = true;
    }
}
