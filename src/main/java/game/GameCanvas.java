package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.brain.Mid;

public final class GameCanvas extends Canvas {
    public static byte menuState = 0;
    public static byte gameState = 0;
    public static byte menuSelection = 0;
    public static byte initialSubState = 0;
    public static byte level;
    public static byte difficulty;
    public static short selectedIndex2 = -1;
    public static short[] bestTimes;
    public static short[] livePoints;
    public static boolean defaultsUsed;
    public static byte menuIndex2 = 0;
    public static boolean animating = true;
    public static boolean autoPlay = true;
    public static boolean canSelect = true;
    public static int elapsed;
    public static int lastTick;
    public static int elapsed2;
    public static int pendingCount;
    public static int currentIndex;

    private static boolean advanceSweep() {
        if (sweepQuadrant == 4) {
            sweepQuadrant = 0;
            dataLoaded = false;
            return true;
        } else {
            if (hasSpecialMode) {
                resetSweep();
                hasSpecialMode = false;
            }

            dataLoaded = true;
            currentIndex -= 20;
            if (currentIndex < 90 && currentIndex >= 0) {
                sweepQuadrant = 0;
            } else if (currentIndex < 0 && currentIndex >= -90) {
                sweepQuadrant = 1;
            } else if (currentIndex < -90 && currentIndex >= -180) {
                sweepQuadrant = 2;
                canAdvance = false;
            } else {
                sweepQuadrant = 3;
            }

            // Ends of the sweeping line: radius 280 around the screen centre, table values scaled by 1024
            elapsed = (int)((cosDegrees(currentIndex) * 280L >> 10) + 160L);
            lastTick = (int)(120L - (lookupCos(currentIndex) * 280L >> 10));
            elapsed2 = (int)((cosDegrees(180 + currentIndex) * 280L >> 10) + 160L);
            pendingCount = (int)(120L - (lookupCos(180 + currentIndex) * 280L >> 10));
            return false;
        }
    }

    public static boolean hasSpecialMode = true;
    public static boolean canAdvance = true;
    public static boolean dataLoaded = false;
    public static byte sweepQuadrant = 0;

    private static void resetSweep() {
        currentIndex = 90;
        sweepQuadrant = 0;
    }

    private static void drawSweep(Graphics g) {
        if (dataLoaded) {
            g.setClip(0, 0, 320, 240);
            if (!canAdvance) {
                switch(level) {
                case 0:
                    drawPlayfield(g);
                    drawDial(g);
                    break;
                case 1:
                    drawRomanHelp(g);
                    drawDial(g);
                    break;
                case 2:
                    drawBonusScreen(g);
                    break;
                case 3:
                    drawInfoScreen(g);
                    drawDial(g);
                    break;
                case 4:
                    drawTrack(g);
                    drawDial(g);
                    break;
                case 5:
                    drawLevelSummary(g);
                    drawDial(g);
                    break;
                case 6:
                    drawGrid(g);
                    drawDial(g);
                    break;
                case 7:
                    drawTiles(g);
                    drawDial(g);
                }

                fillCenteredLines(g, 310, 234, 6, false, 0);
            }

            g.setColor(15391736);
            if (currentIndex < -270 && sweepQuadrant == 3) {
                sweepQuadrant = 4;
                canAdvance = true;
                hasSpecialMode = true;
            }

            switch(sweepQuadrant) {
            case 0:
                g.fillRect(160, 0, 160, lastTick);
                g.fillTriangle(160, 120, 160, 0, elapsed, lastTick);
                g.fillRect(0, pendingCount, 160, pendingCount - 240 >> 1);
                g.fillTriangle(160, 120, 160, 240, elapsed2, pendingCount);
                break;
            case 1:
                g.fillRect(160, 0, 160, 120);
                g.fillRect(0, 120, 160, 120);
                g.fillRect(elapsed, 120, 320 - elapsed, 120);
                g.fillTriangle(160, 120, 320, 120, elapsed, lastTick);
                g.fillRect(0, 0, elapsed2, 120);
                g.fillTriangle(160, 120, 0, 120, elapsed2, pendingCount);
                break;
            case 2:
                g.fillRect(0, 0, 160, 120);
                g.fillRect(160, 120, 160, 120);
                g.fillRect(elapsed2, 0, 320 - elapsed2, 120);
                g.fillTriangle(160, 120, 320, 120, elapsed2, pendingCount);
                g.fillRect(0, 120, elapsed, 120);
                g.fillTriangle(160, 120, 0, 120, elapsed, lastTick);
                break;
            case 3:
                g.fillRect(160, pendingCount, 160, 240 - pendingCount);
                g.fillTriangle(160, 120, 160, 240, elapsed2, pendingCount);
                g.fillRect(0, 0, 160, lastTick);
                g.fillTriangle(160, 120, 160, 0, elapsed, lastTick);
            }
        }
    }

