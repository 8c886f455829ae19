package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.brain.Mid;

public final class GameCanvas extends Canvas {
    public static byte menuState = 0;
    public static byte gameState = 0;
    public static byte chartState = 0;
    public static byte resumeState = 0;
    public static byte level;
    public static byte difficulty;
    public static short playMode = -1;
    public static short[] testScores;
    public static short[] brainScores;
    public static boolean firstTest;
    public static byte currentPage = 0;
    public static boolean reloadGameAssets = true;
    public static boolean reloadMenuAssets = true;
    public static boolean reloadResultAssets = true;
    public static int sweepX1;
    public static int sweepY1;
    public static int sweepX2;
    public static int sweepY2;
    public static int sweepAngle;

    private static boolean advanceSweep() {
        if (sweepQuadrant == 4) {
            sweepQuadrant = 0;
            sweepRunning = false;
            return true;
        } else {
            if (sweepStarting) {
                resetSweep();
                sweepStarting = false;
            }

            sweepRunning = true;
            sweepAngle -= 20;
            if (sweepAngle < 90 && sweepAngle >= 0) {
                sweepQuadrant = 0;
            } else if (sweepAngle < 0 && sweepAngle >= -90) {
                sweepQuadrant = 1;
            } else if (sweepAngle < -90 && sweepAngle >= -180) {
                sweepQuadrant = 2;
                sweepFirstHalf = false;
            } else {
                sweepQuadrant = 3;
            }

            // Ends of the sweeping line: radius 280 around the screen centre, table values scaled by 1024
            sweepX1 = (int)((cosDegrees(sweepAngle) * 280L >> 10) + 160L);
            sweepY1 = (int)(120L - (sinDegrees(sweepAngle) * 280L >> 10));
            sweepX2 = (int)((cosDegrees(180 + sweepAngle) * 280L >> 10) + 160L);
            sweepY2 = (int)(120L - (sinDegrees(180 + sweepAngle) * 280L >> 10));
            return false;
        }
    }

    public static boolean sweepStarting = true;
    public static boolean sweepFirstHalf = true;
    public static boolean sweepRunning = false;
    public static byte sweepQuadrant = 0;

    private static void resetSweep() {
        sweepAngle = 90;
        sweepQuadrant = 0;
    }

    private static void drawSweep(Graphics g) {
        if (sweepRunning) {
            g.setClip(0, 0, 320, 240);
            if (!sweepFirstHalf) {
                switch(level) {
                case 0:
                    drawCardsLevel(g);
                    drawDial(g);
                    break;
                case 1:
                    drawRomanLevel(g);
                    drawDial(g);
                    break;
                case 2:
                    drawClocksLevel(g);
                    break;
                case 3:
                    drawItemsLevel(g);
                    drawDial(g);
                    break;
                case 4:
                    drawCupsLevel(g);
                    drawDial(g);
                    break;
                case 5:
                    drawHeadCountLevel(g);
                    drawDial(g);
                    break;
                case 6:
                    drawSquaresLevel(g);
                    drawDial(g);
                    break;
                case 7:
                    drawCubeLevel(g);
                    drawDial(g);
                }

                drawDownArrow(g, 310, 234, 6, false, 0);
            }

            g.setColor(15391736);
            if (sweepAngle < -270 && sweepQuadrant == 3) {
                sweepQuadrant = 4;
                sweepFirstHalf = true;
                sweepStarting = true;
            }

            switch(sweepQuadrant) {
            case 0:
                g.fillRect(160, 0, 160, sweepY1);
                g.fillTriangle(160, 120, 160, 0, sweepX1, sweepY1);
                g.fillRect(0, sweepY2, 160, 240 - sweepY2);
                g.fillTriangle(160, 120, 160, 240, sweepX2, sweepY2);
                break;
            case 1:
                g.fillRect(160, 0, 160, 120);
                g.fillRect(0, 120, 160, 120);
                g.fillRect(sweepX1, 120, 320 - sweepX1, 120);
                g.fillTriangle(160, 120, 320, 120, sweepX1, sweepY1);
                g.fillRect(0, 0, sweepX2, 120);
                g.fillTriangle(160, 120, 0, 120, sweepX2, sweepY2);
                break;
            case 2:
                g.fillRect(0, 0, 160, 120);
                g.fillRect(160, 120, 160, 120);
                g.fillRect(sweepX2, 0, 320 - sweepX2, 120);
                g.fillTriangle(160, 120, 320, 120, sweepX2, sweepY2);
                g.fillRect(0, 120, sweepX1, 120);
                g.fillTriangle(160, 120, 0, 120, sweepX1, sweepY1);
                break;
            case 3:
                g.fillRect(160, sweepY2, 160, 240 - sweepY2);
                g.fillTriangle(160, 120, 160, 240, sweepX2, sweepY2);
                g.fillRect(0, 0, 160, sweepY1);
                g.fillTriangle(160, 120, 160, 0, sweepX1, sweepY1);
            }
        }
    }

    public static int wipeOffset = 0;
    public static boolean wipeStarting = true;
    public static boolean wipeGrowing = true;
    public static boolean wipeDone = false;

