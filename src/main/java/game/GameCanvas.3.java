package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    public static byte gameState = 0;
    public static byte level;
    public static byte difficulty;
    public static short selectedIndex2 = -1;
    public static short[] bestTimes;
    public static short[] livePoints;
    public static boolean defaultsUsed;
    public static boolean autoPlay = true;
    public static int lastTick;
    public static int pendingCount;
    public static int elapsedTicks;
    public static boolean paused = false;
    public static int coinCount;
    public static int barWidth;
    public static int barHeight;
    public static int count = 0;
    public static String[] labels;
    public static BitmapFont font;
    public static Image[] images;
    public static GameSprite[] sprites;
    public static BitmapFont[] fonts;
    public static int boardWidth = 0;
    public static int hitCount = 0;
    public static int missCount = 0;
    public static int baseIndex = 0;
    public static int boardSize = baseIndex + 1;
    public static short[] cells;
    public static int[] enemySlots;
    public static String[] labels2;
    public static byte[] completed;
    public static int clockSeconds = 0;
    public static int levelMedium = 1;
    public static final int[] delayTable = {20, 40, 80};
    public static int correctCount;
    public static int wrongCount;
    public static boolean blinkOn;
    public static boolean blinkEnabled = true;
    public static boolean rightWinValue = false;
    public static long clockMillis = 0L;
    public static int animStep;
    public static int rowHeight;
    public static int menuHeight;
    // Edge flags of a board cell: top, left, bottom of the last row, right of the last column
    public static int bit1 = 1;
    public static int cellSize = 16;
    public static int bit8 = 256;
    public static int bufferSize = 4096;
    public TextDialog activeScreen = null;
    public int selectedIndex = -1;

    private void initRadarChart() {
        ImageLoader.getInstance();
        images[5] = ImageLoader.loadImage("fondomemoria.png");
        ImageLoader.getInstance();
        images[16] = ImageLoader.loadImage("cabezon.png");
        cells = new short[12];
        if (selectedIndex != -1) {
            bestTimes = new short[4];
            bestTimes[0] = livePoints[0];
            bestTimes[1] = livePoints[1];
            bestTimes[2] = livePoints[2];
            bestTimes[3] = livePoints[3];
            gameState = 3;
        } else if (defaultsUsed) {
            livePoints[0] = bestTimes[0];
            livePoints[1] = bestTimes[1];
            livePoints[2] = bestTimes[2];
            livePoints[3] = bestTimes[3];
            gameState = 3;
            defaultsUsed = false;
        } else {
            livePoints[0] = (short) (livePoints[0] + bestTimes[0] >> 1);
            livePoints[1] = (short) (livePoints[1] + bestTimes[1] >> 1);
            livePoints[2] = (short) (livePoints[2] + bestTimes[2] >> 1);
            livePoints[3] = (short) (livePoints[3] + bestTimes[3] >> 1);
            gameState = 2;
        }
        cells[8] = livePoints[0];
        cells[9] = livePoints[1];
        cells[10] = livePoints[2];
        cells[11] = livePoints[3];
        int scaleLeft = 10 * delayTable[2];
        int scaleTop = 10 * delayTable[2];
        int scaleRight = 10 * delayTable[2];
        int scaleBottom = 10 * delayTable[2];
        // Chart corner positions: old values in 0..3, new values in 4..7
        cells[0] = (short) (160 - 37 * bestTimes[0] / scaleLeft);
        cells[1] = (short) (120 - 45 * bestTimes[1] / scaleTop);
        cells[2] = (short) (160 + 37 * bestTimes[2] / scaleRight);
        cells[3] = (short) (120 + 45 * bestTimes[3] / scaleBottom);
        cells[4] = (short) (160 - 37 * cells[8] / scaleLeft);
        cells[5] = (short) (120 - 45 * cells[9] / scaleTop);
        cells[6] = (short) (160 + 37 * cells[10] / scaleRight);
        cells[7] = (short) (120 + 45 * cells[11] / scaleBottom);
    }

    private void openChartMenu() {
        rowHeight = font.height * 3 + 12;
        menuHeight = rowHeight * 4;
        openMenu(gameState == 1 ? 1 : 2, new int[]{35, 60, 250, 155}, 4, rowHeight, 0, false, 1, null);
    }

    private static int interpolate(int from, int to, int step, int steps) {
        return (to - from) * step / steps;
    }

    private void drawClock(Graphics g) {
        g.setColor(15709920);
        g.drawImage(images[5], 0, 0, 20);
        g.drawImage(images[16], 160, 125, Graphics.HCENTER | Graphics.VCENTER);
        int progress = 1000;
        if (gameState > 3) {
            progress = 1000;
        } else {
            progress = animStep;
        }

        int leftValue = bestTimes[0];
        int topValue = bestTimes[1];
        int rightValue = bestTimes[2];
        int bottomValue = bestTimes[3];
        int leftX = cells[0];
        int topY = cells[1];
        int rightX = cells[2];
        int bottomY = cells[3];
        if (gameState >= 3) {
            leftValue += interpolate(bestTimes[0], livePoints[0], progress, 1000);
            topValue += interpolate(bestTimes[1], livePoints[1], progress, 1000);
            rightValue += interpolate(bestTimes[2], livePoints[2], progress, 1000);
            bottomValue += interpolate(bestTimes[3], livePoints[3], progress, 1000);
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

        int flagCount = selectedIndex == -1 ? 1 : 4;
        drawFlags(g, flagCount);
    }

    private static void drawTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    // Draws the eight corner strokes of a selection frame, pulsing with the clock
    private static void drawSolidBorder(Graphics g, int x, int y, int width, int height, int length, int thickness, int gap) {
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

    private static void advanceState() {
        switch (level) {
            case 0:
                initCells();
                return;

            case 1: {
                short previous = 0;
                if (cells != null) {
                    previous = cells[2];
                }

                do {
                    initRomanLabels();
                } while ((previous == cells[2]) || (fonts[1].charsWidth(labels2[0].toCharArray()) > 300));
                return;
            }

            case 2:
                initCellGrid();
                return;

            case 3:
                buildLevelB();
                return;

            case 4:
                initCells2();
                return;

            case 5:
                initBoard();
                return;

            case 6:
                buildLevelA();
                break;

            case 7:
                initShuffled();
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

    private static void prepareInput2() {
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
        if ((cells[0] >= cells[4]) && (cells[1] == cells[5])) {
            int overshoot = cells[0] - cells[4];
            cells[11] = (short) (cells[11] - overshoot);
            cells[0] = (short) (cells[0] - overshoot);
            if (cells[0] < 0) {
                cells[0] = (short) (cells[0] + 60);
                cells[1] = (short) (cells[1] - 1);
                if (cells[1] < 12) {
                    cells[1] = (short) (cells[1] + 12);
                }
            }
            if (cells[11] == parseMinutes(labels2[0])) {
                blinkOn = blinkEnabled;
                correctCount++;
            } else {
                blinkOn = rightWinValue;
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

    private static void initBoard() {
        enemySlots = new int[20];

        cells = new short[9];
        labels2 = new String[3];

        for (int i = 0; i < 3; i++) {
            labels2[i] = "_";
        }

        cells[6] = (short) randomRange(0, 2);

        for (int slot = 0; slot < 20; slot = slot + 4) {
            enemySlots[slot + 3] = -1;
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
            if (cells[0 + (start + i) % 3] > 0) {
                return (start + i) % 3;
            }
        }
        return -1;
    }

    // Each enemy slot holds lane, position (10 fractional bits), speed and state (-1 = free)
    private static void advanceEnemy3() {
        int activeCount = 0;
        cells[8] = (short) (cells[8] + 80);
        cells[3] = (short) (cells[3] - 80);
        if (cells[8] < 10000 + difficulty * 5000) {
            if (cells[3] <= 0) {
                cells[3] = (short) randomRange(499, 1000 - difficulty * 250);
                for (int slot = 0; slot < 20; slot = slot + 4) {
                    if ((enemySlots[slot + 3] == -1) && (cells[0 + slot % 4] < 9)) {
                        enemySlots[slot + 0] = (short) (cells[6] + randomRange(0, difficulty == 0 ? 1 : 2));
                        enemySlots[slot + 2] = computeSpeed(enemySlots[slot + 0]);
                        enemySlots[slot + 1] = -102400;
                        enemySlots[slot + 3] = 0;
                        break;
                    }
                }

            }
            cells[4] = (short) (cells[4] - 80);
            if (cells[4] <= 0) {
                cells[4] = (short) randomRange(500, 700);
                for (int slot = 0; slot < 20; slot = slot + 4) {
                    int lane = findFreeLane();
                    if ((enemySlots[slot + 3] == -1) && (lane != -1)) {
                        enemySlots[slot + 3] = 1;
                        enemySlots[slot + 0] = lane;
                        enemySlots[slot + 2] = computeSpeed(enemySlots[slot + 0]);
                        enemySlots[slot + 1] = 183296;
                        break;
                    }
                }

            }
        }
        for (int slot = 0; slot < 20; slot = slot + 4) {
            if (enemySlots[slot + 3] != -1) {
                activeCount++;
                enemySlots[slot + 1] = enemySlots[slot + 1] + enemySlots[slot + 2];
                int frame = enemySlots[slot + 3] == 0 ? 1 : 2;
                short frameIndex = sprites[11].frameSequence[frame];
                int limit = 209 + sprites[11].frameHeight(sprites[11].frameData, frameIndex + 1);
                if (enemySlots[slot + 3] == 0) {
                    if ((enemySlots[slot + 1] >> 10) > limit)
                        cells[0 + enemySlots[slot + 0]] = (short) (cells[0 + enemySlots[slot + 0]] + 1);
                    else
                        continue;
                } else if ((enemySlots[slot + 1] >> 10) > 320)
                    cells[0 + enemySlots[slot + 0]] = (short) (cells[0 + enemySlots[slot + 0]] - 1);
                else
                    continue;
                enemySlots[slot + 3] = -1;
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
            String head = labels2[0].substring(0, cells[cursorIndex]);
            String tail = labels2[0].substring(cells[cursorIndex] + 1, 2);
            fonts[0].drawString(g, head + "#" + tail, 160 + 3, 195, 3);
        } else {
            fonts[0].drawString(g, labels2[0], 160 + 3, 195, 3);
        }

        g.drawImage(images[7], 40, 120 - 30, 33);
        g.drawImage(images[8], 320 - 40, 120 - 30, 33);

        fonts[0].setPalette(1);
        sprites[1].drawFrame(g, 2, 17, 54, (byte) 0);
        fonts[0].drawString(g, correctCount + "", 58, 54, 3);

        sprites[1].drawFrame(g, 3, 303, 54, (byte) 0);
        fonts[0].drawString(g, wrongCount + "", 262, 54, 3);
    }

    private static void markWall(int column, int row) {
        int index = column + row * 4;
        cells[index] = (short) (cells[index] | bit1);
    }

    private static void markEastEdge(int column, int row) {
        int index = column + row * 4;

        if (row == 3) {
            cells[index] = (short) (cells[index] | bit8);
        } else {
            cells[index + 4] = (short) (cells[index + 4] | bit1);
        }

    }

    private static void markSouthEdge(int column, int row) {
        int index = column + row * 4;

        if (column == 3) {
            cells[index] = (short) (cells[index] | bufferSize);
        } else {
            cells[index + 1] = (short) (cells[index + 1] | cellSize);
        }
    }

    private static void markNorthEdge(int column, int row) {
        int index = column + row * 4;
        cells[index] = (short) (cells[index] | cellSize);
    }

    private static void markRectangle(int column, int row, int size) {
        for (int i = 0; i < size; i++) {
            markWall(column + i, row);
            markEastEdge(column + i, row + size - 1);
            markNorthEdge(column, row + i);
            markSouthEdge(column + size - 1, row + i);
        }
    }

    private static boolean isOpenEast(int index) {
        if (index / 4 == 4) {
            if ((cells[index - 4] & bit8) != bit8) {
                return true;
            }

            return false;
        }

        if ((cells[index] & bit1) != bit1) {
            return true;
        }

        return false;
    }

    private static boolean isOpenSouth(int index) {
        if (index % 4 == 0) {
            if ((cells[index - 1] & bufferSize) != bufferSize) {
                return true;
            }

            return false;
        }

        if ((cells[index] & cellSize) != cellSize) {
            return true;
        }

        return false;
    }

    private static boolean canPlaceBlock(int column, int row, int size) {
        int index = column + row * 4;
        if ((column + size > 4) || (row + size > 4)) {
            return false;
        }

        for (int i = 0; i < size; i++) {
            if (((cells[index + i] & bit1) != bit1) || isOpenEast(index + i + size * 4)) {
                return false;
            }

            if (((cells[index + i * 4] & cellSize) != cellSize) || isOpenSouth(index + size + i * 4)) {
                return false;
            }
        }

        return true;
    }

    private static int countPlacements() {
        int placements = 0;

        for (int size = 1; size < 5; size++) {
            for (int row = 0; row < 4; row++) {
                for (int column = 0; column < 4; column++) {
                    if (canPlaceBlock(column, row, size)) {
                        placements++;
                    }
                }
            }
        }

        return placements;
    }

    private static void buildLevelA() {
        labels2 = new String[1];
        labels2[0] = "__";
        cells = new short[18];
        markRectangle(0, 0, 4);
        int squareCount = randomRange(1, (difficulty + 1) * 3);

        for (int i = 0; i < squareCount; i++) {
            int size = randomRange(1, 3);
            int column = randomRange(0, 4 - size);
            int row = randomRange(0, 4 - size);
            markRectangle(column, row, size);
        }

    }

    private static void buildLevelB() {
        labels2 = new String[1];
        labels2[0] = "__.__";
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
}