    public static int wipeOffset = 0;
    public static boolean firstRun = true;
    public static boolean introDone = true;
    public static boolean paused = false;

    private static boolean tickWipe() {
        if (paused) {
            paused = false;
            return true;
        } else {
            if (firstRun) {
                wipeOffset = 0;
                firstRun = false;
                introDone = true;
            }

            wipeOffset = introDone ? wipeOffset + 20 : wipeOffset - 20;
            return paused;
        }
    }

    private static void drawStripes(Graphics g) {
        boolean fromLeft = true;
        int stripeY = 0;
        g.setClip(0, 0, 320, 240);

        g.setColor(12279464);

        // Stripes alternately grow from the left and from the right edge
        for(int i = 0; i < 22; ++i) {
            g.fillRect(fromLeft ? 0 : 320 - wipeOffset, stripeY, wipeOffset, 12);
            fromLeft = !fromLeft;
            stripeY += 12;
        }

        if (wipeOffset > 320) {
            introDone = false;
        } else if (wipeOffset < 0) {
            wipeOffset = 0;
            paused = true;
            firstRun = true;
            introDone = true;
            return;
        }

    }

    public static int closeInset = 0;
    public static int closeVertical = 0;
    public static int closeFrames = 0;

    private static void drawClosingBars(Graphics g) {
        closeInset += 5;
        closeVertical += 4;
        ++closeFrames;
        g.setColor(0);
        g.fillRect(0, 0, closeInset, 240);
        g.fillRect(320 - closeInset, 0, closeInset, 240);
        g.fillRect(closeInset, 0, 320 - closeInset, closeVertical);
        g.fillRect(closeInset, 240 - closeVertical, 320 - closeInset, closeVertical);
    }

    private static boolean isClosed() {
        return closeFrames == 30;
    }

    // hue in degrees, saturation and value in percent
    public static final int hsvToRgb(int hue, int saturation, int value) {
        int[] rgb = new int[3];
        if (saturation == 0) {
            rgb[0] = value * 255 / 100;
            rgb[1] = value * 255 / 100;
            rgb[2] = value * 255 / 100;
        } else {
            if (hue == 360) {
                hue = 0;
            }

            int scaledHue = hue * 100 / 60;
            int sector = hue / 60 * 100;
            int fraction = scaledHue - sector;
            int p = value * (100 - saturation) / 100;
            int q = value * (100 - saturation * fraction / 100) / 100;
            int t = value * (100 - saturation * (100 - fraction) / 100) / 100;
            switch(sector / 100) {
            case 0:
                rgb[0] = value * 255 / 100;
                rgb[1] = t * 255 / 100;
                rgb[2] = p * 255 / 100;
                break;
            case 1:
                rgb[0] = q * 255 / 100;
                rgb[1] = value * 255 / 100;
                rgb[2] = p * 255 / 100;
                break;
            case 2:
                rgb[0] = p * 255 / 100;
                rgb[1] = value * 255 / 100;
                rgb[2] = t * 255 / 100;
                break;
            case 3:
                rgb[0] = p * 255 / 100;
                rgb[1] = q * 255 / 100;
                rgb[2] = value * 255 / 100;
                break;
            case 4:
                rgb[0] = t * 255 / 100;
                rgb[1] = p * 255 / 100;
                rgb[2] = value * 255 / 100;
                break;
            case 5:
                rgb[0] = value * 255 / 100;
                rgb[1] = p * 255 / 100;
                rgb[2] = q * 255 / 100;
            }
        }

        return rgb[0] << 16 | rgb[1] << 8 | rgb[2];
    }

    private static long cosDegrees(int angle) {
        return lookupCos(angle + 90);
    }

    public static void drawFlags(Graphics g, int buttons) {
        font.setStyle(0);
        if ((buttons & 1) == 1) {
            font.drawString(g, labels[42], 2, 231, 6);
        }

        if ((buttons & 2) == 2) {
            font.drawString(g, labels[43], 318, 231, 10);
            return;
        }

        if ((buttons & 4) == 4) {
            font.drawString(g, labels[44], 318, 231, 10);
            return;
        }

        if ((buttons & 8) == 8) {
            font.drawString(g, labels[45], 318, 231, 10);
        }
    }