    private static boolean tickWipe() {
        if (wipeDone) {
            wipeDone = false;
            return true;
        } else {
            if (wipeStarting) {
                wipeOffset = 0;
                wipeStarting = false;
                wipeGrowing = true;
            }

            wipeOffset = wipeGrowing ? wipeOffset + 20 : wipeOffset - 20;
            return wipeDone;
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
            wipeGrowing = false;
        } else if (wipeOffset < 0) {
            wipeOffset = 0;
            wipeDone = true;
            wipeStarting = true;
            wipeGrowing = true;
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
        return sinDegrees(angle + 90);
    }

    public static void drawSoftKeys(Graphics g, int buttons) {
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

    public static Image logoImage;
    public static int elapsed3;
    public static int fadeMax;
    public static int fadeStep;
    public static int fadeTarget;
    public static boolean splashCleared = false;
    public static long bootStepTime;

    private static int hourAngle(int hour) {
        return (hour - 3) * 180 / 6;
    }

    private static int minuteAngle(int minute) {
        return (minute - 15) * 180 / 30;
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

    // "12.50" -> 1250
    private static int parsePrice(String text) {
        return Integer.valueOf(text.substring(0, 2)) * 100 + Integer.valueOf(text.substring(3, 5));
    }

    private static int parseInt(String text) {
        return Integer.valueOf(text);
    }

    public static int bootStep = 0;
    public static String[] labels;
    public static Alphabet keyQueue = new Alphabet("A^B^C^D^E^F^G^H^I^J^K^L^M^N^O^P^Q^R^S^T^U^V^W^X^Y^Z");
    public static BitmapFont font;
    public static Image[] images;
    public static Sprite[] sprites;
    public static BitmapFont[] fonts;
    public static int loadedCount = 0;
    public static int loadTotal = 0;
    public static boolean loading = false;
    public static int correctCount = 0;
    public static int wrongCount = 0;
    public static int playTime;
    public static byte pageSoftKeys = 0;
    public static short[][] pageCommands = {{17, 27, 16, 19, 20, 21, 22, 23}, {25, 24}, {27, 28}, Mid.extraCommands, {29, 30},
            {33, 34}, {31, 32}, {76, 77}, {57, 58, 59}, {39, 104, 40}, {39, 40}, {12, 13, 14, 15}, {49, 50}, {51, 52},
            {53, 54}, {55, 56}, {78, 89, 79}, {49, 50, 51, 52, 53, 54, 55, 56}};
    public static short[] cells;
    public static int[] figureSlots;
    public static boolean[][][] cubeGrid;
    public static String[] gameTexts;
    public static short[] bestScores;
    public static boolean[] unlockedGames;
    public static short[] medalCounts;
    public static byte[] testDifficulty;
    public static byte[] levelTrend;
    public static int firstMode = 0;
    public static int secondMode = 1;
    public static int thirdMode = 2;
    public static String dataFileName = "cm";
    public static final int[] pointsPerAnswer = {20, 40, 80};
    // points lost per wrong answer
    public static final int[] penalties = {-15, -30, -50};
    public static int dialX;
    public static int dialY;
    public static int boardSize;
    public static int logoY;
    public static int logoX;
    public static boolean answeredRight;
    public static boolean canPick = true;
    public static final int[] playTimeLimits = {95000, 90000, 55000, 50000, 135000, 130000, 180000, 175000, 165000, 160000,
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
    public static int pendingTime;
    public static int bestLevel;
    // Sine of 0..90 degrees, scaled by 1024
    public static final long[] sineTable = {0L, 17L, 35L, 53L, 71L, 89L, 107L, 124L, 142L, 160L, 177L, 195L, 212L,
            230L, 247L, 265L, 282L, 299L, 316L, 333L, 350L, 366L, 383L, 400L, 416L, 432L, 448L, 464L, 480L, 496L, 511L,
            527L, 542L, 557L, 572L, 587L, 601L, 616L, 630L, 644L, 658L, 671L, 685L, 698L, 711L, 724L, 736L, 748L, 760L,
            772L, 784L, 795L, 806L, 817L, 828L, 838L, 848L, 858L, 868L, 877L, 886L, 895L, 904L, 912L, 920L, 928L, 935L,
            942L, 949L, 955L, 962L, 968L, 973L, 979L, 984L, 989L, 993L, 997L, 1001L, 1005L, 1008L, 1011L, 1014L, 1016L,
            1018L, 1020L, 1021L, 1022L, 1023L, 1023L, 1024L};
    public static String[] messages;
    public static Entry[] entries;
    public static int entryCount;
    // three rank thresholds per difficulty
    public static final int[] rankScores = {200, 175, 156, 400, 350, 315, 800, 725, 655};
    public static int limitIndex;
    public static int limitValue;
    // Edge flags of a board cell: top, left, bottom of the last row, right of the last column
    public static int edgeTop = 1;
    public static int edgeLeft = 16;
    public static int edgeBottom = 256;
    public static int edgeRight = 4096;

    public TextDialog activeScreen = null;
    public short[] pageRows;
    public byte[] pageHistory = new byte[100];
    public int historyTop = -1;
    public int[] listBounds = new int[4];
    public boolean splashDrawn = false;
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
    private int scrollMode = -1;
    private long keyPressTime;
    private int repeatCount;
    private int pointerX;
    private int pointerY;
    private int pressedIndex = -1;
    public int cheatProgress = 0;
    public boolean cheatMode = false;
    public char[] cheatCode = new char[]{'9', '7', '1', '0', '3'};
    public static byte selectedSlot = -1;
    public static boolean slotsChanged = false;
    public static boolean slotsLoaded = false;
    public static byte[] soundIds = {-1, -1, -1, -1, -1, -1};
    public static int[] soundDurations = {31000, 2000, 1000, 4000, 3000, 3000};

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
                if (read == '\n') {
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
                result[i] = replaceAll(result[i], "^", "\n");
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static int animStep;

    private static void drawItemsLevel(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        if (images[0].getHeight() < 240) {
            graphics.setClip(0, 0, 320, 240);
            // Tile the background vertically
            for (int y = 0; y < 240; y += images[0].getHeight()) {
                graphics.drawImage(images[0], 160, y, 17);
            }
        } else {
            graphics.drawImage(images[0], 160, 0, 17);
        }
        graphics.drawImage(images[2], 160, 110, 3);
        graphics.drawImage(images[1], 160, 220, 3);
        for (int index = 0; index < 12; index += 2) {
            int slot = index / 2;
            int column = slot % 3;
            int row = slot / 3;
            if (cells[index + 1] != 0) {
                font.drawString(graphics, "X " + cells[index + 1], 102 + column * 86, 65 + row * 60, 3);
                font.drawString(graphics, formatDecimal(cells[index + 0]), 102 + column * 86, 35 + row * 60, 3);
                sprites[3].setPalette(0);
            } else {
                sprites[3].setPalette(1);
            }
            sprites[3].drawFrame(graphics, index / 2, 59 + column * 86, 50 + row * 60, (byte) 0);
        }
        sprites[3].drawFrame(graphics, 6, 160, 165, (byte) 0);
        if (8 == gameState && !answeredRight) {
            int elapsed = cells[14] - cells[13];
            String text = padTwoDigits(elapsed / 100) + "." + padTwoDigits(elapsed % 100);
            fonts[0].measure(text.toCharArray());
            int textHeight = fonts[0].lineHeight;
            int top = 60 - textHeight;
            fonts[0].measure(text.toCharArray());
            fonts[0].drawString(graphics, text, 160, top + (textHeight >> 1) + 1, 3);
        }
        font.setStyle(1);
        font.drawString(graphics, labels[60], 160, 155, 3);
        font.drawString(graphics, formatDecimal(cells[14]), 160, 175, 3);
        font.setStyle(0);
        fonts[0].drawString(graphics, gameTexts[0], 163, 220, 3);
        sprites[1].drawFrame(graphics, 2, 33, 175, (byte) 0);
        fonts[0].setStyle(1);
        fonts[0].drawString(graphics, correctCount + "", 75, 175, 3);
        sprites[1].drawFrame(graphics, 3, 287, 175, (byte) 0);
        fonts[0].drawString(graphics, wrongCount + "", 245, 175, 3);
        dialX = 25;
        dialY = 37;
    }

    private static String padTwoDigits(int value) {
        if (value == 0) {
            return "00";
        }
        return value < 10 ? "0" + value : value + "";
    }

    private static void drawCardsLevel(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(images[20], 0, 0, 20);
        graphics.drawImage(images[7], 38, 135, 33);
        graphics.drawImage(images[8], 38, 105, 17);
        graphics.drawImage(images[6], 200, 0, 17);
        for (int card = 0; card < (difficulty + 1) * 3; card++) {
            int base = card * 4;
            int column = card % 3;
            int row = card / 3;
            int y = 11 + (row + 1) * cells[38] + row * sprites[4].getFrameHeight(0);
            int x = 90 + (column + 1) * cells[37] + column * sprites[4].getFrameWidth(0);
            switch (cells[base + 2]) {
                case 0:
                    sprites[4].drawFrame(graphics, 1, x, y, (byte) 0);
                    break;
                case 1:
                    sprites[4].drawFrame(graphics, 0, x, y, (byte) 0);
                    sprites[4].drawFrame(graphics, 3 + cells[base + 0], x, y, (byte) 0);
                    break;
                case 2:
                    sprites[4].drawFrame(graphics, 3, x, y, (byte) 0);
                    sprites[4].drawFrame(graphics, 3 + cells[base + 0], x, y, (byte) 0);
                    break;
                case 3:
                    sprites[4].drawFrame(graphics, 2, x, y, (byte) 0);
                    sprites[4].drawFrame(graphics, 3 + cells[base + 0], x, y, (byte) 0);
                    break;
                case 5:
                    if (-1 == sprites[4].drawAnimation(graphics, 2, cells[base + 3], x, y, (byte) 0, false)) {
                        cells[base + 2] = 2;
                        cells[base + 3] = -1;
                        if (cells[43] == (difficulty + 1) * 3) {
                            boolean allSettled = true;
                            for (int other = 0; other < (difficulty + 1) * 3; other++) {
                                int otherBase = other * 4;
                                if (cells[otherBase + 2] == 5 || cells[otherBase + 2] == 6) {
                                    allSettled = false;
                                    break;
                                }
                            }
                            if (allSettled) {
                                answeredRight = true;
                                correctCount++;
                                gameState = 8;
                                animStep = 0;
                            }
                        }
                    }
                    break;
                case 6:
                    if (-1 == sprites[4].drawAnimation(graphics, 2, cells[base + 3], x, y, (byte) 0, false)) {
                        cells[base + 2] = 3;
                        boolean noOtherWrong = true;
                        for (int other = 0; other < (difficulty + 1) * 3; other++) {
                            if (other != card && cells[other * 4 + 2] == 3) {
                                noOtherWrong = false;
                                break;
                            }
                        }
                        if (noOtherWrong) {
                            animStep = 0;
                            gameState = 8;
                            cells[base + 3] = -1;
                            answeredRight = false;
                            wrongCount++;
                        }
                    }
                    break;
                case 7:
                    if (-1 == sprites[4].drawAnimation(graphics, 1, cells[base + 3], x, y, (byte) 0, false)) {
                        cells[base + 2] = 0;
                        cells[base + 3] = -1;
                        gameState = 6;
                    }
                    break;
                default:
                    break;
            }
        }
        short cursorColumn = cells[39];
        short cursorRow = cells[40];
        int cursorY = 11 + (cursorRow + 1) * cells[38] + cursorRow * sprites[4].getFrameHeight(0);
        int cursorX = 90 + (cursorColumn + 1) * cells[37] + cursorColumn * sprites[4].getFrameWidth(0);
        graphics.setColor(7013165);
        drawSelectionCorners(graphics, cursorX, cursorY, sprites[4].getFrameWidth(0), sprites[4].getFrameHeight(0), 8, 1, 1);
        fonts[0].setStyle(1);
        sprites[1].drawFrame(graphics, 2, 16, 94, (byte) 0);
        fonts[0].drawString(graphics, correctCount + "", 56, 94, 3);
        sprites[1].drawFrame(graphics, 3, 62, 170, (byte) 0);
        fonts[0].drawString(graphics, wrongCount + "", 22, 170, 3);
        dialX = 40;
        dialY = 35;
    }

    private static void drawRomanLevel(Graphics graphics) {
        graphics.drawImage(images[20], 0, 0, 20);
        graphics.drawImage(images[7], 38, 135, 33);
        graphics.drawImage(images[8], 38, 105, 17);
        graphics.drawImage(images[6], 200, 0, 17);
        fonts[1].drawTable(graphics, new String[]{"I", "V", "X", "L", "C", "D", "M"}, 15,
                new String[]{"1", "5", "10", "50", "100", "500", "1000"}, 9 + fonts[1].lineHeight, 220, 200);
        fonts[1].drawString(graphics, gameTexts[0], 200, 120, 3);
        int savedSpacing = fonts[0].spacing;
        fonts[0].spacing = 0;
        if (gameState == 6 && clockMillis % 400L >= 200L) {
            // Blink the cursor position with a '#'
            String head = gameTexts[1].substring(0, cells[1]);
            String tail = gameTexts[1].substring(cells[1] + 1, difficulty + 1);
            fonts[0].drawString(graphics, head + "#" + tail, 203, 130 + fonts[1].lineHeight, 3);
        } else {
            fonts[0].drawString(graphics, gameTexts[1], 203, 130 + fonts[1].lineHeight, 3);
        }
        fonts[0].spacing = savedSpacing;
        fonts[0].setStyle(1);
        sprites[1].drawFrame(graphics, 2, 16, 94, (byte) 0);
        fonts[0].drawString(graphics, correctCount + "", 56, 94, 3);
        sprites[1].drawFrame(graphics, 3, 62, 170, (byte) 0);
        fonts[0].drawString(graphics, wrongCount + "", 22, 170, 3);
        if (8 == gameState && !answeredRight) {
            String text = cells[2] + "";
            fonts[0].measure(text.toCharArray());
            int offsetX = 0;
            int textHeight = fonts[0].lineHeight;
            int top = 60 - textHeight;
            fonts[0].measure(text.toCharArray());
            fonts[0].drawString(graphics, text, 200, top + (textHeight >> 1) + 1, 3);
        }
        dialX = 40;
        dialY = 35;
    }

    private static void drawCupsLevel(Graphics graphics) {
        graphics.drawImage(images[5], 0, 0, 20);
        graphics.drawImage(images[1], 70, 120, 33);
        graphics.drawImage(images[1], 70, 120, 17);
        graphics.drawImage(images[3], 205, 0, 17);
        if (gameState == 6 || gameState == 7) {
            int left = 88 + ((320 - images[3].getWidth()) >> 1);
            graphics.setColor(7013165);
            drawSelectionCorners(graphics, left + cells[60] * 72 - 2 - (sprites[2].getFrameWidth(0) >> 1) + 1,
                    36 - sprites[2].getFrameHeight(0) + cells[61] * 54 - 2,
                    sprites[2].getFrameWidth(0) + 4 - 2, sprites[2].getFrameHeight(0) + 4 - 2, 10, 2, 1);
        }
        int offsetX = 0;
        for (int base = 0; base < 60; base += 5) {
            offsetX = 0;
            int offsetY = 0;
            // Movement offsets along a sine arc, fixed point with 10 fraction bits
            switch (cells[base + 1]) {
                case 0:
                    offsetX = (int) (72L * sinDegrees(cells[base + 0] * 90 / 1000) >> 10);
                    offsetY = (int) (20L * sinDegrees(cells[base + 0] * 90 / 500) >> 10);
                    break;
                case 1:
                    offsetX = (int) -(72L * sinDegrees(cells[base + 0] * 90 / 1000) >> 10);
                    offsetY = (int) -(20L * sinDegrees(cells[base + 0] * 90 / 500) >> 10);
                    break;
                case 2:
                    offsetX = (int) (20L * sinDegrees(cells[base + 0] * 90 / 500) >> 10);
                    offsetY = (int) (54L * sinDegrees(cells[base + 0] * 90 / 1000) >> 10);
                    break;
                case 3:
                    offsetX = (int) -(20L * sinDegrees(cells[base + 0] * 90 / 500) >> 10);
                    offsetY = (int) -(54L * sinDegrees(cells[base + 0] * 90 / 1000) >> 10);
                    break;
                case 4:
                    drawMarker(graphics, base);
                    offsetY = (int) (20L * sinDegrees(cells[base + 0] * 90 / 500) >> 10);
                    break;
                case 7:
                    drawMarker(graphics, base);
                    offsetY = (int) (20L * sinDegrees(cells[base + 0] * 90 / 1000) >> 10);
                    break;
                default:
                    break;
            }
            if (cells[base + 1] != 6) {
                sprites[2].drawFrame(graphics, 0, cells[base + 2] - offsetX, cells[base + 3] - offsetY, (byte) 0);
            }
        }
        for (int base = 0; base < 60; base += 5) {
            int animation;
            if (cells[base + 1] == 7) {
                animation = 0;
            } else if (cells[base + 1] == 6) {
                animation = 2;
            } else {
                continue;
            }
            sprites[2].drawAnimation(graphics, animation, cells[64], cells[base + 2], cells[base + 3], false);
        }
        for (int base = 0; base < 60; base += 5) {
            if (cells[base + 1] == 6) {
                drawMarker(graphics, base);
                int offsetY = (int) (20L * sinDegrees(cells[base + 0] * 90 / 1000) >> 10);
                sprites[2].drawFrame(graphics, 0, cells[base + 2] - offsetX, cells[base + 3] - offsetY, (byte) 0);
            }
        }
        fonts[0].setStyle(0);
        sprites[1].drawFrame(graphics, 2, 23, 74, (byte) 0);
        fonts[0].drawString(graphics, correctCount + "", 63, 74, 3);
        sprites[1].drawFrame(graphics, 3, 72, 170, (byte) 0);
        fonts[0].drawString(graphics, wrongCount + "", 32, 170, 3);
        dialX = 42;
        dialY = 33;
    }

    private static void drawMarker(Graphics graphics, int base) {
        if (cells[base + 4] == 1) {
            sprites[2].drawFrame(graphics, 4, cells[base + 2], cells[base + 3], (byte) 0);
        }
    }

    private static void drawSquaresLevel(Graphics graphics) {
        graphics.drawImage(images[4], 0, 0, 20);
        drawFrame(graphics);
        graphics.setColor(10139019);
        drawPanel(graphics, 84, 5, 153, 152, 100, 33, 65, 5, 10, 0, 1);
        graphics.setColor(0);
        for (int cell = 0; cell < 16; cell++) {
            if ((cells[cell] & edgeTop) == edgeTop) {
                graphics.fillRect(84 + cell % 4 * 38, 5 + cell / 4 * 38, 39, 1);
            }
            if ((cells[cell] & edgeLeft) == edgeLeft) {
                graphics.fillRect(84 + cell % 4 * 38, 5 + cell / 4 * 38, 1, 39);
            }
            if ((cells[cell] & edgeBottom) == edgeBottom) {
                graphics.fillRect(84 + cell % 4 * 38, 5 + cell / 4 * 38 + 38, 39, 1);
            }
            if ((cells[cell] & edgeRight) == edgeRight) {
                graphics.fillRect(84 + cell % 4 * 38 + 38, 5 + cell / 4 * 38, 1, 39);
            }
        }
        if (8 == gameState && !answeredRight) {
            String text = countSquares() + "";
            fonts[0].measure(text.toCharArray());
            int textHeight = fonts[0].lineHeight;
            int top = 60 - textHeight;
            fonts[0].measure(text.toCharArray());
            fonts[0].drawString(graphics, text, 160, top + (textHeight >> 1) + 1, 3);
        }
        dialX = 280;
        dialY = 180;
    }

    private static void drawCubeLevel(Graphics graphics) {
        graphics.drawImage(images[4], 0, 0, 20);
        int left = 3;
        int bottom = 220;
        int width = 314;
        int height = 220;
        // Three nested frame borders in different colors
        for (int border = 0; border < 3; border++) {
            switch (border) {
                case 0:
                    graphics.setColor(2195264);
                    break;
                case 1:
                    graphics.setColor(3781985);
                    break;
                case 2:
                    graphics.setColor(8505976);
                    break;
                default:
                    break;
            }
            graphics.fillRect(left, 0, 3, height);
            graphics.fillRect(left, bottom - 3, width, 3);
            graphics.fillRect(320 - left - 3, 0, 3, height);
            left += 3;
            bottom -= 3;
            width = 320 - (left << 1);
            height -= 3;
        }
        graphics.drawImage(images[1], 160, 210, 3);
        if (gameState == 6 && clockMillis % 400L >= 200L) {
            String head = gameTexts[0].substring(0, cells[2]);
            String tail = gameTexts[0].substring(cells[2] + 1, 2);
            fonts[0].drawString(graphics, head + "#" + tail, 163, 210, 3);
        } else {
            fonts[0].drawString(graphics, gameTexts[0], 163, 210, 3);
        }
        graphics.drawImage(images[7], 40, 66, 33);
        graphics.drawImage(images[8], 280, 66, 33);
        fonts[0].setStyle(1);
        sprites[1].drawFrame(graphics, 2, 18, 30, (byte) 0);
        fonts[0].drawString(graphics, correctCount + "", 60, 30, 3);
        sprites[1].drawFrame(graphics, 3, 302, 30, (byte) 0);
        fonts[0].drawString(graphics, wrongCount + "", 260, 30, 3);
        sprites[10].drawFrame(graphics, 0, 160, 100, (byte) 0);
        int drawn = 0;
        for (int layer = 0; layer < 4; layer++) {
            for (int row = 0; row < 4; row++) {
                int x = 160 - 20 * row;
                int y = 100 - 22 * layer + 10 * row;
                for (int column = 0; column < 4; column++) {
                    if (cubeGrid[row][column][layer]) {
                        sprites[9].drawFrame(graphics, row % 2, x, y, (byte) 0);
                    }
                    x += 20;
                    y += 10;
                }
            }
        }
        if (8 == gameState && !answeredRight) {
            String text = cells[1] + "";
            fonts[0].measure(text.toCharArray());
            int textHeight = fonts[0].lineHeight;
            int top = 60 - textHeight;
            fonts[0].measure(text.toCharArray());
            fonts[0].drawString(graphics, text, 160, top + (textHeight >> 1) + 1, 3);
        }
        dialX = 280;
        dialY = 180;
    }

    private static void initCupsLevel() {
        cells = new short[66];
        int left = 88 + ((320 - images[3].getWidth()) >> 1);
        int slot = 0;
        for (int base = 0; base < 60; base += 5) {
            cells[base + 0] = 0;
            cells[base + 2] = (short) (left + slot % 3 * 72);
            cells[base + 3] = (short) (36 + slot / 3 * 54);
            slot++;
            cells[base + 1] = 5;
        }
        // Mark difficulty + 1 distinct cups
        int marked = 0;
        while (marked <= difficulty) {
            int base = randomRange(0, 11) * 5;
            if (cells[base + 1] != 4) {
                cells[base + 1] = 4;
                cells[base + 4] = 1;
                marked++;
            }
        }
        cells[65] = 0;
    }

    public static int boardWidth = 0;
    public static int baseIndex = 0;
    public static int rowHeight;
    public static int menuHeight;

    private void initRadarChart() {
        images[5] = ImageLoader.loadImage("fondomemoria.png");
        images[16] = ImageLoader.loadImage("cabezon.png");
        cells = new short[12];
        if (historyTop != -1) {
            testScores = new short[4];
            testScores[0] = brainScores[0];
            testScores[1] = brainScores[1];
            testScores[2] = brainScores[2];
            testScores[3] = brainScores[3];
            gameState = 3;
        } else if (firstTest) {
            brainScores[0] = testScores[0];
            brainScores[1] = testScores[1];
            brainScores[2] = testScores[2];
            brainScores[3] = testScores[3];
            gameState = 3;
            firstTest = false;
        } else {
            brainScores[0] = (short) (brainScores[0] + testScores[0] >> 1);
            brainScores[1] = (short) (brainScores[1] + testScores[1] >> 1);
            brainScores[2] = (short) (brainScores[2] + testScores[2] >> 1);
            brainScores[3] = (short) (brainScores[3] + testScores[3] >> 1);
            gameState = 2;
        }
        cells[8] = brainScores[0];
        cells[9] = brainScores[1];
        cells[10] = brainScores[2];
        cells[11] = brainScores[3];
        int scaleLeft = 10 * pointsPerAnswer[2];
        int scaleTop = 10 * pointsPerAnswer[2];
        int scaleRight = 10 * pointsPerAnswer[2];
        int scaleBottom = 10 * pointsPerAnswer[2];
        // Chart corner positions: old values in 0..3, new values in 4..7
        cells[0] = (short) (160 - 37 * testScores[0] / scaleLeft);
        cells[1] = (short) (120 - 45 * testScores[1] / scaleTop);
        cells[2] = (short) (160 + 37 * testScores[2] / scaleRight);
        cells[3] = (short) (120 + 45 * testScores[3] / scaleBottom);
        cells[4] = (short) (160 - 37 * cells[8] / scaleLeft);
        cells[5] = (short) (120 - 45 * cells[9] / scaleTop);
        cells[6] = (short) (160 + 37 * cells[10] / scaleRight);
        cells[7] = (short) (120 + 45 * cells[11] / scaleBottom);
    }

    private void openRecordsList() {
        rowHeight = font.lineHeight * 3 + 12;
        menuHeight = rowHeight * 4;
        layoutList(gameState == 1 ? 1 : 2, new int[]{35, 60, 250, 155}, 4, rowHeight, 0, false, 1, null);
    }

    private static int interpolate(int from, int to, int step, int steps) {
        return (to - from) * step / steps;
    }

    private void drawRadarChart(Graphics g) {
        g.setColor(15709920);
        g.drawImage(images[5], 0, 0, 20);
        g.drawImage(images[16], 160, 125, Graphics.HCENTER | Graphics.VCENTER);
        int progress = 1000;
        if (gameState > 3) {
            progress = 1000;
        } else {
            progress = animStep;
        }

        int leftValue = testScores[0];
        int topValue = testScores[1];
        int rightValue = testScores[2];
        int bottomValue = testScores[3];
        int leftX = cells[0];
        int topY = cells[1];
        int rightX = cells[2];
        int bottomY = cells[3];
        if (gameState >= 3) {
            leftValue += interpolate(testScores[0], brainScores[0], progress, 1000);
            topValue += interpolate(testScores[1], brainScores[1], progress, 1000);
            rightValue += interpolate(testScores[2], brainScores[2], progress, 1000);
            bottomValue += interpolate(testScores[3], brainScores[3], progress, 1000);
            leftX += interpolate(cells[0], cells[4], progress, 1000);
            topY += interpolate(cells[1], cells[5], progress, 1000);
            rightX += interpolate(cells[2], cells[6], progress, 1000);
            bottomY += interpolate(cells[3], cells[7], progress, 1000);
        }

        String leftText = leftValue + "";
        String topText = topValue + "";
        String rightText = rightValue + "";
        String bottomText = bottomValue + "";

        drawTriangle(g, leftX, 120, 160, topY, 160, 120);
        drawTriangle(g, rightX, 120, 160, topY, 160, 120);
        drawTriangle(g, rightX, 120, 160, bottomY, 160, 120);
        drawTriangle(g, leftX, 120, 160, bottomY, 160, 120);
        g.drawLine(leftX, 120, 160, topY);
        g.drawLine(160, topY, rightX, 120);
        g.drawLine(rightX, 120, 160, bottomY);
        g.drawLine(160, bottomY, leftX, 120);
        g.setColor(7343959);
        g.fillRect(160 - 37, 120, leftX - (160 - 37), 1);
        g.fillRect(rightX, 120, (160 + 37) - rightX, 1);
        g.fillRect(160, 120 - 45, 1, topY - (120 - 45));
        g.fillRect(160, bottomY, 1, (120 + 45) - bottomY);
        font.drawChars(g, leftText.toCharArray(), 121, 120, Graphics.VCENTER | Graphics.RIGHT);
        font.drawChars(g, topText.toCharArray(), 160, 120 - 45, Graphics.BOTTOM | Graphics.HCENTER);
        font.drawChars(g, rightText.toCharArray(), 199, 120, Graphics.VCENTER | Graphics.LEFT);
        font.drawChars(g, bottomText.toCharArray(), 160, (120 + 45), Graphics.TOP | Graphics.HCENTER);
        font.drawCharsAt(g, labels[12].toCharArray(), 160 - 80, 120);
        font.drawChars(g, labels[13].toCharArray(), 160, 120 - 75, Graphics.HCENTER | Graphics.VCENTER);
        font.drawCharsAt(g, labels[14].toCharArray(), 160 + 80, 120);
        font.drawChars(g, labels[15].toCharArray(), 160, (120 + 75), Graphics.HCENTER | Graphics.VCENTER);
        if (gameState == 2) {
            font.drawChars(g, labels[98].toCharArray(), 160, 6, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            font.drawChars(g, labels[99].toCharArray(), 160, 6, Graphics.HCENTER | Graphics.VCENTER);
        }

        int softKeys = historyTop == -1 ? 1 : 4;
        drawSoftKeys(g, softKeys);
    }

    private static void drawTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    // Draws the eight corner strokes of a selection frame, pulsing with the clock
    private static void drawSelectionCorners(Graphics g, int x, int y, int width, int height, int length, int thickness, int gap) {
        if (clockMillis % 1000L >= 200L) {
            x--;
            y--;
            width = width + 2;
            height = height + 2;
        }

        g.fillRect(x - thickness - gap, y - thickness - gap, length, thickness);
        g.fillRect(x - thickness - gap, y - thickness - gap, thickness, length);
        g.fillRect(x - thickness - gap, y + height + gap, length, thickness);
        g.fillRect(x - thickness - gap, y + height - length + thickness + gap, thickness, length);
        g.fillRect(x + gap + width - length + thickness, y - thickness - gap, length, thickness);
        g.fillRect(x + width + gap, y - thickness - gap, thickness, length);
        g.fillRect(x + gap + width - length + thickness, y + height + gap, length, thickness);
        g.fillRect(x + width + gap, y + height + thickness + gap - length, thickness, length);
    }

    private static void newQuestion() {
        switch (level) {
            case 0:
                initCardsLevel();
                return;

            case 1: {
                short previous = 0;
                if (cells != null) {
                    previous = cells[2];
                }

                do {
                    initRomanLevel();
                } while ((previous == cells[2]) || (fonts[1].measure(gameTexts[0].toCharArray()) > 300));
                return;
            }

            case 2:
                initClocksLevel();
                return;

            case 3:
                initItemsLevel();
                return;

            case 4:
                initCupsLevel();
                return;

            case 5:
                initHeadCountLevel();
                return;

            case 6:
                initSquaresLevel();
                break;

            case 7:
                initCubeLevel();
                return;

            default:
                break;
        }
    }

    private static void prepareInput() {
        switch (level) {
            case 0:
                gameState = 5;
                break;

            case 1:
                gameState = 6;
                break;

            case 2:
                gameState = 5;
                break;

            case 3:
                gameState = 6;
                break;

            case 4:
                gameState = 5;
                break;

            case 5:
                gameState = 5;
                break;

            case 6:
                gameState = 6;
                break;

            case 7:
                gameState = 6;
                break;

            default:
                return;
        }
        animStep = 0;
    }

    private static boolean advanceHand() {
        boolean finished = false;
        // minutes forward from the first clock (where the hands started) to the second
        int target = (cells[4] + cells[5] * 60 - (cells[0] + cells[1] * 60 - cells[11]) + 1440) % 720;
        if (cells[11] >= target) {
            int overshoot = cells[11] - target;
            cells[11] = (short) (cells[11] - overshoot);
            cells[0] = (short) (cells[0] - overshoot);
            if (cells[0] < 0) {
                cells[0] = (short) (cells[0] + 60);
                cells[1] = (short) (cells[1] - 1);
                if (cells[1] < 0) {
                    cells[1] = (short) (cells[1] + 12);
                }
            }
            if (cells[11] == parseTimeSeconds(gameTexts[0])) {
                answeredRight = true;
                correctCount++;
            } else {
                answeredRight = false;
                wrongCount++;
            }

            finished = true;
            gameState = 8;
            animStep = 0;
        } else {
            cells[0] = (short) (cells[0] + cells[12]);
            if (cells[0] >= 60) {
                cells[0] = (short) (cells[0] - 60);
                cells[1] = (short) (cells[1] + 1);
                if (cells[1] >= 12) {
                    cells[1] = (short) (cells[1] - 12);
                }
            }

            cells[11] = (short) (cells[11] + cells[12]);
        }

        return finished;
    }

    private static void initHeadCountLevel() {
        figureSlots = new int[20];

        cells = new short[9];
        gameTexts = new String[3];

        for (int i = 0; i < 3; i++) {
            gameTexts[i] = "_";
        }

        cells[6] = (short) randomRange(0, 2);

        for (int slot = 0; slot < 20; slot = slot + 4) {
            figureSlots[slot + 3] = -1;
        }

        cells[4] = 4100;
        cells[8] = 0;
    }

    private static short computeSpeed(int lane) {
        return (short) ((lane + 1) * 1333 + (difficulty == 2 ? 1 : 0) * 666);
    }

    private static int findFreeLane() {
        int start = randomRange(0, 2);
        for (int i = 0; i < 3; i++) {
            if (cells[0 + (start + i) % 3] - countWalkers((start + i) % 3, 1) > 0) {
                return (start + i) % 3;
            }
        }
        return -1;
    }

    // Figures of a lane still walking in (state 0) or out (state 1)
    private static int countWalkers(int lane, int state) {
        int count = 0;
        for (int slot = 0; slot < 20; slot = slot + 4) {
            if ((figureSlots[slot + 0] == lane) && (figureSlots[slot + 3] == state)) {
                count++;
            }
        }
        return count;
    }

    // Each enemy slot holds lane, position (10 fractional bits), speed and state (-1 = free)
    private static void advanceFigures() {
        int activeCount = 0;
        cells[8] = (short) (cells[8] + 80);
        cells[3] = (short) (cells[3] - 80);
        if (cells[8] < 10000 + difficulty * 5000) {
            if (cells[3] <= 0) {
                cells[3] = (short) randomRange(499, 1000 - difficulty * 250);
                for (int slot = 0; slot < 20; slot = slot + 4) {
                    int lane = (cells[6] + randomRange(0, difficulty == 0 ? 1 : 2)) % 3;
                    if ((figureSlots[slot + 3] == -1) && (cells[0 + lane] + countWalkers(lane, 0) < 9)) {
                        figureSlots[slot + 0] = lane;
                        figureSlots[slot + 2] = computeSpeed(figureSlots[slot + 0]);
                        figureSlots[slot + 1] = -102400;
                        figureSlots[slot + 3] = 0;
                        break;
                    }
                }

            }
            cells[4] = (short) (cells[4] - 80);
            if (cells[4] <= 0) {
                cells[4] = (short) randomRange(500, 700);
                for (int slot = 0; slot < 20; slot = slot + 4) {
                    int lane = findFreeLane();
                    if ((figureSlots[slot + 3] == -1) && (lane != -1)) {
                        figureSlots[slot + 3] = 1;
                        figureSlots[slot + 0] = lane;
                        figureSlots[slot + 2] = computeSpeed(figureSlots[slot + 0]);
                        figureSlots[slot + 1] = 183296;
                        break;
                    }
                }

            }
        }
        for (int slot = 0; slot < 20; slot = slot + 4) {
            if (figureSlots[slot + 3] != -1) {
                activeCount++;
                figureSlots[slot + 1] = figureSlots[slot + 1] + figureSlots[slot + 2];
                int frame = figureSlots[slot + 3] == 0 ? 1 : 2;
                short frameIndex = sprites[11].frameSequence[frame];
                int limit = 209 + sprites[11].readValue(sprites[11].frameData, frameIndex + 1);
                if (figureSlots[slot + 3] == 0) {
                    if ((figureSlots[slot + 1] >> 10) > limit)
                        cells[0 + figureSlots[slot + 0]] = (short) (cells[0 + figureSlots[slot + 0]] + 1);
                    else
                        continue;
                } else if ((figureSlots[slot + 1] >> 10) > 320)
                    cells[0 + figureSlots[slot + 0]] = (short) (cells[0 + figureSlots[slot + 0]] - 1);
                else
                    continue;
                figureSlots[slot + 3] = -1;
            }
        }

        if ((cells[8] > 15000) && (activeCount == 0)) {
            gameState = 6;
        }
    }

    private static void drawFrame(Graphics g) {
        int x = 3;
        int bottom = 220;
        int width = 314;
        int height = 220;

        for (int ring = 0; ring < 3; ring++) {
            switch (ring) {
                case 0:
                    g.setColor(2195264);
                    break;

                case 1:
                    g.setColor(3781985);
                    break;

                case 2:
                    g.setColor(8505976);
                    break;
            }

            g.fillRect(x, 0, 3, height);
            g.fillRect(x, bottom - 3, width, 3);
            g.fillRect(320 - x - 3, 0, 3, height);
            x += 3;
            bottom -= 3;
            width = 320 - 2 * x;
            height -= 3;
        }

        g.drawImage(images[1], 160, 195, 3);
        int cursorIndex = 17;
        if (level == 7) {
            cursorIndex = 2;
        }

        if ((gameState == 6) && (clockMillis % 400L >= 200L)) {
            String head = gameTexts[0].substring(0, cells[cursorIndex]);
            String tail = gameTexts[0].substring(cells[cursorIndex] + 1, 2);
            fonts[0].drawString(g, head + "#" + tail, 160 + 3, 195, 3);
        } else {
            fonts[0].drawString(g, gameTexts[0], 160 + 3, 195, 3);
        }

        g.drawImage(images[7], 40, 120 - 30, 33);
        g.drawImage(images[8], 320 - 40, 120 - 30, 33);

        fonts[0].setStyle(1);
        sprites[1].drawFrame(g, 2, 17, 54, (byte) 0);
        fonts[0].drawString(g, correctCount + "", 58, 54, 3);

        sprites[1].drawFrame(g, 3, 303, 54, (byte) 0);
        fonts[0].drawString(g, wrongCount + "", 262, 54, 3);
    }

    private static void markTopEdge(int column, int row) {
        int index = column + row * 4;
        cells[index] = (short) (cells[index] | edgeTop);
    }

    private static void markBottomEdge(int column, int row) {
        int index = column + row * 4;

        if (row == 3) {
            cells[index] = (short) (cells[index] | edgeBottom);
        } else {
            cells[index + 4] = (short) (cells[index + 4] | edgeTop);
        }

    }

    private static void markRightEdge(int column, int row) {
        int index = column + row * 4;

        if (column == 3) {
            cells[index] = (short) (cells[index] | edgeRight);
        } else {
            cells[index + 1] = (short) (cells[index + 1] | edgeLeft);
        }
    }

    private static void markLeftEdge(int column, int row) {
        int index = column + row * 4;
        cells[index] = (short) (cells[index] | edgeLeft);
    }

    private static void markSquare(int column, int row, int size) {
        for (int i = 0; i < size; i++) {
            markTopEdge(column + i, row);
            markBottomEdge(column + i, row + size - 1);
            markLeftEdge(column, row + i);
            markRightEdge(column + size - 1, row + i);
        }
    }

    private static boolean isOpenTop(int index) {
        if (index / 4 == 4) {
            if ((cells[index - 4] & edgeBottom) != edgeBottom) {
                return true;
            }

            return false;
        }

        if ((cells[index] & edgeTop) != edgeTop) {
            return true;
        }

        return false;
    }

    private static boolean isOpenLeft(int index) {
        if (index % 4 == 0) {
            if ((cells[index - 1] & edgeRight) != edgeRight) {
                return true;
            }

            return false;
        }

        if ((cells[index] & edgeLeft) != edgeLeft) {
            return true;
        }

        return false;
    }

    private static boolean isSquare(int column, int row, int size) {
        int index = column + row * 4;
        if ((column + size > 4) || (row + size > 4)) {
            return false;
        }

        for (int i = 0; i < size; i++) {
            if (((cells[index + i] & edgeTop) != edgeTop) || isOpenTop(index + i + size * 4)) {
                return false;
            }

            if (((cells[index + i * 4] & edgeLeft) != edgeLeft) || isOpenLeft(index + size + i * 4)) {
                return false;
            }
        }

        return true;
    }

    private static int countSquares() {
        int placements = 0;

        for (int size = 1; size < 5; size++) {
            for (int row = 0; row < 4; row++) {
                for (int column = 0; column < 4; column++) {
                    if (isSquare(column, row, size)) {
                        placements++;
                    }
                }
            }
        }

        return placements;
    }

    private static void initSquaresLevel() {
        gameTexts = new String[1];
        gameTexts[0] = "__";
        cells = new short[18];
        markSquare(0, 0, 4);
        int squareCount = randomRange(1, (difficulty + 1) * 3);

        for (int i = 0; i < squareCount; i++) {
            int size = randomRange(1, 3);
            int column = randomRange(0, 4 - size);
            int row = randomRange(0, 4 - size);
            markSquare(column, row, size);
        }

    }

    private static void initItemsLevel() {
        gameTexts = new String[1];
        gameTexts[0] = "__.__";
        cells = new short[16];
        for (int i = 0; i < 12; i = i + 2) {
            short price = randomPrice(difficulty);
            cells[i + 0] = price;
        }

        cells[15] = 0;
        int total = 0;
        for (int i = 0; i < 3; i++) {
            int item;
            do {
                item = randomRange(0, 5);
            } while (cells[item * 2 + 1] != 0);

            short quantity = (short) randomRange(1, 3);
            total += quantity * cells[item * 2 + 0];
            cells[item * 2 + 1] = quantity;
        }

        cells[13] = (short) total;
        cells[14] = (short) (cells[13] + randomPrice(difficulty) * randomRange(1, 3));
    }

    public static String[] networkTexts;
    private int arrowMargin = 0;
    private int listKind;
    private int listX;
    private int listY;
    private int areaWidth;
    private int areaHeight;
    private int[] itemHeights;
    private int contentHeight;
    private int rowGap;
    private short[] icons;
    private boolean hasSelection;
    private int cursorIndex;
    private int firstVisible;
    private int contentTop = -1;

    private static void initClocksLevel() {
        gameTexts = new String[1];
        gameTexts[0] = "__:__";
        cells = new short[15];
        cells[2] = 61;
        cells[3] = 115;
        cells[6] = 259;
        cells[7] = 115;
        cells[8] = 160;
        cells[9] = 195;

        // pick two random times until they differ
        for (int same = 0; same == 0; same = cells[1] == cells[5] && cells[4] == cells[0] ? 0 : 1) {
            switch (difficulty) {
                case 0:
                    cells[1] = (short) randomRange(0, 11);
                    cells[0] = 0;
                    cells[5] = (short) randomRange(0, 11);
                    cells[4] = 0;

                    break;
                case 1:
                    cells[1] = (short) randomRange(0, 11);
                    cells[0] = (short) (randomRange(0, 3) * 15);
                    cells[5] = (short) randomRange(0, 11);
                    cells[4] = (short) (randomRange(0, 3) * 15);

                    break;
                case 2:
                    cells[1] = (short) randomRange(0, 11);
                    cells[0] = (short) (randomRange(0, 3) * 5);
                    cells[5] = (short) randomRange(0, 11);
                    cells[4] = (short) (randomRange(0, 3) * 5);

                    break;
                default:
                    continue;
            }
        }
    }

    private static void initCardsLevel() {
        cells = new short[44];
        int filled = 0;
        int[] values = new int[(difficulty + 1) * 3];

        // distinct random values
        while (filled < values.length) {
            boolean placed = false;

            while (!placed) {
                int value = randomRange(1, 9);
                if (-1 == indexOf(values, value)) {
                    values[filled] = value;
                    filled++;
                    placed = true;
                }
            }
        }

        int[] sorted = new int[(difficulty + 1) * 3];
        for (int index = 0; index < values.length; index++) {
            sorted[index] = values[index];
        }

        for (int index = 0; index < sorted.length; index++) {
            for (int other = index; other < sorted.length; other++) {
                if (sorted[index] > sorted[other]) {
                    int swap = sorted[index];
                    sorted[index] = sorted[other];
                    sorted[other] = swap;
                }
            }
        }

        // position of each value in sorted order
        int[] ranks = new int[(difficulty + 1) * 3];
        for (int index = 0; index < ranks.length; index++) {
            ranks[index] = -1;
        }

        for (int index = 0; index < ranks.length; index++) {
            if (-1 == ranks[index]) {
                ranks[index] = indexOf(sorted, values[index]);
            }
        }

        for (int index = 0; index < ranks.length; index++) {
            cells[index * 4 + 0] = (short) values[index];
            cells[index * 4 + 1] = (short) ranks[index];
            cells[index * 4 + 2] = 1;
        }

        cells[37] = (short) ((224 - sprites[4].getFrameWidth(0) * 3) / 4);
        cells[38] = (short) ((224 - sprites[4].getFrameHeight(0) * (difficulty + 1)) / (difficulty + 2));
        cells[41] = 3;
        cells[42] = (short) difficulty;
        canPick = true;
    }

    private static void initRomanLevel() {
        cells = new short[3];
        gameTexts = new String[2];
        int[][] values = { { 1, 5, 4, 9 }, { 10, 50, 40, 90 }, { 100, 500, 400, 900 } };
        String[][] numerals = { { "I", "V", "IV", "IX" }, { "X", "L", "XL", "XC" }, { "C", "D", "CD", "CM" } };
        int total = 0;
        String text = "";

        // build one roman digit per decimal place, lowest first
        for (int digit = 0; digit < difficulty + 1; digit++) {
            StringBuffer buffer;
            String part;
            switch (randomRange(0, 3)) {
                case 0: {
                    int repeats = randomRange(1, 3);
                    total += repeats * values[digit][0];
                    buffer = new StringBuffer();
                    part = repeat(numerals[digit][0], repeats);
                    break;
                }
                case 1: {
                    int repeats = randomRange(0, 3);
                    total += values[digit][1] + repeats * values[digit][0];
                    buffer = new StringBuffer().append(numerals[digit][1]);
                    part = repeat(numerals[digit][0], repeats);
                    break;
                }
                case 2:
                    total += values[digit][2];
                    buffer = new StringBuffer();
                    part = numerals[digit][2];
                    break;
                case 3:
                    total += values[digit][3];
                    buffer = new StringBuffer();
                    part = numerals[digit][3];
                    break;
                default:
                    continue;
            }

            text = buffer.append(part).append(text).toString();
        }

        cells[2] = (short) total;
        gameTexts[0] = text;
        gameTexts[1] = "";

        for (int digit = 0; digit < difficulty + 1; digit++) {
            gameTexts[1] = gameTexts[1] + "_";
        }
    }

    private static boolean isSupported(int x, int y, int layer) {
        // a cell above the ground needs a filled cell below it
        if (layer != 0 && !cubeGrid[x][y][layer - 1]) {
            return false;
        }

        return true;
    }

    private static int markCells(int layer, int size, int limit) {
        int marked = 0;

        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if (isSupported(x, y, layer)) {
                    cubeGrid[x][y][layer] = true;
                    if (++marked >= limit) {
                        return marked;
                    }
                }
            }
        }

        return marked;
    }

    private static void initCubeLevel() {
        cells = new short[3];
        cubeGrid = new boolean[4][4][4];
        int width = randomRange(1, 4);
        int depth = randomRange(1, 4);
        int layers = randomRange(1, difficulty == 0 ? 1 : difficulty == 1 ? 2 : 4);
        int total = 0;

        for (int layer = 0; layer < layers; layer++) {
            int limit = randomRange(1, width * depth);
            total += markCells(layer, difficulty + 2, randomRange(1, (difficulty + 2) * 2));

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < depth; y++) {
                    if (x * y < limit && randomRange(0, 1) == 1 && !cubeGrid[x][y][layer] && isSupported(x, y, layer)) {
                        cubeGrid[x][y][layer] = true;
                        total++;
                    }
                }
            }
        }

        gameTexts = new String[1];
        gameTexts[0] = "__";
        cells[1] = (short) total;
    }

    private static void shuffleCups() {
        boolean finished = false;
        cells[65] += 80;

        for (int tile = 0; tile < 60; tile += 5) {
            if (cells[tile + 1] != 5) {
                cells[tile + 0] += 50;
                if (cells[tile + 0] > 1000) {
                    finished = true;
                    cells[tile + 0] = 0;
                    cells[tile + 1] = 5;
                }
            }
        }

        if (cells[65] > 10000 && finished) {
            gameState = 6;
            return;
        }

        if (finished) {
            for (int round = 0; round <= 2; round++) {
                boolean searching = true;

                while (searching) {
                    searching = true;
                    int from = randomRange(0, 11);
                    int to = from;
                    short direction = (short) randomRange(0, 3);
                    int opposite = -1;

                    if (cells[from * 5 + 1] == 5) {
                        // look for a free neighbour, starting at a random direction
                        for (int turn = 0; turn < 4; turn++) {
                            boolean free = false;
                            switch ((direction + turn) % 4) {
                                case 0:
                                    free = from % 3 > 0 && cells[(from - 1) * 5 + 1] == 5;
                                    to = from - 1;
                                    opposite = 1;
                                    break;
                                case 1:
                                    free = from % 3 < 2 && cells[(from + 1) * 5 + 1] == 5;
                                    to = from + 1;
                                    opposite = 0;
                                    break;
                                case 2:
                                    free = from / 3 > 0 && cells[(from - 3) * 5 + 1] == 5;
                                    to = from - 3;
                                    opposite = 3;
                                    break;
                                case 3:
                                    free = from / 3 < 3 && cells[(from + 3) * 5 + 1] == 5;
                                    to = from + 3;
                                    opposite = 2;
                                    break;
                                default:
                                    break;
                            }

                            if (free) {
                                direction = (short) ((direction + turn) % 4);
                                searching = false;
                                break;
                            }
                        }
                    }

                    if (!searching) {
                        cells[from * 5 + 1] = direction;
                        cells[to * 5 + 1] = (short) opposite;
                        short swap = cells[from * 5 + 4];
                        cells[from * 5 + 4] = cells[to * 5 + 4];
                        cells[to * 5 + 4] = swap;
                    }
                }
            }
        }
    }

    private static void advanceCardTimers() {
        for (int index = 0; index < 36; index += 4) {
            if (cells[index + 3] >= 0) {
                cells[index + 3] += 80;
            }
        }
    }

    private static String replaceAll(String source, String target, String replacement) {
        if (source.length() == 0) {
            return source;
        }

        int length = target.length();
        if (length == 0) {
            return source;
        }

        StringBuffer buffer = new StringBuffer();

        int pos = source.indexOf(target);
        while (pos != -1) {
            if (pos != 0) {
                buffer.append(source.substring(0, pos)).append(replacement);
            } else {
                buffer.append(replacement);
            }

            source = source.substring(pos + length);

            pos = source.indexOf(target);
        }

        buffer.append(source);
        return buffer.toString();
    }

    // quarter-wave table lookup with the sign of the quadrant
    public static long sinDegrees(int angle) {
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }

        int sign = 1;
        if (angle > 90 && angle <= 180) {
            sign = 1;
            angle = 180 - angle;
        } else if (angle > 180 && angle <= 270) {
            sign = -1;
            angle -= 180;
        } else if (angle > 270 && angle <= 360) {
            angle = 360 - angle;
            sign = -1;
        }

        return sign * sineTable[angle];
    }

    public static String[] split(String text, char delimiter) {
        Vector list = new Vector();
        int start = 0;
        int index = text.indexOf(delimiter);

        while (index >= 0) {
            String substring = text.substring(start, index);
            if (substring.equals("")) {
                substring = null;
            }
            list.addElement(substring);

            start = index + 1;

            index = text.indexOf(delimiter, start);
        }

        String substring;
        substring = text.substring(start, text.length());
        if (substring.equals("")) {
            substring = null;
        }

        list.addElement(substring);

        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = (String) list.elementAt(i);
        }

        return result;
    }

