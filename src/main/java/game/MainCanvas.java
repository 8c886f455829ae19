package game;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas {
    public static byte gameState = 0;
    public static byte level;
    public static byte difficulty;
    public static short selectedIndex = -1;
    public static short[] selectedIndices;
    public static byte menuIndex = 0;
    public static boolean animating = true;
    public static int counter;
    public static long lastTime;
    public static int count = 0;
    public static String[] labels;
    public static Alphabet alphabet = new Alphabet("A^B^C^D^E^F^G^H^I^J^K^L^M^N^O^P^Q^R^S^T^U^V^W^X^Y^Z");
    public static BitmapFont font;
    public static Image[] images;
    public static Sprite[] sprites;
    public static BitmapFont[] fonts;
    public static int boardSize = BASE_INDEX + 1;
    public static short[] cells;
    public static int[] enemyData;
    public static String[] names;
    public static short[] bestScores;
    public static short[] itemCodes;
    public static final int[] POINT_PER_CALIBRATION = {20, 40, 80};
    // points lost per wrong answer
    public static final int[] POINT_LOST_PER_CALIBRATION = {-15, -30, -50};
    public static int correctCount;
    public static int wrongCount;
    public static int elapsedTime;
    public static int centerX;
    public static int centerY;
    public static long clockMillis = 0L;
    public static int bonusTimer;
    // three rank thresholds per difficulty
    public static final int[] scoreThresholds = {
            200, 175, 156,
            400, 350, 315,
            800, 725, 655
    };
    private int mode;

    private static void drawLevelSummary(Graphics g) {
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
                if (enemyData[enemyIndex + 0] == columnIndex && enemyData[enemyIndex + 3] != -1) {
                    int frameSide = enemyData[enemyIndex + 3] == 0 ? 1 : 2;

                    short frameStart = sprites[11].animationFrames[frameSide];
                    int edgeX = 209 + sprites[11].readValue(sprites[11].frameXOffsets, frameStart + 1);
                    // clip to one half of the board
                    if (enemyData[enemyIndex + 3] == 0) {
                        g.setClip(209 - (images[18].getWidth() >> 1), 0, edgeX, 240);
                    } else {
                        g.setClip(edgeX, 0, 320, 240);
                    }
                    sprites[11].drawTimedAnimation(g, columnIndex, clockMillis, enemyData[enemyIndex + 1] >> 10,
                            25 + sprites[11].getFrameHeight(0), true);
                    font.drawString(g, "" + (enemyIndex % 4), enemyData[enemyIndex + 1], 120,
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
                String levelResultStr = "_";
                if (i < cells[7]) {
                    levelResultStr = names[i] + "";
                } else if (i == cells[7] && clockMillis % 200L <= 100L) {
                    levelResultStr = " ";
                }
                sprites[11].drawFrame(g, 9 + i, 128, offsetY, (byte) 0);
                offsetY += sprites[11].getFrameHeight(9 + i);
                fonts[0].drawString(g, levelResultStr, 128, offsetY, Graphics.TOP | Graphics.HCENTER);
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

        centerX = 42;
        centerY = 33;
    }

    private static void drawBonusScreen(Graphics g) {
        // Clear screen.
        g.drawImage(images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(images[2], 160, 0, Graphics.TOP | Graphics.HCENTER);

        centerX = 160;
        centerY = 125;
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
            sprites[0].setVariant(0);
            x = cells[index + 2];
            // slide the two dials towards each other
            if (gameState == 5) {
                int d = cells[6] - 160;
                int t = (1000 - (bonusTimer > 1000 ? 1000 : bonusTimer)) * d / 1000;
                x -= index == 0 ? -t : t;
            }
            short s = 0;
            byte b = 0;
            if ((7 == gameState || 8 == gameState) && index == 0) {
                s = cells[14];
                b = (byte) cells[13];
            }

            // animation finished: restart it in the other direction
            if (-1 == sprites[0].stepAnimation(g, 1, s, x, cells[index + 3], b, false)) {
                cells[14] = 0;
                cells[13] = (short) (b == 0 ? 1 : 0);
            }
            sprites[0].drawFrame(g, 0, x, cells[index + 3], (byte) 0);
            sprites[0].drawAnimationFrame(g, 2, s, x, cells[index + 3], b);

            g.setColor(0x6E2626);

            int timeBonusIndicator = scaleAngle(cells[index + 1])
                    + (30 * cells[index + 0]) / 59;
            int dX1 = (int) (x + ((lookupCos(timeBonusIndicator) * 10L) >> 10));
            int dY1 = (int) ((cells[index + 3]) + ((lookupSin(timeBonusIndicator) * 10L) >> 10));
            drawThickLine(g, x, cells[index + 3], dX1, dY1);

            int correctAnswerIndicator = scaleRange(cells[index + 0]);
            int dX = (int) (x + ((lookupCos(correctAnswerIndicator) * 23L) >> 10));
            int dY = (int) ((cells[index + 3]) + ((lookupSin(correctAnswerIndicator) * 23L) >> 10));
            drawThickLine(g, x, cells[index + 3], dX, dY);

            if (7 == gameState || 8 == gameState) {
                fonts[0].setStyle(1);
                fonts[0].drawString(g, formatClock(cells[11]), 160,
                        115, Graphics.TOP | Graphics.HCENTER);
            }
        }

        g.drawImage(images[1], cells[8], 240, Graphics.BOTTOM | Graphics.HCENTER);

        fonts[0].setStyle(1);
        // blink the character at the cursor position
        if (gameState == 6 && (clockMillis % 400L) >= 200L) {
            String tempStr1 = names[0].substring(0, cells[10]);
            String tempStr2 = names[0].substring(cells[10] + 1, 5);
            fonts[0].drawString(g, tempStr1 + "#" + tempStr2, cells[8] + 3, cells[9],
                    Graphics.VCENTER | Graphics.HCENTER);
            return;
        }
        fonts[0].drawString(g, names[0], cells[8] + 3, cells[9], Graphics.VCENTER | Graphics.HCENTER);
    }

    private static void drawThickLine(Graphics g, int x1, int y1,
                                      int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x1 + 1, y1, x2 + 1, y2);
        g.drawLine(x1, y1 + 1, x2, y2 + 1);
        g.drawLine(x1 + 1, y1 + 1, x2 + 1, y2 + 1);
    }

    private static void drawTitledPanel(Graphics g, int x, int y, int width, int height,
                                        int rgbColorR, int rgbColorG, int rgbColorB, int dRGB, int nSegment,
                                        int borderColor, int borderWidth, int titleHeight) {
        int panelY = y + titleHeight;
        int panelHeight = height - titleHeight - sprites[6].getFrameHeight(7);
        drawGradientPanel(g, x, panelY, width, panelHeight, rgbColorR, rgbColorG, rgbColorB, dRGB, nSegment, borderColor, borderWidth);
    }

    private static void drawPanel(Graphics g, int x, int y, int width, int height,
                                  int mColr, int rgbColorG, int rgbColorB, int dRGB, int nSegment,
                                  int borderColor, int borderWidth) {
        drawGradientPanel(g, x, y, width, height, mColr, rgbColorG, rgbColorB, dRGB, nSegment, borderColor, borderWidth);
    }

    private static void drawGradientPanel(Graphics g, int x, int y,
                                          int width, final int height, int mColr, int rgbColorG, int rgbColorB,
                                          int dRGB, int nSegment, int borderColor, int borderWidth) {
        int o = y;

        g.setClip(x, y, width + borderWidth, height);
        g.setColor(borderColor);

        g.fillRect(x, y, borderWidth, height); // left border
        g.fillRect(x + width - borderWidth, y, borderWidth, height); // right border
        int hFS = height / nSegment;
        for (int n = 0; n <= (nSegment - 1); n++) {
            g.setColor(hsvToRgb(mColr, rgbColorG, rgbColorB));
            g.fillRect(x + borderWidth, y, width - (borderWidth << 1), hFS);
            rgbColorG += dRGB;
            y += hFS;
        }

        // fill the rest left over by the integer division of the height
        while (y < (o + height)) {
            g.fillRect(x + borderWidth, y, width - (borderWidth << 1),
                    height + o - y);
            y += height;
        }
        g.setClip(0, 0, 320, 240);
    }

    public static final void drawFramedPanel(Graphics g, int x, int y, int width, final int height,
                                             int mColr, int rgbColorG, int rgbColorB, int dRGB, int nSegment,
                                             int panelColor, int topBorderHeight, int sideBorderWidth) {
        drawTitledPanel(g, x, y, width, height, mColr, rgbColorG, rgbColorB,
                dRGB, nSegment, panelColor, topBorderHeight, sideBorderWidth);
        g.setClip(x, y, width, height);
        g.setClip(0, 0, 320, 240);
        drawTopBar(g, x, y, width, height, topBorderHeight, panelColor);
        drawTopEdge(g, x, y, width, sideBorderWidth);
    }

    private void drawDialog(Graphics g, int x, int y, int width, int height,
                            int mColr, int rgbColorG, int rgbColorB, int dRGB, int nSegment,
                            int panelColor, int topBorderHeight, int sideBorderWidth) {
        drawPanel(g, x, y, width, height, mColr, rgbColorG, rgbColorB, dRGB, nSegment, panelColor, topBorderHeight);
        g.setClip(0, 0, 320, 240);
        drawBottomBar(g, 35, y, width, height, topBorderHeight, panelColor);
        drawBottomEdge(g, 35, y, width, 30);
        sprites[6].drawFrame(g, 0, 160, y - 30, (byte) 0);

        if (mode == 2) {
            sprites[8].drawFrame(g, 3, 255, y - 15, (byte) 0);
            font.drawString(g, "PTS", 159, y - 15, Graphics.VCENTER | Graphics.HCENTER);
            font.drawString(g, labels[79], 40, y - 15, Graphics.VCENTER | Graphics.LEFT);
            return;
        }
        if (mode == 1) {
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
        if (mode == 3) {
            font.drawString(g, labels[19], 40, y - 15, Graphics.VCENTER | Graphics.LEFT);
        }
    }

    private static void drawBoxedPanel(Graphics g, int x, int y, int width,
                                       int height, int mColr, int rgbColorG, int rgbColorB, int dRGB,
                                       int nSegment, int headerColor, int panelColor,
                                       int topBorderHeight) {
        drawGradientPanel(g, x, y + borderSize(), width, height - (borderSize() << 1), mColr, rgbColorG, rgbColorB, dRGB, nSegment, panelColor, topBorderHeight);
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
        if ((score >= scoreThresholds[difficulty * 3]))
            return 0;
        if ((score >= scoreThresholds[difficulty * 3 + 1]))
            return 1;
        if ((score >= scoreThresholds[difficulty * 3 + 2]))
            return 2;
        return -1;
    }

    private static void countPlay() {
        itemCodes[level * 3 + cells[5]]++;
    }

    private static boolean recordScore(int score) {
        if ((score > bestScores[level * 2])) {
            bestScores[level * 2] = (short) score;
            bestScores[level * 2 + 1] = (short) (elapsedTime / 1000);
            return true;
        }

        // ayni skor eski skor ise en hizli gelen skoru kaydediyor
        if ((score == bestScores[level * 2])
                && (elapsedTime / 1000) < bestScores[level * 2 + 1]) {
            bestScores[level * 2] = (short) score;
            bestScores[level * 2 + 1] = (short) (elapsedTime / 1000);
            return true;
        }

        return false;
    }

    private static void computeResults() {
        cells = new short[6];
        int timeBonus = 100 - (elapsedTime - (prizeValues[level * 2 + difficulty * 16]))
                * 100 / prizeValues[level * 2 + difficulty * 16 + 1];
        timeBonus = timeBonus > 100 ? 100 : (timeBonus < 0 ? 0 : timeBonus);

        int correct = correctCount * POINT_PER_CALIBRATION[difficulty];
        int wrong = wrongCount * POINT_LOST_PER_CALIBRATION[difficulty];
        int score = ((correct + wrong) * timeBonus) / 100;
        cells[0] = (short) timeBonus;
        cells[1] = (short) correct;
        cells[2] = (short) wrong;
        cells[3] = (short) (score < 0 ? 0 : score);

        // score as a percentage of the maximum for ten correct answers
        int maxScore = 10 * POINT_PER_CALIBRATION[difficulty];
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
            sprites[7].setVariant(cells[5]);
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
        font.drawString(g, labels[101] + ": " + correctCount + "  X " + POINT_PER_CALIBRATION[difficulty] + "=" + cells[1], 110, y, Graphics.TOP | Graphics.HCENTER);

        y += space + font.lineHeight;
        font.drawString(g, labels[102] + ": " + wrongCount + "  X " + POINT_LOST_PER_CALIBRATION[difficulty] + "=" + cells[2], 110, y, Graphics.TOP | Graphics.HCENTER);

        y += space + font.lineHeight;
        font.drawString(g, labels[103] + ": " + formatClock(elapsedTime / 1000) + " " + cells[0] + "%", 110, y, Graphics.TOP | Graphics.HCENTER);

        y += space + font.lineHeight;
        font.drawString(g, labels[99] + ": " + cells[3], 110, y, Graphics.TOP | Graphics.HCENTER);

        drawBoxedPanel(g, 120, 7, 195, 90, 0xC6, 0x21, 0x4E, 0x06, 0x0A, Palette.headerColor, 0x71BD, 0x03);

        g.setClip(0, 0, 320, 240);

        g.drawImage(images[12], 320, 240, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