    public static void drawHeader(Graphics g) {
        if (menuState == 1 && gameState == 1 || menuState == 5) {
            g.drawImage(images[21], 160, 0, 17);
        } else if (images[14] != null) {
            g.drawImage(images[14], 0, 0, 20);
        }

        if (menuState != 7 && menuState != 6) {
            g.drawImage(images[17], 160, 0, 17);
        }

    }

    public static Image bgImage;
    public static int elapsed3;
    public static int fadeMax;
    public static int fadeStep;
    public static int fadeTarget;
    public static boolean fadeInFinished = false;
    public static long elapsedMs;

    private static int scaleAngle(int value) {
        return (value - 3) * 180 / 6;
    }

    private static int scaleRange(int value) {
        return (value - 15) * 180 / 30;
    }

    private static short randomPrice(int kind) {
        int price;
        switch(kind) {
        case 0:
            price = randomRange(1, 10) * 100;
            break;
        case 1:
            price = randomRange(1, 10) * 100;
            int half = randomRange(0, 1) * 50;
            price += half;
            break;
        case 2:
            price = (short)(randomRange(1, 10) * 100 + randomRange(0, 1) * 50);
            int small = 0;
            switch(randomRange(0, 4)) {
            case 0:
                small = 50;
                break;
            case 1:
                small = 20;
                break;
            case 2:
                small = 10;
                break;
            case 3:
                small = 5;
            }

            price += small;
            break;
        default:
            price = 0;
        }

        return (short)price;
    }

    // "HH?MM" -> HHMM
    private static int parseHoursMinutes(String text) {
        return Integer.valueOf(text.substring(0, 2)) * 100 + Integer.valueOf(text.substring(3, 5));
    }

    private static int parseInt(String text) {
        return Integer.valueOf(text);
    }

    public static int count = 0;
    public static String[] labels;
    public static Alphabet letterSet = new Alphabet("A^B^C^D^E^F^G^H^I^J^K^L^M^N^O^P^Q^R^S^T^U^V^W^X^Y^Z");
    public static BitmapFont font;
    public static Image[] images;
    public static Sprite[] sprites;
    public static BitmapFont[] fonts;
    public static int hitCount = 0;
    public static int missCount = 0;
    public static boolean loading = false;
    public static int correctCount = 0;
    public static int wrongCount = 0;
    public static int bonus = wrongCount + 1;
    public static byte flagByte = 0;
    public static short[][] tileLayouts = {{17, 27, 16, 19, 20, 21, 22, 23}, {25, 24}, {27, 28}, Mid.defaultTiles, {29, 30},
            {33, 34}, {31, 32}, {76, 77}, {57, 58, 59}, {39, 104, 40}, {39, 40}, {12, 13, 14, 15}, {49, 50}, {51, 52},
            {53, 54}, {55, 56}, {78, 89, 79}, {49, 50, 51, 52, 53, 54, 55, 56}};
    public static short[] cells;
    public static int[] enemySlots;
    public static boolean[][][] collisionMap;
    public static String[] labels2;
    public static short[] bestScores;
    public static boolean[] flags;
    public static short[] itemCodes;
    public static byte[] dataBytes;
    public static byte[] completed;
    public static int firstMode = 0;
    public static int secondMode = 1;
    public static int thirdMode = 2;
    public static String dataFileName = "cm";
    public static final int[] delayTable = {20, 40, 80};
    public static final int[] penalties = {-15, -30, -50};
    public static int centerX;
    public static int centerY;
    public static int boardSize;
    public static int coinCount;
    public static int scoreValue;
    public static boolean blinkEnabled;
    public static boolean blinkOn = true;
    public static boolean blinkPending = false;
    public static boolean rightWinValue = true;
    public static final int[] prizeValues = {95000, 90000, 55000, 50000, 135000, 130000, 180000, 175000, 165000, 160000,
            235000, 230000, 65000, 60000, 50000, 45000, 120000, 115000, 70000, 65000, 205000, 200000, 260000, 255000,
            175000, 170000, 270000, 265000, 90000, 85000, 50000, 45000, 160000, 155000, 110000, 105000, 280000, 275000,
            320000, 315000, 190000, 185000, 290000, 285000, 120000, 115000, 60000, 55000};
    private static Random random = new Random(5L);