    public GameCanvas() {
        setFullScreen(true);

        bootStep = 0;
        gameState = 0;
        menuState = 0;
        currentPage = 0;
    }

    private void layout(int kind, int[] bounds, int items, int itemHeight, int gap, boolean alignCenter, int scroll, int cursor, int top, short[] icons) {
        int[] itemHeights = new int[items];

        for (int row = 0; row < itemHeights.length; ++row) {
            itemHeights[row] = itemHeight;
        }

        layoutItems(kind, bounds, itemHeights, gap, alignCenter, scroll, cursor, top, icons);
    }

    private void layoutItems(int kind, int[] bounds, int[] itemHeights, int gap, boolean alignCenter, int scroll, int cursor, int top, short[] icons) {
        listKind = kind;
        this.itemHeights = itemHeights;
        rowGap = gap;

        arrowMargin = 0;

        if (bounds[3] < sumHeights(itemHeights.length - 1, true)) {
            arrowMargin = 8;
        }

        listX = bounds[0];

        listY = bounds[1] + arrowMargin;

        areaWidth = bounds[2];
        areaHeight = bounds[3] - (arrowMargin << 1);

        this.icons = icons;
        if (this.icons != null) {
            listY += 12;
            areaHeight -= 24;
        }

        scrollMode = scroll;

        hasSelection = true;
        if (scrollMode == 1) {
            hasSelection = false;
        }

        cursorIndex = cursor;

        firstVisible = 0;
        contentTop = top;

        contentHeight = sumHeights(itemHeights.length - 1, true);

        boolean allSame = true;
        int sample = itemHeights[0];
        for (int row = 1; row < itemHeights.length && allSame; ++row) {
            if (sample != itemHeights[row]) {
                allSame = false;
            }
        }

        if (contentHeight <= areaHeight) {
            contentTop = listY + (areaHeight - contentHeight >> 1);
        } else {
            if (alignCenter && allSame) {
                // shrink the area to a whole number of items and center it
                int visibleCount = areaHeight / (itemHeights[0] + gap);
                int visibleHeight = (visibleCount * (itemHeights[0] + gap));

                if (visibleHeight + itemHeights[0] <= areaHeight) visibleHeight += itemHeights[0];
                else visibleHeight -= gap;

                listY += areaHeight - visibleHeight >> 1;
                areaHeight = visibleHeight;
            }

            if (contentTop == -1) {
                contentTop = listY - sumHeights(firstVisible - 1, true);
            }
        }

        computeVisibleRange();
    }