    private static int randomRange(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    public static long clockMillis = 0L;
    public static boolean running = false;
    public static boolean drewFrame = false;
    public static long lastSoundTime = 0L;
    public static long playTotal = 0L;
    public static long frameStartTime;
    public static int bestScore;
    public static int bestLevel;
    // Sine of 0..90 degrees, scaled by 1024
    public static final long[] curveTable = {0L, 17L, 35L, 53L, 71L, 89L, 107L, 124L, 142L, 160L, 177L, 195L, 212L,
            230L, 247L, 265L, 282L, 299L, 316L, 333L, 350L, 366L, 383L, 400L, 416L, 432L, 448L, 464L, 480L, 496L, 511L,
            527L, 542L, 557L, 572L, 587L, 601L, 616L, 630L, 644L, 658L, 671L, 685L, 698L, 711L, 724L, 736L, 748L, 760L,
            772L, 784L, 795L, 806L, 817L, 828L, 838L, 848L, 858L, 868L, 877L, 886L, 895L, 904L, 912L, 920L, 928L, 935L,
            942L, 949L, 955L, 962L, 968L, 973L, 979L, 984L, 989L, 993L, 997L, 1001L, 1005L, 1008L, 1011L, 1014L, 1016L,
            1018L, 1020L, 1021L, 1022L, 1023L, 1023L, 1024L};
    public static String[] messages;
    public static Entry[] entries;
    public static int entryCount;
    public static final int[] timeLimits = {200, 175, 156, 400, 350, 315, 800, 725, 655};
    public static int limitIndex;
    public static int limitValue;
    public static int hexPlace1 = 1;
    public static int hexPlace16 = 16;
    public static int hexPlace256 = 256;
    public static int hexPlace4096 = 4096;

    public TextDialog activeScreen = null;
    public short[] backgroundData;
    public byte[] byteBuffer = new byte[100];
    public int selectedIndex = -1;
    public int[] slots = new int[4];
    public boolean dirty = false;
    private int objectIndex = 0;
    private int objectSize;
    private int state;
    private int initialCapacity;
    private int rowCount;
    private int columnCount;
    private int[] rowValues;
    private int cursorRow;
    private int cursorColumn;
    private short[] savedData;
    private int pageCount;
    private int lastKey = -1;
    private long keyPressTime;
    private boolean keyHeld;
    private int repeatCount;
    private int pointerX;
    private int pointerY;
    private int pressedIndex = -1;
    public int attemptCount = 0;
    public boolean attemptFailed = false;
    public char[] cheatCode = new char[]{'9', '7', '1', '0', '3'};
    public static byte selectedSlot = -1;
    public static boolean slotsChanged = false;
    public static boolean slotsLoaded = false;
    public static byte[] slotIds = {-1, -1, -1, -1, -1, -1};
    public static int[] slotDurations = {31000, 2000, 1000, 4000, 3000, 3000};

    // value in hundredths -> "units,hundredths"
    private static String formatDecimal(int value) {
        int hundredths = value % 100;
        return value / 100 + "," + ((hundredths < 10 ? "0" : "") + hundredths);
    }

    // seconds -> "MM:SS"
    private static String formatTime(int seconds) {
        int minutes = seconds / 60;
        int rest = seconds % 60;
        return (minutes < 10 ? "0" : "") + minutes + ":" + ((rest < 10 ? "0" : "") + rest);
    }

    // Time since the previous call, capped at 160 ms
    public static long nextFrameDelta() {
        long now = System.currentTimeMillis();
        long delta = now - frameStartTime;
        frameStartTime = now;
        playTotal += delta;
        if (delta < 160L) {
            return delta;
        }
        return 160L;
    }

    // "MM?SS" -> total seconds
    private static int parseTimeSeconds(String text) {
        return Integer.valueOf(text.substring(0, 2)) * 60 + Integer.valueOf(text.substring(3, 5));
    }

    private static String repeat(String text, int times) {
        String result = "";
        for (int i = 0; i < times; i++) {
            result = result + text;
        }
        return result;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int pos = i * 2;
            bytes[i] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
        }
        return bytes;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    // Reads a UTF-8 resource and splits it into lines; '^' stands for a line break inside a line
    private static String[] loadLines(String name) {
        try {
            byte[] data = ResourceLoader.getInstance().readBytes(name);
            Vector lines = new Vector();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int read;
            while ((read = in.read()) != -1) {
                line.write(read);
                if (read == 10) {
                    lines.addElement(new String(line.toByteArray(), "UTF-8"));
                    line.reset();
                }
            }
            String[] result = new String[lines.size()];
            for (int i = 0; i < lines.size(); i++) {
                result[i] = (String) lines.elementAt(i);
                if (result[i].endsWith("\r\n")) {
                    result[i] = result[i].substring(0, result[i].length() - 2);
                }
                result[i] = replace(result[i], "^", "\n");
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