    private static void nextBootStep(int steps) {
        bootStepTime = clockMillis;
        bootStep += steps;
    }

    private boolean ensureRegistered() {
        if (!Mid.activationKey.equals("")) {
            return true;
        }

        if (ask(networkTexts[2]) == 2) {
            return false;
        }

        Records records = null;
        attempts: {
            try {
                boolean done = false;
                do {
                    if (done) {
                        break attempts;
                    }

                    records = new Records(3, new ByteArrayOutputStream());
                    Thread thread = new Thread(records);
                    thread.start();
                    TextDialog.compact = true;
                    showWaiting(networkTexts[8], thread);
                    TextDialog.compact = false;
                    if (records.status == 0) {
                        closeConnection(records);
                        return askName();
                    }

                    done = handleResult(records);
                    closeConnection(records);
                } while (Mid.activationKey.equals(""));

                Mid.saveSettings();
                return true;
            } catch (Exception ex) {
                showMessage("-1: " + networkTexts[7]);
                closeConnection(records);
                return false;
            }
        }

        closeConnection(records);
        return false;
    }

    private void checkCheatKey(char key) {
        if (key == cheatCode[cheatProgress]) {
            ++cheatProgress;

            if (cheatProgress != cheatCode.length) {
                return;
            }

            cheatMode = !cheatMode;
        }

        cheatProgress = 0;
    }

    private boolean handleResult(Records record) throws Exception {
        int code;

        switch (record.status) {
            case 1:
                showMessage(networkTexts[9]);
                return true;
            case 2:
                showMessage(networkTexts[10]);
                if (!askName()) {
                    return true;
                }

                return false;
            case 3:
                Mid.pendingKey = (Mid.readString(record.input)).toUpperCase();
                code = ask(networkTexts[11] + " " + Mid.pendingKey);
                if (code == 2) {
                    if (!askName()) {
                        return true;
                    }

                    return false;
                }
                break;
            case 4:
                Mid.activationKey = (Mid.readString(record.input)).toUpperCase();
                Mid.saveSettings();
                showMessage(networkTexts[13] + " " + Mid.activationKey);
                return true;
            case 5:
                showMessage(networkTexts[12]);
                Mid.pendingKey = "";
                return true;
            case 6:
                code = ask((byte) record.input.read() + ": " + networkTexts[7] + ". " + networkTexts[14]);
                if (code == 2) {
                    return true;
                }
                break;
            default:
                code = ask(networkTexts[7] + ". " + networkTexts[14]);
                if (code == 2) {
                    return true;
                }
                break;
        }

        return false;
    }

    private static boolean isRoundOver() {
        boolean flag = false;

        if (correctCount + wrongCount == 10) {
            flag = true;
        }

        return flag;
    }

    private void checkTimeout() {
        playTime += 80;

        if (playTime > playTimeLimits[level * 2 + difficulty * 16] + playTimeLimits[level * 2 + difficulty * 16 + 1]) {
            gameState = 11;
            animStep = 0;

            setSound((byte) 3, false, true);
        }
    }

    private void initLayout() {
        pageRows = currentPage != 3 ? pageCommands[currentPage] : Mid.customLayout;

        switch (currentPage) {
            case 0:
                listBounds[0] = 80;
                listBounds[1] = 75;
                listBounds[2] = 170;
                listBounds[3] = 160;

                break;

            default:
                listBounds[0] = 80;
                listBounds[1] = 75;
                listBounds[2] = 170;
                listBounds[3] = 160;

                break;
        }
    }

    private boolean sendName() {
        Records records = null;

        try {
            boolean done = false;
            while (!done) {
                records = new Records(2, new ByteArrayOutputStream());
                Thread thread = new Thread(records);
                records.output.write(Mid.pendingKey.getBytes());
                thread.start();
                TextDialog.compact = true;
                showWaiting(networkTexts[6], thread);
                TextDialog.compact = false;
                if (records.status == 0) {
                    Mid.activationKey = Mid.pendingKey;
                    Mid.saveSettings();
                    closeConnection(records);
                    return true;
                }

                done = handleResult(records);
                closeConnection(records);
            }
        } catch (Exception ex) {
            showMessage("-2: " + networkTexts[7]);
            closeConnection(records);
            return false;
        }

        closeConnection(records);
        return false;
    }

    private static void drawDownArrow(Graphics g, int x, int y, int lineCount,
                                          boolean evenWidth, int color) {
        g.setColor(color);
        int alignmentOffset = 0;
        if (!evenWidth) alignmentOffset = lineCount - 1;

        for (int i = 0; i < lineCount; i++) {
            g.drawLine(x - (alignmentOffset - i), y + i, x + alignmentOffset - i, y + i);
        }
    }

    private void drawMenuPage(Graphics g) {
        drawHeader(g);
        g.setClip(0, 0, 320, 240);
        boolean moveCursor = drawList(g, true);
        if (currentPage == 3) {
            font.drawString(g, Mid.customTitles[Mid.customIndex], 165, 60, 3);
        } else if (currentPage == 17) {
            font.drawString(g, labels[33], 165, 61, 3);
        } else {
            font.drawString(g, labels[currentPage], 165, 61, 3);
        }
        drawSoftKeys(g, pageSoftKeys);
        if (sprites[12] != null) {
            sprites[12].drawFrame(g, (moveCursor ? 1 : 0), 80, 223 - sprites[12].getFrameHeight(0), (byte) 0);
        }
        if (images[19] != null) {
            g.drawImage(images[19], 285, 100, 17);
        }
    }

    private int navDirection = -1;
    private long lastNavTime;
    private int lastVisible;

    public static byte soundToPlay = -1;
    public static boolean soundLoops = false;
    public static boolean soundNow = false;

    public static int playerRank;

    private static void drawRecordsRow(Graphics graphics, int mode, int group, int y) {
        font.setStyle(0);
        font.drawString(graphics, labels[12 + group], 160, y + 2, 0x11);
        font.setStyle(1);
        graphics.setColor(0x71BD);
        graphics.drawRect(35, y + font.lineHeight + 4, 250, (font.lineHeight * 2) + 6);

        for (int line = 0; line < 2; line++) {
            font.drawString(graphics, labels[49 + (2 * group) + line], 45, (y + (font.lineHeight * (line + 1)) + (2 * (2 + line)) + 2), 0x14);
            if (mode == 2) {
                font.drawString(graphics, "" + bestScores[(group * 4) + (line * 2) + 0], 159, (y + (font.lineHeight * (line + 1)) + (2 * (2 + line)) + 2), 0x11);
                font.drawString(graphics, formatTime(bestScores[(group * 4) + (line * 2) + 1]), 255, (y + (font.lineHeight * (line + 1)) + (2 * (2 + line)) + 2), 0x11);
            } else {
                for (int column = 0; column < 3; column++) {
                    font.drawString(graphics, "" + medalCounts[(group * 6) + (line * 3) + column], (213 + (column * 26)), (y + (font.lineHeight * (line + 1)) + (2 * (2 + line)) + 2), 0x11);
                }
            }
        }
    }

    private static void drawRankingRow(Graphics graphics, int index, int y) {
        font.drawString(graphics, entries[index].name, 40, y + 2, 0x14);
        font.drawString(graphics, entries[index].code, 280, y + 2, 0x18);
        font.drawString(graphics, entries[index].rank + "", 40, (y + (4 + font.lineHeight)), 0x14);
        font.drawString(graphics, entries[index].score + "", 245, (y + (4 + font.lineHeight)), 0x18);
        // The highlighted entry blinks white
        if ((playerRank == entries[index].rank) && ((clockMillis % 1000L) > 250L)) {
            graphics.setColor(0xffffff);
        } else {
            graphics.setColor(0x71BD);
        }

        if ((index == 0) || ((index - 1 >= 0) && (playerRank != entries[index - 1].rank))) {
            graphics.fillRect(38, y, 244, 1);
        } else if (index == 0) {
            if ((playerRank == entries[index].rank) && ((clockMillis % 1000L) > 250L)) {
                graphics.setColor(0xffffff);
                graphics.fillRect(38, y, 244, 1);
            }
        }
        graphics.fillRect(38, (y + (6 + font.lineHeight * 2)), 244, 1);
    }

    private void repeatPendingNav() {
        if (navDirection == -1) {
            return;
        }
        if (((scrollMode == 0) && ((clockMillis - lastNavTime) > 400L)) || (scrollMode == 1)) {
            navigate(navDirection);
        }
    }

    // Mode 0 moves the cursor item by item, mode 1 scrolls the content by pixels
    private void navigate(int direction) {
        lastNavTime = clockMillis;
        navDirection = direction;
        if (scrollMode == 0) {
            int height;
            if (navDirection == 0) {
                if (cursorIndex < itemHeights.length - 1) {
                    cursorIndex++;
                }
                if (contentHeight <= areaHeight || cursorIndex < lastVisible) {
                    if (cursorIndex < lastVisible - 1 || contentTop + sumHeights(lastVisible, false) <= listY + areaHeight) {
                        return;

                    }
                } else {
                    lastVisible = cursorIndex + 1;
                    if (lastVisible > itemHeights.length - 1) {
                        lastVisible = itemHeights.length - 1;
                    }
                }
                contentTop = (listY + areaHeight) - sumHeights(lastVisible, false);
                height = sumHeights(cursorIndex - 1, true);
                if (contentTop + height < listY) {
                    contentTop = listY - height;
                }
                if (contentTop > listY) {
                    contentTop = listY;
                }
            } else if (navDirection == 1) {
                if (cursorIndex > 0) {
                    cursorIndex--;
                }
                if (contentHeight <= areaHeight || cursorIndex > firstVisible) {
                    if (cursorIndex != firstVisible + 1 || contentTop + sumHeights(firstVisible - 1, false) >= listY) {
                        return;
                    }
                } else {
                    firstVisible = cursorIndex - 1;
                    if (firstVisible < 0) {
                        firstVisible = 0;
                    }
                }
                contentTop = listY - sumHeights(firstVisible - 1, true);
                height = sumHeights(cursorIndex, false);
                if (contentTop + height > listY + areaHeight) {
                    contentTop = (listY + areaHeight) - height;
                }
                if (contentTop + contentHeight < listY + areaHeight) {
                    contentTop = listY;
                }
            }
        } else if (scrollMode == 1)

        {
            if (contentHeight > areaHeight) {
                if (navDirection == 0) {
                    contentTop -= 2;
                    if (contentTop + contentHeight < (listY + areaHeight)) {
                        contentTop = (listY + areaHeight) - contentHeight;
                    }
                } else if (navDirection == 1) {
                    contentTop += 2;
                    if (contentTop > listY) {
                        contentTop = listY;
                    }
                }
            }
        }
        computeVisibleRange();
    }

    private void layoutList(int kind, int[] bounds, int items, int itemHeight, int gap, boolean alignCenter, int scroll, short[] icons) {
        layout(kind, bounds, items, itemHeight, gap, alignCenter, scroll, 0, -1, icons);
    }

    // Height of rows 0..last, with or without the gap after the last row
    private int sumHeights(int last, boolean withGap) {
        int height = 0;
        for (int i = 0; i <= last; i++) {
            height += itemHeights[i] + rowGap;
        }
        return last < 0 || withGap ? height : height - rowGap;
    }

    // First and last row that are at least partly visible at the current scroll position
    private void computeVisibleRange() {
        int last = itemHeights.length - 1;
        firstVisible = 0;
        while (firstVisible < last && contentTop + sumHeights(firstVisible, false) <= listY) {
            firstVisible++;
        }
        lastVisible = firstVisible;
        while (lastVisible < last && contentTop + sumHeights(lastVisible, true) < listY + areaHeight) {
            lastVisible++;
        }
    }

    // Draws the list laid out by layoutItems: a menu page, the medal or score table (kind 1, 2) or the ranking (kind 3)
    private boolean drawList(Graphics g, boolean menuPage) {
        if (menuPage) {
            drawFramedPanel(g, 80, 45, 170, 190, 198, 33, 78, 6, 10, 29117, 3, 30);
        } else {
            drawDialog(g, 35, 60, 250, 155, 198, 33, 78, 6, 10, 29117, 3, 30);
        }
        g.setClip(listX, listY, areaWidth, areaHeight);
        for (int i = firstVisible; i <= lastVisible; i++) {
            int y = contentTop + sumHeights(i - 1, true);
            if (listKind == 3) {
                drawRankingRow(g, i, y);
            } else if (listKind != 0) {
                drawRecordsRow(g, listKind, i, y);
            } else {
                if (i == cursorIndex && hasSelection) {
                    g.setColor(0xFFFFFF);
                    drawSelectionCorners(g, listX + 8, y + 2, areaWidth - 16, itemHeights[i] - 4, 6, 1, 1);
                }
                font.drawString(g, labels[pageRows[i]], 165, y + (itemHeights[i] >> 1), 3);
            }
        }
        g.setClip(0, 0, 320, 240);
        if (arrowMargin != 0) {
            // scroll arrows in the margins above and below the rows
            int centre = listX + (areaWidth >> 1);
            g.setColor(0);
            drawTriangle(g, centre - 5, listY - 2, centre + 5, listY - 2, centre, listY - 7);
            drawTriangle(g, centre - 5, listY + areaHeight + 2, centre + 5, listY + areaHeight + 2, centre, listY + areaHeight + 7);
        }
        return hasSelection;
    }

    private static void drawAnswerMark(Graphics graphics) {
        if ((animStep > 500) && 8 == gameState) {
            if (answeredRight) {
                sprites[1].drawFrame(graphics, 0, 160, 120, (byte) 0);
            } else {
                sprites[1].drawFrame(graphics, 1, 160, 120, (byte) 0);
                canPick = true;
            }
        }
    }

    // The needle covers the first half turn over the first limit and the second half over the second one
    private static void drawDial(Graphics graphics) {
        int shakeX = 0;
        int shakeY = 0;
        int shake = ((playTime + 10000) > (playTimeLimits[2 * level + 16 * difficulty] + playTimeLimits[2 * level + 16 * difficulty + 1])) ? 1 : 0;
        if ((shake != 0) && (gameState != 12)) {
            shakeX = randomRange(-3, 3);
            shakeY = randomRange(-3, 3);
        }
        int angle;
        if (playTime < playTimeLimits[2 * level + 16 * difficulty]) {
            angle = (180 * playTime) / playTimeLimits[2 * level + 16 * difficulty];
        } else {
            int overflow = playTime - playTimeLimits[2 * level + 16 * difficulty];
            angle = (180 * overflow) / playTimeLimits[2 * level + 16 * difficulty + 1];
            angle += 180;
        }
        angle -= 90;
        int tipX = (int)(dialX + shakeX + ((cosDegrees(angle) * 7L) >> 10));
        int tipY = (int)(dialY + shakeY + ((sinDegrees(angle) * 7L) >> 10));
        if ((angle > 170) && (angle < 190)) {
            if (level == 3) {
                sprites[13].drawAnimation(graphics, 1, clockMillis, 25, 41, true);
            } else {
                sprites[13].drawAnimation(graphics, 1, clockMillis, dialX, dialY, true);
            }
        } else {
            sprites[13].drawAnimation(graphics, 0, clockMillis, dialX + shakeX, dialY + shakeY, true);
            graphics.setColor(2390942);
            drawThickLine(graphics, dialX + shakeX, dialY + shakeY, tipX, tipY);
        }
    }

    public final void paint(Graphics graphics) {
        drawScreen(graphics);
    }

    private void drawScreen(Graphics graphics)
    {
        if (!running)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
        }
        else if (loading)
        {
            drawProgressBar(graphics);
        }
        else if (activeScreen != null)
        {
            activeScreen.paint(graphics);
        }
        else
        {
            switch (menuState)
            {
                case 0:
                    drawSplash(graphics);
                    break;
                case 1:
                    drawMenuPage(graphics);
                    break;
                case 4:
                    if (gameState > 0) {
                        graphics.drawImage(images[15], 0, 0, 20);
                        graphics.setClip(0, 0, 320, 240);
                        font.drawString(graphics, labels[74], 320 - (((320 + font.measure(labels[74].toCharArray())) * animStep) / 5000), 15, 0x14);
                    }
                    break;
                case 7:
                    if (gameState > 0) {
                        drawHeader(graphics);
                        drawList(graphics, false);
                        drawSoftKeys(graphics, 1);
                    }
                    break;
                case 6:
                    if (gameState == 0) {
                        if (!wipeGrowing) {
                            drawHeader(graphics);
                            drawList(graphics, false);
                            drawSoftKeys(graphics, 4);
                        }
                        drawStripes(graphics);
                    } else if (gameState > 2) {
                        drawHeader(graphics);
                        drawList(graphics, false);
                        drawSoftKeys(graphics, 4);
                    }
                    break;
                case 5:
                    if (gameState == 1) {
                        if (!wipeGrowing) {
                            drawRadarChart(graphics);
                        }
                        drawStripes(graphics);
                    } else if (gameState > 0) {
                        drawRadarChart(graphics);
                    }
                    break;
                case 8:
                    drawClosingBars(graphics);
                    break;
                case 2:
                    if (gameState > 3) {
                        switch (level) {
                            case 0:
                                drawCardsLevel(graphics);
                                drawDial(graphics);
                                drawAnswerMark(graphics);
                                break;
                            case 1:
                                drawRomanLevel(graphics);
                                drawDial(graphics);
                                drawAnswerMark(graphics);
                                break;
                            case 2:
                                drawClocksLevel(graphics);
                                drawAnswerMark(graphics);
                                break;
                            case 3:
                                drawItemsLevel(graphics);
                                drawDial(graphics);
                                drawAnswerMark(graphics);
                                break;
                            case 4:
                                drawCupsLevel(graphics);
                                drawDial(graphics);
                                drawAnswerMark(graphics);
                                break;
                            case 5:
                                drawHeadCountLevel(graphics);
                                drawDial(graphics);
                                drawAnswerMark(graphics);
                                break;
                            case 6:
                                drawSquaresLevel(graphics);
                                drawDial(graphics);
                                drawAnswerMark(graphics);
                                break;
                            case 7:
                                drawCubeLevel(graphics);
                                drawDial(graphics);
                                drawAnswerMark(graphics);
                                break;
                        }
                        if (gameState == 12) {
                            int pos = (animStep > 300) ? 300 : animStep;
                            sprites[13].drawAnimation(graphics, 2, pos, 160, 120, true);
                        }
                        if (gameState == 4) {
                            int posY = 240 - (sprites[5].getFrameHeight(0) >> 1);
                            if (animStep < 1000) {
                                posY = 240 - ((animStep * (sprites[5].getFrameHeight(0) >> 1)) / 1000);
                            }
                            if (-1 == sprites[5].drawAnimation(graphics, 0, animStep - 1000, 160, posY, (byte) 0, false)) {
                                prepareInput();
                            }
                        }
                        drawDownArrow(graphics, 320 - 10, 240 - 6, 6, false, 0);
                    } else if (gameState == 1) {
                        drawSweep(graphics);
                    }
                    break;
            }
            if (cheatMode) {
                graphics.setColor(16711680);
                graphics.fillRect(0, 0, 5, 5);
            }
        }
    }

    private void drawSplash(Graphics graphics) {
        splashDrawn = false;
        switch (bootStep) {
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.drawImage(logoImage, logoX, logoY, 20);
                break;
            case 2:
                splashCleared = true;
            case 3:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                break;
        }
        splashDrawn = true;
    }

    private static void drawProgressBar(Graphics graphics) {
        if (boardWidth == baseIndex)
        {
            graphics.setColor(0xEADBF8);
            graphics.fillRect(0, 0, 320, 240);
            sprites[14].drawFrame(graphics, loadedCount, 160, 120, (byte) 0);
        }
        else
        {
            graphics.setColor(9643149);
            graphics.fillRect(4, 234, 312, 4);
            graphics.setColor(0);
            graphics.fillRect(5, 235, 310, 2);
            graphics.setColor(0xEADBF8);
            graphics.fillRect(5, 235, (loadedCount * 310) / loadTotal, 2);
        }
    }

    // Opens the server page with the encoded product data
    private static void launchPlatformRequest() throws Exception
    {
        int server = Integer.parseInt(Mid.productCode.substring(0, 3));

        byte[] number = hexToBytes(Mid.productCode.substring(3));

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        DataOutputStream write = new DataOutputStream(bos);

        write.writeShort(server);

        write.write(number);

        write.write(132);

        write.write(1);

        write.writeInt(1001);

        String code = Mid.toText(Mid.encode(bos.toByteArray()), false);

        Mid.instance.platformRequest(Mid.serverUrl + "?dat=" + code);

        running = false;
    }

    private void loadSounds()
    {
        loading = true;
        loadTotal = 7;
        loadedCount = 0;
        repaintIfNeeded();
        soundIds[0] = SoundManager.getInstance().loadSound("menu.mid");
        repaintIfNeeded();
        soundIds[1] = SoundManager.getInstance().loadSound("loose.mid");
        repaintIfNeeded();
        soundIds[2] = SoundManager.getInstance().loadSound("newrecord.mid");
        repaintIfNeeded();
        soundIds[3] = SoundManager.getInstance().loadSound("timeout.mid");
        repaintIfNeeded();
        soundIds[4] = SoundManager.getInstance().loadSound("unblock.mid");
        repaintIfNeeded();
        soundIds[5] = SoundManager.getInstance().loadSound("win.mid");
        repaintIfNeeded();
    }

    // Images and sprites that each game draws, by level
    private static final short[][] stageImages = {{20, 7, 8, 6}, {20, 7, 8, 6}, {0, 2, 1}, {0, 2, 1}, {5, 1, 3},
            {5, 1, 18}, {4, 1, 7, 8}, {4, 1, 7, 8}};
    private static final short[][] stageSprites = {{4}, {}, {0}, {3}, {2}, {11}, {}, {9, 10}};

    // Shows the loading screen for the given number of assets
    private void beginLoading(int items) {
        if (sprites[14] == null) {
            sprites[14] = new Sprite("s14");
        }
        loading = true;
        loadTotal = items;
        loadedCount = 0;
        repaintIfNeeded();
    }

    private void loadImages(short[] indices) {
        for (int i = 0; i < indices.length; i++) {
            images[indices[i]] = ImageLoader.loadImage(indices[i] == 5 ? "fondomemoria.png" : "i" + indices[i] + ".png");
            repaintIfNeeded();
        }
    }

    private void loadSprites(short[] indices) {
        for (int i = 0; i < indices.length; i++) {
            sprites[indices[i]] = new Sprite("s" + indices[i]);
            repaintIfNeeded();
        }
    }

    // Menus, dialogs and their panels
    private void loadMenuAssets() {
        beginLoading(8);
        if (font == null) {
            font = new BitmapFont(Font.SIZE_SMALL);
        }
        loadImages(new short[]{14, 17, 21, 19});
        loadSprites(new short[]{12, 6, 8});
        loading = false;
    }

    // The result screen
    private void loadResultAssets() {
        beginLoading(6);
        loadImages(new short[]{21, 2, 11, 12});
        loadSprites(new short[]{7, 6});
        loading = false;
    }

    // What every game draws: marks, dial, "ready" animation, digits
    private void loadGameAssets() {
        beginLoading(4);
        loadSprites(new short[]{1, 13, 5});
        fonts[0] = new BitmapFont(Font.SIZE_LARGE);
        loading = false;
    }

    // What the current game draws
    private void loadStageAssets() {
        beginLoading(stageImages[level].length + stageSprites[level].length + 1);
        loadImages(stageImages[level]);
        loadSprites(stageSprites[level]);
        fonts[1] = new BitmapFont(Font.SIZE_LARGE);
        loading = false;
    }

public static void playSound(byte soundKey)
{
    if (Mid.soundEnabled) {
        if ((soundNow
                || (soundLoops && System.currentTimeMillis() - lastSoundTime > soundDurations[soundKey])))
        {
            SoundManager.getInstance().stopAll();
            SoundManager.getInstance().play(soundKey);
            lastSoundTime = System.currentTimeMillis();
            soundNow = false;
        }
    }
}

    private static void setSound(byte key, boolean held, boolean repeat) {
        soundToPlay = key;
        soundLoops = held;
        soundNow = repeat;
    }

    private static void increaseDifficulty(int index) {
        if (testDifficulty[index] < 2) {
            testDifficulty[index] = (byte)(testDifficulty[index] + 1);
        }
    }

    private static void decreaseDifficulty(int index) {
        if (testDifficulty[index] > 0) {
            testDifficulty[index] = (byte)(testDifficulty[index] - 1);
        }
    }

    private static void unlock(int index) {
        unlockedGames[index] = true;
    }

    private static boolean isUnlocked(int index) {
        return unlockedGames[index];
    }

    private static void advanceStage() {
        int stage;
        int half = level >> 1;
        stage = (half < 0) ? 0 : (half + 1);

        stage = ((unlockedGames[(2 * stage + 1) * 3] ? randomRange(0, 1) + (stage << 1) : stage << 1));

        level = (byte)stage;
        difficulty = testDifficulty[level];

        menuState = 2;
        gameState = 0;

    }

    private void update() {
        clockMillis += 80;
        animStep += 80;
        processKeyQueue();
        playSound(soundToPlay);
        switch (menuState) {
            case 0:
                updateSplash();
                break;
            case 1:
                updateMenu();
                break;
            case 2:
                switch (gameState) {
                    case 0:
                        historyTop = -1;
                        playTime = 0;
                        correctCount = 0;
                        wrongCount = 0;
                        if (reloadGameAssets) {
                            loadGameAssets();
                        }
                        TextDialog.showDialog(0, 4, labels[61 + level].toCharArray(), labels[49 + level].toCharArray(), font, this, 1);
                        loadStageAssets();
                        newQuestion();
                        gameState = 1;
                        return;
                    case 1:
                        if (advanceSweep()) {
                            prepareInput();
                            gameState = 4;

                            if (playMode == 1) {
                                difficulty = testDifficulty[level];
                            }

                            animStep = 0;
                            Timer.tick();
                            Timer.tick();
                            Timer.start(Timer.now());
                            setSound((byte) 0, false, false);

                        }
                        return;

                    case 3:
                        newQuestion();
                        prepareInput();
                        return;
                    case 5:
                        checkTimeout();
                        switch (level) {
                            case 0:
                                if (animStep > 2000 + difficulty * 1000) {
                                    for (int i = 0; i < 36; i += 4) {

                                        cells[(i + 2)] = 7;
                                    }
                                    gameState = 10;
                                }
                                break;
                            case 2:
                                if (animStep > 2000) {

                                    gameState = 6;
                                }
                                break;
                            case 4:
                                shuffleCups();
                                return;

                            case 5:
                                advanceFigures();

                                return;

                            default:
                                break;

                        }
                        return;
                    case 6:
                        checkTimeout();

                        switch (level) {
                            case 0:
                                advanceCardTimers();
                                return;
                            default:
                                return;
                        }
                    case 7:
                    case 9:
                        checkTimeout();
                        switch (level) {
                            case 2:
                                if (gameState == 7) {
                                    advanceHand();
                                } else {
                                    // run the hand animation through to its end at once
                                    while (!advanceHand()) {
                                    }
                                }
                                cells[14] += 80;
                                break;
                            case 4:
                                boolean allOpened = true;
                                if (cells[64] >= 0) {
                                    cells[64] += 80;
                                }
                                for (int i = 0; i < 60; i += 5) {
                                    if (cells[i + 1] == 6 || cells[i + 1] == 7) {
                                        cells[i + 0] += 50;
                                        if (cells[i + 0] > 1000) {
                                            cells[i + 0] = 1000;
                                        } else {
                                            allOpened = false;
                                        }
                                    }
                                }
                                if (allOpened) {

                                    if (cells[63] == 1) {
                                        if (cells[62] - 1 == difficulty) {
                                            animStep = 0;
                                            gameState = 8;
                                            answeredRight = true;
                                            correctCount++;

                                        } else {
                                            gameState = 6;
                                        }
                                    } else {
                                        animStep = 0;
                                        gameState = 8;
                                        answeredRight = false;
                                        wrongCount++;
                                    }
                                }
                                return;
                        }
                        return;

                    case 8:
                        checkTimeout();
                        switch (level) {
                            case 0:
                                advanceCardTimers();
                                break;
                        }
                        if (animStep > 2500) {
                            if (isRoundOver()) {
                                gameState = 0;
                                menuState = 3;
                            } else {
                                gameState = 3;
                            }
                        }
                        return;
                    case 10:
                        checkTimeout();
                        break;
                    case 11:
                        if (animStep > 5000) {
                            animStep = 0;
                            gameState = 12;
                        }
                        return;
                    case 12:
                        if (animStep > 2000) {
                            gameState = 0;
                            menuState = 3;
                        }
                        return;
                    default:
                        return;

                }
                advanceCardTimers();
                return;
            case 3:
                if (gameState == 0) {
                    if (reloadResultAssets) {
                        loadResultAssets();
                    }
                    computeResults();
                    cells[5] = (short) rankOf(cells[3]);
                    byte newState = 5;
                    int labelIndex = 0;

                    if (cells[5] != -1) {
                        labelIndex = 69 + cells[5];
                    } else {
                        newState = 1;
                        if (wrongCount <= 2 && correctCount >= 8 && cells[0] < 75) {
                            labelIndex = 84;
                        } else if (wrongCount <= 3 && correctCount >= 7 && cells[0] == 100) {
                            labelIndex = 85;
                        } else if (wrongCount > 5) {
                            labelIndex = 86;
                        } else {
                            labelIndex = 87;
                        }
                    }
                    setSound(newState, false, true);
                    TextDialog.showDialog(0, 3, labels[labelIndex].toCharArray(), labels[49 + level].toCharArray(), font, this, 1);
                    if (cells[5] != -1) {
                        countMedal();
                    }
                    if (playMode == 1) {
                        labelIndex = 0;

                        if (cells[5] == 0 || (cells[5] == 1 && levelTrend[level] == 1 && difficulty != 2)) {
                            levelTrend[level] = 0;
                            labelIndex = 80;
                            increaseDifficulty(level);
                        } else if (cells[5] == 1 && difficulty != 2) {
                            levelTrend[level] = 1;
                            labelIndex = 81;
                        } else if (cells[4] < 20 && levelTrend[level] != -1 && difficulty != 0) {
                            levelTrend[level] = -1;
                            labelIndex = 82;
                        } else if (cells[4] < 20 && levelTrend[level] == -1 && difficulty != 0) {
                            levelTrend[level] = 0;
                            labelIndex = 83;
                            decreaseDifficulty(level);
                        }

                        if (labelIndex != 0) {
                            TextDialog.showDialog(0, 3, labels[labelIndex].toCharArray(), labels[49 + level].toCharArray(), font, this, 1);
                        }

                        if (cells[5] == 0 && !isUnlocked(3 * (1 + level/2*2))) {
                            unlock(3 * (1 + level/2*2));
                            TextDialog.showDialog(0, 3, (labels[92] + labels[49 + (1 + level/2*2)]).toCharArray(), labels[49 + (1 + level/2*2)].toCharArray(), font, this, 1);
                        }

                    } else {
                        if ((cells[5] == 1 || cells[5] == 0) && difficulty < 2) {

                            if (!isUnlocked(level * 3 + difficulty + 1)) {
                                unlock(level * 3 + difficulty + 1);
                                setSound((byte) 4, false, true);
                                TextDialog.showDialog(0, 3, (labels[93]+ " "+labels[49 + level]).toCharArray(), labels[49 + level].toCharArray(), font, this, 1);
                            }
                        }
                    }

                    if (recordScore(cells[3])) {
                        setSound((byte) 2, false, true);
                        TextDialog.showDialog(0, 3, (labels[75] + " " + formatTime(bestScores[level * 2 + 1]) + " " + bestScores[level * 2]).toCharArray(), labels[49 + level].toCharArray(), font, this, 1);
                    }
                    saveGameData();
                    if (playMode == 1) {
                        testScores[level >> 1] = (short) cells[3];

                        if (level < 6) {
                            advanceStage();
                        } else {
                            menuState = 5;
                            gameState = 0;
                        }
                    } else {
                        if (reloadMenuAssets) {
                            releaseResources();
                            loadMenuAssets();
                        }
                        menuState = 1;
                        setState((byte) 0, (byte) 1);
                    }
                    return;
                }
                break;
            case 4:
                if (gameState == 0) {
                    images[15] = ImageLoader.loadImage("splashscreen.png");
                    animStep = 0;
                    gameState = 1;
                    return;
                } else if (animStep > 5000) {
                    menuState = 1;
                    gameState = 0;
                    TextDialog.showDialog(0, 1, labels[73].toCharArray(), labels[72].toCharArray(), font, this, 1);
                    setState((byte) 0, (byte) 1);
                    return;
                }
                break;
            case 5:
                if (gameState == 1) {
                    if (tickWipe()) {
                        gameState = chartState;
                        return;
                    }
                } else if (gameState == 0) {
                    releaseResources();
                    initRadarChart();

                    chartState = gameState;
                    gameState = 1;
                    animStep = 0;
                    return;
                } else if (gameState == 3 && animStep > 1000) {
                    gameState++;
                    return;
                }
                break;
            case 6:
                if (gameState == 1 || gameState == 2) {
                    openRecordsList();
                    gameState = 0;
                } else {
                    if (gameState == 0) {
                        if (tickWipe()) {
                            gameState = 3;
                        }
                    }
                    repeatPendingNav();
                }
                return;

            case 7:
                if (gameState == 0) {
                    showRanking();
                    gameState = 1;
                    return;
                }
                repeatPendingNav();
                return;
            case 8:
                if (isClosed()) {
                    running = false;
                }

                break;
        }
    }

    private void showRanking() {

        Records.add(clockMillis, 0, 1, 0);
        clockMillis = 0;
        rowHeight = 6 + font.lineHeight * 2;
        menuHeight = rowHeight * entries.length;

        layoutList(3, new int[]{35, 60, 250, 155}, entries.length, rowHeight, 0, false, 1, null);
    }

    private void onKeyPressed(char key) {
        switch (menuState) {
            case 0:
                skipSplash();
                break;
            case 1:
                navDirection = -1;
                handleActionKey(key);
                break;
            case 2:
                if (key == '\u0001') {
                    Mid.pause();
                }
                // test keys that end the round with a fixed result
                if (cheatMode) {
                    if (key == '1') {
                        correctCount = 0;
                        wrongCount = 10;
                        playTime = 414000;

                        gameState = 8;
                    } else if (key == '3') {

                        correctCount = 10;
                        wrongCount = 0;

                        gameState = 8;
                    } else if (key == '7') {
                        correctCount = 5;
                        wrongCount = 5;

                        gameState = 8;
                    } else if (key == '9') {
                        playTime = (playTimeLimits[level * 2 + difficulty * 16] << 2) / 3;
                    }
                }
                switch (level) {
                    case 0:
                        if (gameState == 6) {
                            handleCardsKey(key);
                        }
                        break;
                    case 1:
                        if (gameState == 6 || gameState == 7) {
                            editNumber(key);
                        } else {
                            return;
                        }
                        break;
                    case 2:
                        if (gameState == 6) {
                            editDuration(key);
                        } else if (gameState == 7) {
                            return;
                        } else {
                            return;
                        }
                        break;
                    case 3:
                        if (gameState == 6) {
                            editPrice(key);
                        } else {
                            return;
                        }
                        break;

                    case 4:
                        if (gameState == 6 || gameState == 7) {
                            moveCursor(key);
                        } else {
                            return;
                        }
                        break;

                    case 5:
                        if (gameState == 6 || gameState == 7) {
                            editLaneCounts(key);
                        } else {
                            return;
                        }
                        break;

                    case 6:
                    case 7:
                        if (gameState == 6 || gameState == 7) {
                            editDigits(key);
                        } else {
                            return;
                        }
                        break;
                    default:
                        return;
                }

                break;
            case 4:
                menuState = 1;
                gameState = 0;
                TextDialog.showDialog(0, 1, labels[73].toCharArray(), labels[72].toCharArray(), font, this, 1);
                setState((byte) 0, (byte) 1);
                break;
            case 5:
                if ((historyTop != -1 && key == '\u0001') || (historyTop == -1 && (key == '\0' || key == '5'))) {
                    if (gameState == 2) {
                        gameState = 3;
                        animStep = 0;
                    } else if (gameState >= 3) {

                        if (historyTop == -1) {

                            saveGameData();

                            if (reloadMenuAssets) {
                                releaseResources();
                                loadMenuAssets();
                            }
                            menuState = 1;
                            gameState = 0;
                            if (Mid.onlineEnabled && TextDialog.showDialog(1, 1, networkTexts[0].toCharArray(), labels[19].toCharArray(), font, this, 3) == 1) {
                                if (sendRequest((byte) 1)) {
                                    menuState = 7;
                                    gameState = 0;
                                }
                            }

                            Mid.report(dataFileName);
                            setState((byte) 0, (byte) 1);
                        } else {
                            releaseResources();
                            loadMenuAssets();
                            menuState = 1;
                            gameState = 0;
                        }

                        return;
                    }
                }
                break;

            case 6:
                navDirection = -1;
                handleMenuKey(key);
                break;
            case 7:
                switch (key) {
                    case '\u0002':
                    case '5':
                    case '\0':
                        menuState = 1;
                        gameState = 0;
                        refresh();
                        break;
                    case '\u0005':
                    case '2':
                        navigate(1);
                        break;
                    case '\u0006':
                    case '8':
                        navigate(0);
                        break;

                }

                break;

        }

    }

    private static void editPrice(char key) {
        String head, tail;
        if (key >= '0' && key <= '9') {
            head = gameTexts[0].substring(0, cells[15]);
            tail = gameTexts[0].substring(cells[15] + 1, 5);
            gameTexts[0] = head + String.valueOf(key) + tail;
            cells[15]++;
            // skip the decimal point
            if (cells[15] == 2) {
                cells[15]++;
            }
            if (cells[15] == 5) {
                if (parsePrice(gameTexts[0]) == cells[14] - cells[13]) {
                    answeredRight = true;
                    correctCount++;

                } else {
                    answeredRight = false;
                    wrongCount++;
                }
                animStep = 0;
                gameState = 8;

            }
        } else if (key == '\t' || key == '*') {
            if (cells[15] == 3) {
                cells[15]--;
            }
            if (cells[15] > 0) {
                head = gameTexts[0].substring(0, cells[15] - 1);
                tail = gameTexts[0].substring(cells[15], 5);
                gameTexts[0] = head + "_" + tail;
                cells[15]--;
            }

        }

    }

    private static void editNumber(char key) {
        String head, tail;
        if (key >= '0' && key <= '9') {
            head = gameTexts[1].substring(0, cells[1]);
            tail = gameTexts[1].substring(cells[1] + 1, difficulty + 1);
            gameTexts[1] = head + String.valueOf(key) + tail;
            cells[1]++;
            if (cells[1] == difficulty + 1) {
                if (parseInt(gameTexts[1]) == cells[2]) {
                    answeredRight = true;
                    correctCount++;

                } else {
                    answeredRight = false;
                    wrongCount++;
                }
                animStep = 0;
                gameState = 8;

            }
        } else if (key == '\t' || key == '*') {
            if (cells[1] > 0) {
                head = gameTexts[1].substring(0, cells[1] - 1);
                tail = gameTexts[1].substring(cells[1], difficulty + 1);
                gameTexts[1] = head + "_" + tail;
                cells[1]--;
            }

        }

    }

    private static void editLaneCounts(char key) {
        if (key >= '0' && key <= '9') {

            gameTexts[cells[7]] = String.valueOf(key);
            cells[7]++;
            if (cells[7] == 3) {
                if (gameTexts[0].equals(String.valueOf(cells[0])) && gameTexts[1].equals(String.valueOf(cells[1])) && gameTexts[2].equals(String.valueOf(cells[2]))) {
                    answeredRight = true;
                    correctCount++;

                } else {
                    answeredRight = false;
                    wrongCount++;
                }
                animStep = 0;
                gameState = 8;

            }
        } else if (key == '\t' || key == '*') {
            if (cells[7] > 0) {
                gameTexts[cells[7] - 1] = "_";
                cells[7]--;
            }

        }

    }

    private static boolean isRightCount(int value) {
        if (level == 7 && cells[1] == value) {
            return true;
        } else if (level == 6 && countSquares() == value) {
            return true;
        }
        return false;
    }

    private void editDigits(char key) {
        String head, tail;
        int index = 17;
        if (level == 7) {
            index = 2;
        }

        if (key >= '0' && key <= '9') {
            head = gameTexts[0].substring(0, cells[index]);
            tail = gameTexts[0].substring(cells[index] + 1, 2);
            gameTexts[0] = head + String.valueOf(key) + tail;
            cells[index]++;
            if (cells[index] == 2) {
                if (isRightCount(parseInt(gameTexts[0]))) {
                    answeredRight = true;
                    correctCount++;

                } else {
                    answeredRight = false;
                    wrongCount++;
                }
                animStep = 0;
                gameState = 8;

            }
        } else if (key == '\t' || key == '*') {
            if (cells[index] > 0) {
                head = gameTexts[0].substring(0, cells[index] - 1);
                tail = gameTexts[0].substring(cells[index], 2);
                gameTexts[0] = head + "_" + tail;
                cells[index]--;
            }

        }

    }

    private static void editDuration(char key) {
        String head, tail;
        if (key >= '0' && key <= '9') {
            head = gameTexts[0].substring(0, cells[10]);
            tail = gameTexts[0].substring(cells[10] + 1, 5);
            gameTexts[0] = head + String.valueOf(key) + tail;
            cells[10]++;
            if (cells[10] == 2) {
                cells[10]++;
            }
            if (cells[10] == 5) {
                int end = cells[4] + cells[5] * 60;
                int start = cells[0] + cells[1] * 60;
                if (end - start < 0) {
                    short t = (short) ((720 + (end - start)) / 20);
                    cells[12] = t > 10 ? 10 : t;
                } else {
                    cells[12] = (short) ((end - start) / 20);
                }
                if (cells[12] == 0) {
                    cells[12] = 1;
                }
                gameState = 7;

            }
        } else if (key == '\t' || key == '*') {

            if (cells[10] == 3) {
                cells[10]--;
            }
            if (cells[10] > 0) {
                head = gameTexts[0].substring(0, cells[10] - 1);
                tail = gameTexts[0].substring(cells[10], 5);
                gameTexts[0] = head + "_" + tail;
                cells[10]--;
            }

        }

    }

    private static void moveCursor(char key) {

        switch (key) {
            case '\0':
            case '\u0002':
            case '5':
                // open the cell under the cursor
                if (cells[62] - 1 != difficulty) {
                    int index = (cells[61] * 3 + cells[60]) * 5;

                    if (cells[index + 1] != 6 && cells[index + 1] != 7) {
                        boolean animate = cells[index + 1 + 3] == 1;
                        cells[64] = (short) (animate ? 0 : -1);
                        cells[index + 1] = (short) (animate ? 6 : 7);
                        cells[63] = (short) (animate ? 1 : 0);
                        cells[64] = 0;
                        cells[62]++;
                        gameState = animate ? (byte) 7 : (byte) 9;
                    }
                }
                break;

            case '\u0004':
            case '6':

                if (cells[60] == 2) {
                    cells[60] = 0;

                } else {
                    cells[60]++;
                }

                break;
            case '\u0003':
            case '4':

                if (cells[60] == 0) {
                    cells[60] = 2;
                } else {
                    cells[60]--;
                }

                break;

            case '\u0006':
            case '8':
                if (cells[61] == 3) {
                    cells[61] = 0;

                } else {
                    cells[61]++;
                }

                break;
            case '\u0005':
            case '2':

                if (cells[61] == 0) {
                    cells[61] = 3;
                } else {
                    cells[61]--;
                }

                break;

        }

    }

    private static void skipSplash() {
        bootStep = 3;
    }

    // moves the board cursor and marks the selected cell
    private static void handleCardsKey(char key) {
        switch (key) {
            case '\0':
            case '\u0002':
            case '5':
                if (canPick) {
                    int i = (cells[40] * 3 + cells[39]) * 4;
                    if (cells[i + 2] == 0) {
                        if (cells[i + 1] == cells[43]) {
                            cells[i + 2] = 5;
                            cells[43] = (short) (cells[43] + 1);
                        } else {
                            canPick = false;
                            cells[i + 2] = 6;
                        }
                        cells[i + 3] = 0;
                    }
                    break;
                }
                return;
            case '\u0003':
            case '4':
                if (cells[39] == 0) {
                    cells[39] = (short) (cells[41] - 1);
                } else {
                    cells[39] = (short) (cells[39] - 1);
                }
                break;
            case '\u0004':
            case '6':
                if (cells[39] == cells[41] - 1) {
                    cells[39] = 0;
                } else {
                    cells[39] = (short) (cells[39] + 1);
                }
                break;
            case '\u0005':
            case '2':
                if (cells[40] == 0) {
                    cells[40] = cells[42];
                } else {
                    cells[40] = (short) (cells[40] - 1);
                }
                break;
            case '\u0006':
            case '8':
                if (cells[40] == cells[42]) {
                    cells[40] = 0;
                } else {
                    cells[40] = (short) (cells[40] + 1);
                }
                break;
            default:
                return;
        }
    }

    private void handleMenuKey(char key) {
        switch (key) {
            case '\u0001':
                menuState = 1;
                gameState = 0;
                refresh();
                break;
            case '\u0005':
            case '2':
                navigate(1);
                break;
            case '\u0006':
            case '8':
                navigate(0);
                break;
            default:
                break;
        }
    }

    private void handleActionKey(char key) {
        switch (key) {
            case '\0':
            case '\u0002':
            case '5':
                handleCommand(pageRows[cursorIndex]);
                break;
            case '\u0001':
                switch (menuState) {
                    case 1:
                        if (historyTop >= 0) {
                            popPage();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case '\u0003':
            case '4':
                return;
            case '\u0004':
            case '6':
                return;
            case '\u0005':
            case '2':
                navigate(1);
                return;
            case '\u0006':
            case '8':
                navigate(0);
                return;
            case '3':
                if (cheatMode) {
                    unlockedGames[0] = true;
                    unlockedGames[1] = true;
                    unlockedGames[2] = true;
                    return;
                }
                break;
            case '7':
                if (cheatMode) {
                    for (int b = 0; b < unlockedGames.length; b++) {
                        unlockedGames[b] = true;
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void onKeyReleased(char key) {
        switch (menuState) {
            case 1:
            case 6:
            case 7:
                clearActiveItem();
                break;
            default:
                break;
        }
    }

    private void processKeyQueue() {
        if (keyQueue == null) {
            return;
        }
        while (keyQueue.hasKey) {
            char key = keyQueue.nextKey();
            switch (keyQueue.eventType) {
                case 0:
                    checkCheatKey(key);
                    onKeyPressed(key);
                    break;
                case 1:
                    onKeyReleased(key);
                    break;
                default:
                    continue;
            }
            keyQueue.eventType = -100;
        }
    }

    private void clearActiveItem() {
        navDirection = -1;
    }

    private void updateSplash() {
        switch (bootStep) {
            case 0:
                loadLogo();
                nextBootStep(1);
                return;
            case 1:
                if (splashDrawn && clockMillis - bootStepTime > 3000L) {
                    nextBootStep(1);
                    return;
                }
                break;
            case 2:
                if (splashCleared) {
                    nextBootStep(1);
                    return;
                }
                break;
            case 3:
                releaseLogo();
                loadSounds();
                if (reloadMenuAssets) {
                    loadMenuAssets();
                }
                loadGameData();
                loadStrings();
                setState((byte) 4, (byte) 1);
                menuState = 1;
                break;
            default:
                break;
        }
    }

    private void updateMenu() {
        repeatPendingNav();
    }

    private boolean readRanking(ByteArrayInputStream byteArrayInputStream)
            throws IOException {
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

        byte count;
        if ((count = dataInputStream.readByte()) == 0) {
            entries = new Entry[0];
        }
        if (count != 0) {
            playerRank = dataInputStream.readInt();
            entries = new Entry[count];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new Entry();
                entries[i].rank = dataInputStream.readInt();
                entries[i].name = Mid.readString(byteArrayInputStream);
                byte[] code = new byte[3];
                dataInputStream.read(code);
                entries[i].code = new String(code);
                entries[i].score = dataInputStream.readLong();
                dataInputStream.readInt();
            }
        }

        return true;
    }

    private boolean askName() {
        Mid.playerName = readText(networkTexts[5], 3, 14);
        if (!Mid.playerName.equals("")) {
            return sendName();
        }
        return false;
    }

    public final void runGameLoop() {
        keyQueue.reset();
        frameStartTime = System.currentTimeMillis();
        pendingTime = 0;
        running = true;
        while (running) {
            drewFrame = false;
            int elapsed = (int) (pendingTime + nextFrameDelta());
            // one update for every 80 ms of elapsed time
            while (true) {
                pendingTime = elapsed;
                if (pendingTime < 80 || !running) {
                    break;
                }
                drewFrame = true;
                update();
                elapsed = pendingTime - 80;
            }
            if (drewFrame) {
                repaint();
                serviceRepaints();
            }
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        keyQueue.reset();
    }

    private static void saveGameData() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < 16; i += 2) {
                dataOutputStream.writeShort(bestScores[i]);
                dataOutputStream.writeShort(bestScores[i + 1]);
            }
            for (int i = 0; i < 24; i += 3) {
                dataOutputStream.writeShort(medalCounts[i]);
                dataOutputStream.writeShort(medalCounts[i + 1]);
                dataOutputStream.writeShort(medalCounts[i + 2]);
            }
            for (int i = 0; i < 4; i++) {
                dataOutputStream.writeShort(brainScores[i]);
            }
            for (int i = 0; i < 8; i++) {
                dataOutputStream.writeByte(testDifficulty[i]);
                dataOutputStream.writeByte(levelTrend[i]);
            }
            for (int i = 0; i < 24; i++) {
                dataOutputStream.writeBoolean(unlockedGames[i]);
            }
            dataOutputStream.writeBoolean(firstTest);
            Mid.saveRecord(dataFileName, byteArrayOutputStream);
            dataOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // writes the int big-endian at the given offset
    private static void writeIntBytes(byte[] data, int offset, int value) {
        data[offset] = (byte) ((value & 0xFF000000) >> 24);
        data[offset + 1] = (byte) ((value & 0xFF0000) >> 16);
        data[offset + 2] = (byte) ((value & 0xFF00) >> 8);
        data[offset + 3] = (byte) (value & 0xFF);
    }

    // reads the big-endian int at the given offset
    private static int readIntBytes(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8
                | data[offset + 3] & 0xFF;
    }

    private void setFullScreen(boolean fullScreen) {
        super.setFullScreenMode(fullScreen);
    }

    private void handleCommand(int command) {
        int answer;
        if (currentPage == 3) {
            return;
        }
        if (currentPage == 17) {
            switch (command) {
                case 49:
                    TextDialog.showDialog(0, 1, labels[61].toCharArray(), labels[33].toCharArray(), font, this, 4);
                    return;
                case 50:
                    TextDialog.showDialog(0, 1, labels[62].toCharArray(), labels[33].toCharArray(), font, this, 4);
                    return;
                case 51:
                    TextDialog.showDialog(0, 1, labels[63].toCharArray(), labels[33].toCharArray(), font, this, 4);
                    return;
                case 52:
                    TextDialog.showDialog(0, 1, labels[64].toCharArray(), labels[33].toCharArray(), font, this, 4);
                    return;
                case 53:
                    TextDialog.showDialog(0, 1, labels[65].toCharArray(), labels[33].toCharArray(), font, this, 4);
                    return;
                case 54:
                    TextDialog.showDialog(0, 1, labels[66].toCharArray(), labels[33].toCharArray(), font, this, 4);
                    return;
                case 55:
                    TextDialog.showDialog(0, 1, labels[67].toCharArray(), labels[33].toCharArray(), font, this, 4);
                    return;
                case 56:
                    TextDialog.showDialog(0, 1, labels[68].toCharArray(), labels[33].toCharArray(), font, this, 4);
                    break;
                default:
                    break;
            }
            return;
        }
        switch (command) {
            case 12:
            case 13:
            case 14:
            case 15:
                setState((byte) command, (byte) 5);
                return;
            case 16:
                setState((byte) 16, (byte) 5);
                return;
            case 17:
                setState((byte) 7, (byte) 5);
                return;
            case 18:
                setState((byte) 2, (byte) 5);
                return;
            case 19:
                setState((byte) 6, (byte) 5);
                return;
            case 20:
                if (Mid.onlineEnabled) {
                    try {
                        answer = TextDialog.showDialog(1, 1, labels[46].toCharArray(), labels[20].toCharArray(), font, this, 3);
                        if (answer == 1) {
                            launchPlatformRequest();
                            return;
                        }
                        setState((byte) 0, (byte) 1);
                        return;
                    } catch (Exception exception) {
                        break;
                    }
                }
                TextDialog.showDialog(0, 1, labels[47].toCharArray(), labels[22].toCharArray(), font, this, 4);
                break;
            case 21:
                setState((byte) 5, (byte) 5);
                return;
            case 22:
                TextDialog.showDialog(0, 5, ("" +
                        labels[37] + "V." + Mid.version + labels[38]).toCharArray(), labels[22].toCharArray(), font, this, 4);
                return;
            case 23:
                answer = TextDialog.showDialog(1, 1, labels[48].toCharArray(), labels[23].toCharArray(), font, this, 3);
                if (answer == 1) {
                    menuState = 8;
                    return;
                }
                break;
            case 24:
                return;
            case 27:
                setState((byte) 4, (byte) 5);
                return;
            case 28:
                setState((byte) 3, (byte) 5);
                return;
            case 29:
                Mid.soundEnabled = true;
                setSound((byte) 0, true, true);
                if (historyTop >= 0) {
                    popPage();
                    return;
                }
                menuState = 4;
                gameState = 0;
                return;
            case 30:
                Mid.soundEnabled = false;
                SoundManager.getInstance().stopAll();
                if (historyTop >= 0) {
                    popPage();
                    return;
                }
                menuState = 4;
                gameState = 0;
                return;
            case 31:
                if (sendRequest((byte) 1)) {
                    menuState = 7;
                    gameState = 0;
                }
                return;
            case 32:
                if (sendRequest((byte) 3)) {
                    menuState = 7;
                    gameState = 0;
                }
                return;
            case 33:
                setState((byte) 17, (byte) 5);
                return;
            case 34:
                TextDialog.showDialog(0, 1, labels[36].toCharArray(), labels[34].toCharArray(), font, this, 4);
                return;
            case 39:
                menuState = 2;
                gameState = resumeState;
                return;
            case 40:
                answer = TextDialog.showDialog(1, 1, labels[88].toCharArray(), labels[23].toCharArray(), font, this, 3);
                if (answer == 1) {
                    if (reloadMenuAssets) {
                        releaseResources();
                        loadMenuAssets();
                    }
                    menuState = 1;
                    gameState = 0;
                    setState((byte) 0, (byte) 1);
                }
                return;
            case 41:
                releaseResources();
                loadMenuAssets();
                menuState = 1;
                setState((byte) 0, (byte) 1);
                return;
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
                if (isUnlocked((command - 49) * 3 + 0)) {
                    setState((byte) 8, (byte) 5);
                    level = (byte) (command - 49);
                    return;
                }
                TextDialog.showDialog(0, 1, labels[91].toCharArray(), labels[command].toCharArray(), font, this, 4);
                return;
            case 57:
            case 58:
            case 59:
                if (isUnlocked(level * 3 + command - 57)) {
                    menuState = 2;
                    gameState = 0;
                    difficulty = (byte) (command - 57);
                    return;
                }
                TextDialog.showDialog(0, 1, labels[90].toCharArray(), labels[command].toCharArray(), font, this, 4);
                return;
            case 76:
                testScores = new short[4];
                Records.add(clockMillis, 0, 1, 0);
                clockMillis = 0L;
                for (int i = 0; i < testScores.length; i++) {
                    testScores[i] = 0;
                }
                level = -1;
                playMode = 1;
                advanceStage();
                return;
            case 77:
                setState((byte) 11, (byte) 5);
                playMode = 2;
                return;
            case 78:
                menuState = 6;
                gameState = 1;
                return;
            case 79:
                menuState = 6;
                gameState = 2;
                return;
            case 89:
                menuState = 5;
                gameState = 0;
                return;
            case 104:
                menuState = 2;
                gameState = 0;
                historyTop = -1;
                return;
            default:
                return;
        }
        setState((byte) 0, (byte) 1);
    }

    private boolean sendRequest(byte requestCode) {
        if (!ensureRegistered()) {
            return false;
        }
        Records connectionInstance = null;
        try {
            boolean cancelled = false;
            while (!cancelled) {
                connectionInstance = new Records(0, new ByteArrayOutputStream());

                Thread thread = new Thread(connectionInstance);
                DataOutputStream dos = new DataOutputStream(connectionInstance.output);
                writeHeader(requestCode, dos);
                thread.start();
                TextDialog.compact = true;
                showWaiting(networkTexts[6], thread);
                TextDialog.compact = false;
                dos.close();
                if (connectionInstance.status == 0) {
                    boolean result = readRanking(connectionInstance.input);
                    closeConnection(connectionInstance);
                    return result;
                }
                cancelled = handleResult(connectionInstance);
                closeConnection(connectionInstance);
            }
        } catch (Exception exception) {
            showMessage("-3: " + networkTexts[7]);
            closeConnection(connectionInstance);
            return false;
        }
        closeConnection(connectionInstance);
        return false;
    }

    // pushes screen, flag, cursor and focus into the next 10-byte history slot
    private void pushPage() {
        if (historyTop >= 9) {
            return;
        }
        historyTop++;
        int idx = historyTop * 10;
        pageHistory[idx++] = currentPage;

        pageHistory[idx++] = pageSoftKeys;
        writeIntBytes(pageHistory, idx, cursorIndex);
        writeIntBytes(pageHistory, idx + 4, contentTop);
    }

    // Opens a menu page; a page with the back key (soft key bit 4) goes on the history, others clear it
    private void setState(byte page, byte softKeys) {
        if ((softKeys & 4) != 0) {
            pushPage();
        } else {
            historyTop = -1;
        }
        currentPage = page;
        pageSoftKeys = softKeys;
        refresh();
    }

    // Lays out the rows of the current menu page again
    private void refresh() {
        initLayout();
        layout(0, listBounds, pageRows.length, font.lineHeight + 6, 0, true, 0, 0, -1, null);
    }

    // Goes back to the page on top of the history, with its cursor and scroll position
    private void popPage() {
        int idx = historyTop * 10;
        currentPage = pageHistory[idx];
        pageSoftKeys = pageHistory[idx + 1];
        historyTop--;
        initLayout();
        layout(0, listBounds, pageRows.length, font.lineHeight + 6, 0, true, 0, readIntBytes(pageHistory, idx + 2),
                readIntBytes(pageHistory, idx + 6), null);
    }

    // Pauses play on page 9 (training) or 10 (brain test); command 39 resumes
    public void pause() {
        resumeState = gameState;
        menuState = 1;
        setState((byte) (playMode == 1 ? 10 : 9), (byte) 1);
    }

    private int ask(String text) {
        return
                TextDialog.showDialog(1, 1, text.toCharArray(), labels[19].toCharArray(), font, this, 3);
    }

    private void repaintIfNeeded() {
        if (loading) {
            repaint();
            serviceRepaints();
            loadedCount++;
        }
    }

    private void showMessage(String message) {
        TextDialog.showDialog(0, 1, message.toCharArray(), labels[19].toCharArray(), font, this, 1);
    }

    public final void showNotify() {
    }

    private void showWaiting(String msg, Thread thread) throws Exception {
        TextDialog.showAndWait(msg.toCharArray(), labels[19].toCharArray(), font, thread, this);
    }

    private String readText(String prompt, int ignored, int maxLength) {
        return
                TextDialog.readInput(prompt.toCharArray(), labels[19].toCharArray(), font, this, ignored, maxLength);
    }

    public static void releaseAssets() {
        font = null;
        System.gc();
    }

    public final void releaseResources() {
        cells = null;
        gameTexts = null;
        figureSlots = null;
        for (byte i = 0; i < 15; i++) {
            sprites[i] = null;
        }
        for (byte i = 0; i < 3; i++) {
            fonts[i] = null;
        }
        for (byte i = 0; i < 22; i++) {
            images[i] = null;
        }
        fonts = null;
        sprites = null;
        images = null;
        ensureArrays();
        System.gc();
    }

    private static void releaseLogo() {
        logoImage = null;
        System.gc();
    }

    // The publisher logo of boot step 1, centred, and the loading spinner
    private void loadLogo() {
        ensureArrays();
        sprites[14] = new Sprite("s14");
        logoImage = ImageLoader.loadImage("zed.png");
        logoX = (320 - logoImage.getWidth()) / 2;
        logoY = (240 - logoImage.getHeight()) / 2;
    }

    private static void ensureArrays() {
        if (images == null) {
            images = new Image[22];
        }
        if (sprites == null) {
            sprites = new Sprite[15];
        }
        if (fonts == null) {
            fonts = new BitmapFont[3];
        }
    }

    private static void loadStrings() {
        labels = loadLines("strings.txt");
        networkTexts = loadLines("network.txt");
    }

    // Reads back what saveGameData wrote; with no record the first game of each area is open at the first difficulty
    private static void loadGameData() {
        bestScores = new short[16];
        medalCounts = new short[24];
        brainScores = new short[4];
        testDifficulty = new byte[8];
        levelTrend = new byte[8];
        unlockedGames = new boolean[24];
        unlockedGames[0] = unlockedGames[6] = unlockedGames[12] = unlockedGames[18] = true;
        firstTest = true;
        byte[] data = Mid.loadRecord(dataFileName);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < 16; i++) {
                bestScores[i] = in.readShort();
            }
            for (int i = 0; i < 24; i++) {
                medalCounts[i] = in.readShort();
            }
            for (int i = 0; i < 4; i++) {
                brainScores[i] = in.readShort();
            }
            for (int i = 0; i < 8; i++) {
                testDifficulty[i] = in.readByte();
                levelTrend[i] = in.readByte();
            }
            for (int i = 0; i < 24; i++) {
                unlockedGames[i] = in.readBoolean();
            }
            firstTest = in.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeConnection(Records records) {
        if (records != null) {
            records.close();
        }
        System.gc();
    }

    protected void keyPressed(int keyCode) {
        keyQueue.keyPressed(keyChar(keyCode));
    }

    protected void keyReleased(int keyCode) {
        keyQueue.keyReleased(keyChar(keyCode));
    }

    // The char that stands for a device key in keyQueue
    private char keyChar(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND) {
            return (char) keyCode;
        }
        switch (keyCode) {
            case -6:
            case -21:
                return '\0';
            case -7:
            case -22:
                return '\u0001';
            case -8:
                return '\t';
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case FIRE:
                return '\u0002';
            case LEFT:
                return '\u0003';
            case RIGHT:
                return '\u0004';
            case UP:
                return '\u0005';
            case DOWN:
                return '\u0006';
            default:
                return ' ';
        }
    }

    public static void collectGarbage() {
        System.gc();
    }

    private void writeHeader(byte type, DataOutputStream data) throws IOException {
        data.writeByte(type);
        Records.reset();
        Records.writeTo(data);
        data.writeByte(5);
        data.write(Mid.encode(Mid.productCode));
        data.write(Mid.encode(Mid.version));
        data.writeInt(
                historyTop == -1 ? testScores[0] + testScores[1] + testScores[2] + testScores[3] : 0);
        data.writeByte(0);
    }

    private static final class Entry {
        public int rank;
        public String name;
        public String code;
        public long score;

        private Entry() {}
    }

    private static void drawHeadCountLevel(Graphics g) {
        // Clear screen.
        g.drawImage(images[5], 0, 0, Graphics.TOP | Graphics.LEFT);

        // Draw score summary background.
        g.drawImage(images[1], 70, 120, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(images[1], 70, 120, Graphics.TOP | Graphics.HCENTER);

        //Draw score board
        g.drawImage(images[18], 209, 0, Graphics.TOP | Graphics.HCENTER);
        sprites[11].drawFrame(g, 0, 209, 25, (byte) 0);
        sprites[11].drawFrame(g, 2, 209, 25, (byte) 0);

        // each record holds 4 values: column, x, unused here, side
        for (int columnIndex = 0; columnIndex < 3; columnIndex++) {
            for (int enemyIndex = 0; enemyIndex < (5 * 4); enemyIndex += 4) {
                if (figureSlots[enemyIndex + 0] == columnIndex && figureSlots[enemyIndex + 3] != -1) {
                    int frameSide = figureSlots[enemyIndex + 3] == 0 ? 1 : 2;

                    short frameStart = sprites[11].frameSequence[frameSide];
                    int edgeX = 209 + sprites[11].readValue(sprites[11].frameData, frameStart + 1);
                    // clip to one half of the board
                    if (figureSlots[enemyIndex + 3] == 0) {
                        g.setClip(209 - (images[18].getWidth() >> 1), 0, edgeX, 240);
                    } else {
                        g.setClip(edgeX, 0, 320, 240);
                    }
                    sprites[11].drawAnimation(g, columnIndex, clockMillis, figureSlots[enemyIndex + 1] >> 10,
                            25 + sprites[11].getFrameHeight(0), true);
                    font.drawString(g, "" + (enemyIndex % 4), figureSlots[enemyIndex + 1], 120,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
        g.setClip(0, 0, 320, 240);
        sprites[11].drawFrame(g, 1, 209, 25, (byte) 0);

        // Draw entered name, blinking cursor at the current position.
        if (gameState == 6 || gameState == 8) {
            int offsetY = 25;
            for (int i = 0; i < 3; i++) {
                String letter = "_";
                if (i < cells[7]) {
                    letter = gameTexts[i] + "";
                } else if (i == cells[7] && clockMillis % 200L <= 100L) {
                    letter = " ";
                }
                sprites[11].drawFrame(g, 9 + i, 128, offsetY, (byte) 0);
                offsetY += sprites[11].getFrameHeight(9 + i);
                fonts[0].drawString(g, letter, 128, offsetY, Graphics.TOP | Graphics.HCENTER);
                offsetY += fonts[0].lineHeight;
            }
        }

        if (gameState == 8) {
            g.setClip(0, 0, 320, 240);
            int offsetY = 25;
            for (int scoreIndex = 0; scoreIndex < 3; scoreIndex++) {
                sprites[11].drawFrame(g, 9 + scoreIndex, 290, offsetY, (byte) 0);
                offsetY += sprites[11].getFrameHeight(9 + scoreIndex);
                fonts[0].drawString(g, cells[0 + scoreIndex] + "", 290, offsetY,
                        Graphics.TOP | Graphics.HCENTER);
                offsetY += fonts[0].lineHeight;
            }
        }

        // Draw correct answer count.
        fonts[0].setStyle(0);
        sprites[1].drawFrame(g, 2, 23, 74, (byte) 0);
        fonts[0].drawString(g, correctCount + "", 68, 74, Graphics.VCENTER | Graphics.HCENTER);

        // Draw wrong answer count.
        sprites[1].drawFrame(g, 3, 74, 170, (byte) 0);
        fonts[0].drawString(g, wrongCount + "", 29, 170, Graphics.VCENTER | Graphics.HCENTER);

        dialX = 42;
        dialY = 33;
    }

    private static void drawClocksLevel(Graphics g) {
        // Clear screen.
        g.drawImage(images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(images[2], 160, 0, Graphics.TOP | Graphics.HCENTER);

        dialX = 160;
        dialY = 125;
        drawDial(g);

        // Draw correct answer count.
        fonts[0].setStyle(0);
        sprites[1].drawFrame(g, 2, 136, 46, (byte) 0);
        fonts[0].drawString(g, correctCount + "", 136, 85, Graphics.VCENTER | Graphics.HCENTER);

        // Draw wrong answer count.
        sprites[1].drawFrame(g, 3, 184, 46, (byte) 0);
        fonts[0].drawString(g, wrongCount + "", 184, 85, Graphics.VCENTER | Graphics.HCENTER);
        int x;
        for (int index = 0; index < 8; index += 4) {
            sprites[0].setPalette(0);
            x = cells[index + 2];
            // slide the two dials towards each other
            if (gameState == 5) {
                int d = cells[6] - 160;
                int t = (1000 - (animStep > 1000 ? 1000 : animStep)) * d / 1000;
                x -= index == 0 ? -t : t;
            }
            short handTime = 0;
            byte mirror = 0;
            if ((7 == gameState || 8 == gameState) && index == 0) {
                handTime = cells[14];
                mirror = (byte) cells[13];
            }

            // animation finished: restart it in the other direction
            if (-1 == sprites[0].drawAnimation(g, 1, handTime, x, cells[index + 3], mirror, false)) {
                cells[14] = 0;
                cells[13] = (short) (mirror == 0 ? 1 : 0);
            }
            sprites[0].drawFrame(g, 0, x, cells[index + 3], (byte) 0);
            sprites[0].drawAnimationFrame(g, 2, handTime, x, cells[index + 3], mirror);

            g.setColor(0x6E2626);

            int hourHand = hourAngle(cells[index + 1])
                    + (30 * cells[index + 0]) / 59;
            int hourX = (int) (x + ((cosDegrees(hourHand) * 10L) >> 10));
            int hourY = (int) ((cells[index + 3]) + ((sinDegrees(hourHand) * 10L) >> 10));
            drawThickLine(g, x, cells[index + 3], hourX, hourY);

            int minuteHand = minuteAngle(cells[index + 0]);
            int minuteX = (int) (x + ((cosDegrees(minuteHand) * 23L) >> 10));
            int minuteY = (int) ((cells[index + 3]) + ((sinDegrees(minuteHand) * 23L) >> 10));
            drawThickLine(g, x, cells[index + 3], minuteX, minuteY);

            if (7 == gameState || 8 == gameState) {
                fonts[0].setStyle(1);
                fonts[0].drawString(g, formatTime(cells[11]), 160,
                        115, Graphics.TOP | Graphics.HCENTER);
            }
        }

        g.drawImage(images[1], cells[8], 240, Graphics.BOTTOM | Graphics.HCENTER);

        fonts[0].setStyle(1);
        // blink the character at the cursor position
        if (gameState == 6 && (clockMillis % 400L) >= 200L) {
            String head = gameTexts[0].substring(0, cells[10]);
            String tail = gameTexts[0].substring(cells[10] + 1, 5);
            fonts[0].drawString(g, head + "#" + tail, cells[8] + 3, cells[9],
                    Graphics.VCENTER | Graphics.HCENTER);
            return;
        }
        fonts[0].drawString(g, gameTexts[0], cells[8] + 3, cells[9], Graphics.VCENTER | Graphics.HCENTER);
    }

    private static void drawThickLine(Graphics g, int x1, int y1,
                                      int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x1 + 1, y1, x2 + 1, y2);
        g.drawLine(x1, y1 + 1, x2, y2 + 1);
        g.drawLine(x1 + 1, y1 + 1, x2 + 1, y2 + 1);
    }

    private static void drawTitledPanel(Graphics g, int x, int y, int width, int height,
                                        int hue, int saturation, int value, int saturationStep, int segments,
                                        int borderColor, int borderWidth, int titleHeight) {
        int panelY = y + titleHeight;
        int panelHeight = height - titleHeight - sprites[6].getFrameHeight(7);
        drawGradientPanel(g, x, panelY, width, panelHeight, hue, saturation, value, saturationStep, segments, borderColor, borderWidth);
    }

    private static void drawPanel(Graphics g, int x, int y, int width, int height,
                                  int hue, int saturation, int value, int saturationStep, int segments,
                                  int borderColor, int borderWidth) {
        drawGradientPanel(g, x, y, width, height, hue, saturation, value, saturationStep, segments, borderColor, borderWidth);
    }

    private static void drawGradientPanel(Graphics g, int x, int y,
                                          int width, final int height, int hue, int saturation, int value,
                                          int saturationStep, int segments, int borderColor, int borderWidth) {
        int top = y;

        g.setClip(x, y, width + borderWidth, height);
        g.setColor(borderColor);

        g.fillRect(x, y, borderWidth, height); // left border
        g.fillRect(x + width - borderWidth, y, borderWidth, height); // right border
        int segmentHeight = height / segments;
        for (int n = 0; n <= (segments - 1); n++) {
            g.setColor(hsvToRgb(hue, saturation, value));
            g.fillRect(x + borderWidth, y, width - (borderWidth << 1), segmentHeight);
            saturation += saturationStep;
            y += segmentHeight;
        }

        // fill the rest left over by the integer division of the height
        while (y < (top + height)) {
            g.fillRect(x + borderWidth, y, width - (borderWidth << 1),
                    height + top - y);
            y += height;
        }
        g.setClip(0, 0, 320, 240);
    }

    public static final void drawFramedPanel(Graphics g, int x, int y, int width, final int height,
                                             int hue, int saturation, int value, int saturationStep, int segments,
                                             int panelColor, int topBorderHeight, int sideBorderWidth) {
        drawTitledPanel(g, x, y, width, height, hue, saturation, value,
                saturationStep, segments, panelColor, topBorderHeight, sideBorderWidth);
        g.setClip(x, y, width, height);
        g.setClip(0, 0, 320, 240);
        drawTopBar(g, x, y, width, height, topBorderHeight, panelColor);
        drawTopEdge(g, x, y, width, sideBorderWidth);
    }

    private void drawDialog(Graphics g, int x, int y, int width, int height,
                            int hue, int saturation, int value, int saturationStep, int segments,
                            int panelColor, int topBorderHeight, int sideBorderWidth) {
        drawPanel(g, x, y, width, height, hue, saturation, value, saturationStep, segments, panelColor, topBorderHeight);
        g.setClip(0, 0, 320, 240);
        drawBottomBar(g, 35, y, width, height, topBorderHeight, panelColor);
        drawBottomEdge(g, 35, y, width, 30);
        sprites[6].drawFrame(g, 0, 160, y - 30, (byte) 0);

        if (listKind == 2) {
            sprites[8].drawFrame(g, 3, 255, y - 15, (byte) 0);
            font.drawString(g, "PTS", 159, y - 15, Graphics.VCENTER | Graphics.HCENTER);
            font.drawString(g, labels[79], 40, y - 15, Graphics.VCENTER | Graphics.LEFT);
            return;
        }
        if (listKind == 1) {
            // page name
            font.drawString(g, labels[78], 40, y - 15, Graphics.VCENTER | Graphics.LEFT);

            // level stars
            int starX = 213;
            for (int i = 0; i < 3; i++) {
                sprites[8].drawFrame(g, i, starX, y - 15, (byte) 0);
                starX += 26;
            }
            return;
        }
        if (listKind == 3) {
            font.drawString(g, labels[19], 40, y - 15, Graphics.VCENTER | Graphics.LEFT);
        }
    }

    private static void drawBoxedPanel(Graphics g, int x, int y, int width,
                                       int height, int hue, int saturation, int value, int saturationStep,
                                       int segments, int headerColor, int panelColor,
                                       int topBorderHeight) {
        drawGradientPanel(g, x, y + borderSize(), width, height - (borderSize() << 1), hue, saturation, value, saturationStep, segments, panelColor, topBorderHeight);
        g.setClip(x, y, width, height);
        drawTopBar(g, x, y, width, height, topBorderHeight, panelColor);
        drawHeaderBar(g, x, y, width, topBorderHeight, headerColor, panelColor);
    }

    private static int borderSize() {
        return sprites[6].getFrameHeight(7);
    }

    private static void drawTopBar(Graphics g, int x, int y, int width,
                                   int height, int barHeight, int panelColor) {
        g.setClip(0, 0, 320, 240);
        int cornerWidth = sprites[6].getFrameWidth(7);
        int cornerHeight = sprites[6].getFrameHeight(7);

        sprites[6].drawFrame(g, 7, x, (y + height) - cornerHeight, (byte) 0);
        sprites[6].drawFrame(g, 8, (x + width) - cornerWidth, (y + height)
                - cornerHeight, (byte) 0);

        g.fillRect(x + cornerWidth, (y + height) - cornerHeight, width
                - (cornerWidth << 1), cornerHeight);
        g.setColor(panelColor);
        g.fillRect(x + cornerWidth, (y + height) - barHeight, width
                - (cornerWidth << 1), barHeight);
    }

    private static void drawBottomBar(Graphics g, int x, int y, int width,
                                      int height, int barHeight, int panelColor) {
        g.setClip(0, 0, 320, 240);
        g.setClip(0, 0, 320, 240);
        int cornerWidth = sprites[6].getFrameWidth(7);
        int cornerHeight = sprites[6].getFrameHeight(7);
        sprites[6].drawFrame(g, 7, x, y + height, (byte) 0);
        sprites[6].drawFrame(g, 8, x + width - cornerWidth, y + height, (byte) 0);
        g.fillRect(x + cornerWidth, y + height, width - (cornerWidth << 1),
                cornerHeight);
        g.setColor(panelColor);
        g.fillRect(x + cornerWidth, y + height + cornerHeight - barHeight, width
                - (cornerWidth << 1), barHeight);
    }

    private static void drawHeaderBar(Graphics g, int x, int y, int width,
                                      int height, int headerColor, int panelColor) {
        g.setClip(0, 0, 320, 240);
        int cornerWidth = sprites[6].getFrameWidth(5);
        int cornerHeight = sprites[6].getFrameHeight(5);
        sprites[6].drawFrame(g, 5, x, y, (byte) 0);
        sprites[6].drawFrame(g, 6, x + width - cornerWidth, y, (byte) 0);
        g.setColor(headerColor);
        g.fillRect(x + cornerWidth, y, width - (cornerWidth << 1),
                cornerHeight);
        g.setColor(panelColor);
        g.fillRect(x + cornerWidth, y, width - (cornerWidth << 1), height);
    }

    private static void drawTopEdge(Graphics g, int x, int y, int width,
                                    int cornerHeight) {
        int cornerWidth = sprites[6].getFrameWidth(3);
        int offsetY = sprites[6].getFrameHeight(3);
        sprites[6].drawFrame(g, 1, x, y, (byte) 0);
        sprites[6].drawFrame(g, 2, x + width - sprites[6].getFrameWidth(2),
                y, (byte) 0);
        g.fillRect(x + cornerWidth, y, width - (cornerWidth << 1), cornerHeight);
        g.fillRect(x, y + offsetY, cornerWidth, cornerHeight - offsetY);
        g.fillRect(x + width - cornerWidth, y + offsetY, cornerWidth,
                cornerHeight - offsetY);
    }

    private static void drawBottomEdge(Graphics g, int x, int y,
                                       int width, int cornerHeight) {
        g.setClip(0, 0, 320, 240);
        int cornerWidth = sprites[6].getFrameWidth(3);
        int offsetY = sprites[6].getFrameHeight(3);
        sprites[6].drawFrame(g, 1, x, y - cornerHeight, (byte) 0);
        sprites[6].drawFrame(g, 2, x + width - sprites[6].getFrameWidth(2), y
                - cornerHeight, (byte) 0);
        g.fillRect(x + cornerWidth, y - cornerHeight, width
                - (cornerWidth << 1), cornerHeight);
        g
                .fillRect(x, y - cornerHeight + offsetY, cornerWidth, cornerHeight
                        - offsetY);
        g.fillRect(x + width - cornerWidth, y - cornerHeight + offsetY,
                cornerWidth, cornerHeight - offsetY);
    }

    private static byte rankOf(int score) {
        if ((score >= rankScores[difficulty * 3]))
            return 0;
        if ((score >= rankScores[difficulty * 3 + 1]))
            return 1;
        if ((score >= rankScores[difficulty * 3 + 2]))
            return 2;
        return -1;
    }

    private static void countMedal() {
        medalCounts[level * 3 + cells[5]]++;
    }

    private static boolean recordScore(int score) {
        if ((score > bestScores[level * 2])) {
            bestScores[level * 2] = (short) score;
            bestScores[level * 2 + 1] = (short) (playTime / 1000);
            return true;
        }

        // the same score as the best one is kept when it came faster
        if ((score == bestScores[level * 2])
                && (playTime / 1000) < bestScores[level * 2 + 1]) {
            bestScores[level * 2] = (short) score;
            bestScores[level * 2 + 1] = (short) (playTime / 1000);
            return true;
        }

        return false;
    }

    private static void computeResults() {
        cells = new short[6];
        int timeBonus = 100 - (playTime - (playTimeLimits[level * 2 + difficulty * 16]))
                * 100 / playTimeLimits[level * 2 + difficulty * 16 + 1];
        timeBonus = timeBonus > 100 ? 100 : (timeBonus < 0 ? 0 : timeBonus);

        int correct = correctCount * pointsPerAnswer[difficulty];
        int wrong = wrongCount * penalties[difficulty];
        int score = ((correct + wrong) * timeBonus) / 100;
        cells[0] = (short) timeBonus;
        cells[1] = (short) correct;
        cells[2] = (short) wrong;
        cells[3] = (short) (score < 0 ? 0 : score);

        // score as a percentage of the maximum for ten correct answers
        int maxScore = 10 * pointsPerAnswer[difficulty];
        cells[4] = (short) ((score * 100) / maxScore);
    }

    public static void drawResultPanel(Graphics g) {
        // tile the background if it is shorter than the screen
        if (images[21].getHeight() < 240) {
            g.setClip(0, 0, 320, 240);
            int y = 0;
            while (y < 240) {
                g.drawImage(images[21], 160, y, Graphics.TOP | Graphics.HCENTER);
                y += images[21].getHeight();
            }
        } else
            g.drawImage(images[21], 160, 0, Graphics.TOP | Graphics.HCENTER);

        g.drawImage(images[2], 160, 0, Graphics.TOP | Graphics.HCENTER);

        if (cells[5] != -1) {
            sprites[7].setPalette(cells[5]);
            g.drawImage(images[11], 65, 50, Graphics.VCENTER | Graphics.HCENTER);
            sprites[7].drawFrame(g, 0, 65, 50, (byte) 0);
            font.drawString(g, labels[95 + cells[5]], 65, 100, Graphics.TOP | Graphics.HCENTER);
        } else {
            // no rank reached
            font.drawString(g, labels[100], 160, 100, Graphics.TOP | Graphics.HCENTER);
        }

        drawBoxedPanel(g, 0, 130, 215, 80, 0xC6, 0x21, 0x4E, 0x06, 0x0A, Palette.headerColor, 0x71BD, 0x03);

        int space = 80 - (4 * font.lineHeight);
        space /= 5;

        int x = 130;

        int y = x + space;
        font.drawString(g, labels[101] + ": " + correctCount + "  X " + pointsPerAnswer[difficulty] + "=" + cells[1], 110, y, Graphics.TOP | Graphics.HCENTER);

        y += space + font.lineHeight;
        font.drawString(g, labels[102] + ": " + wrongCount + "  X " + penalties[difficulty] + "=" + cells[2], 110, y, Graphics.TOP | Graphics.HCENTER);

        y += space + font.lineHeight;
        font.drawString(g, labels[103] + ": " + formatTime(playTime / 1000) + " " + cells[0] + "%", 110, y, Graphics.TOP | Graphics.HCENTER);

        y += space + font.lineHeight;
        font.drawString(g, labels[99] + ": " + cells[3], 110, y, Graphics.TOP | Graphics.HCENTER);

        drawBoxedPanel(g, 120, 7, 195, 90, 0xC6, 0x21, 0x4E, 0x06, 0x0A, Palette.headerColor, 0x71BD, 0x03);

        g.setClip(0, 0, 320, 240);

        g.drawImage(images[12], 320, 240, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // Background of the game instructions (dialog layout 4): the screen, the dialog's box and the game's name
    public static void drawInstructionsBackground(Graphics g) {
        for (int y = 0; y < 240; y += images[21].getHeight()) {
            g.drawImage(images[21], 160, y, Graphics.TOP | Graphics.HCENTER);
        }
        drawBoxedPanel(g, 105, 10, 190, 210, 0xC6, 0x21, 0x4E, 0x06, 0x0A, Palette.headerColor, 0x71BD, 0x03);
        font.setStyle(1);
        font.drawString(g, labels[49 + level], 52, 120, Graphics.VCENTER | Graphics.HCENTER);
        font.setStyle(0);
    }
}
