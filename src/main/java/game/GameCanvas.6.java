package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import z.playw.brain.Mid;

// Game canvas; among others it holds the per-frame update, the key handlers
// and the digit-entry helpers of the menu and play states.
public final class GameCanvas extends Canvas {

    public static byte menuState = 0;

    public static byte gameState = 0;

    public static byte menuSelection = 0;

    public static byte level;

    public static byte difficulty;

    public static short selectedIndex2 = -1;

    public static short[] bestTimes;

    public static boolean defaultsUsed;

    public static byte menuIndex2 = 0;

    public static boolean animating = true;

    public static boolean autoPlay = true;

    public static boolean canSelect = true;

    public static int elapsed2;

    public static boolean hasSpecialMode = true;

    public static boolean canAdvance = true;

    public static boolean paused = false;

    public static int coinCount;

    public static int elapsed3;

    public static long elapsedMs;

    public static String[] labels;
    public static Alphabet letterSet = new Alphabet("A^B^C^D^E^F^G^H^I^J^K^L^M^N^O^P^Q^R^S^T^U^V^W^X^Y^Z");

    public static BitmapFont font;

    public static Image[] images;

    public static int hitCount = 0;

    public static short[] cells;

    public static String[] labels2;

    public static short[] bestScores;

    public static boolean[] flags;

    public static byte[] dataBytes;

    public static byte[] completed;

    public static int levelHard = 2;

    public static String dataFileName = "cm";

    public static final int[] penalties = {-15, -30, -50};

    public static int correctCount;

    public static int wrongCount;

    public static int bonus;

    public static int centerY;

    public static boolean blinkOn;

    public static boolean blinkEnabled = true;

    public static boolean rightWinValue = false;

    public static long clockMillis = 0;

    public static boolean running = false;

    public static int animStep;
    public static String[] highscoreNames;
    public static ListEntry[] levelList;
    public static int frameCount;
    public static int barWidth;
    public static int barHeight;

    public static int cellSize = 16;

    public int selectedIndex = -1;

    private int cursorX;

    private int cursorY;

    private int clipY;

    private int areaWidth;

    private int clockTicks;

    private int frames;

    private int lastKey;

    private int activeItem = -1;

    public boolean attemptFailed = false;

    public static byte lastKey2 = -1;

    private void update() {
        clockMillis += 80;
        animStep += 80;
        updateClock();
        playSound(lastKey2);
        switch (menuState) {
            case 0:
                updateScene();
                break;
            case 1:
                reloadState();
                break;
            case 2:
                switch (gameState) {
                    case 0:
                        selectedIndex = -1;
                        bonus = 0;
                        correctCount = 0;
                        wrongCount = 0;
                        if (animating) {
                            loadPage5Assets();
                        }
                        MessageBox.showDialog(0, 4, labels[61 + level].toCharArray(), labels[49 + level].toCharArray(), font, this, 1);
                        loadStageAssets();
                        runPhase();
                        gameState = 1;
                        return;
                    case 1:
                        if (advanceSweep()) {
                            setPhaseMode();
                            gameState = 4;

                            if (selectedIndex2 == 1) {
                                difficulty = dataBytes[level];
                            }

                            animStep = 0;
                            Timer.tick();
                            Timer.tick();
                            Timer.start(Timer.now());
                            setSoundFlags((byte) 0, false, false);

                        }
                        return;

                    case 3:
                        runPhase();
                        setPhaseMode();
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
                                shuffleTiles();
                                return;

                            case 5:
                                updateEnemies();

                                return;

                            default:
                                break;

                        }
                        return;
                    case 6:
                        checkTimeout();

                        switch (level) {
                            case 0:
                                advanceTimers();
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
                                boolean eval = true;
                                if (cells[64] >= 0) {
                                    cells[64] += 80;
                                }
                                for (int i = 0; i < 60; i += 5) {
                                    if (cells[i + 1] == 6 || cells[i + 1] == 7) {
                                        cells[i + 0] += 50;
                                        if (cells[i + 0] > 1000) {
                                            cells[i + 0] = 1000;
                                        } else {
                                            eval = false;
                                        }
                                    }
                                }
                                if (eval) {

                                    if (cells[63] == 1) {
                                        if (cells[62] - 1 == difficulty) {
                                            animStep = 0;
                                            gameState = 8;
                                            blinkOn = blinkEnabled;
                                            correctCount++;

                                        } else {
                                            gameState = 6;
                                        }
                                    } else {
                                        animStep = 0;
                                        gameState = 8;
                                        blinkOn = rightWinValue;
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
                                advanceTimers();
                                break;
                        }
                        if (animStep > 2500) {
                            if (isSolved()) {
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
                advanceTimers();
                return;
            case 3:
                if (gameState == 0) {
                    if (canSelect) {
                        loadIntroAssets();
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
                    setSoundFlags(newState, false, true);
                    MessageBox.showDialog(0, 3, labels[labelIndex].toCharArray(), labels[49 + level].toCharArray(), font, this, 1);
                    if (cells[5] != -1) {
                        countPlay();
                    }
                    if (selectedIndex2 == 1) {
                        labelIndex = 0;

                        if (cells[5] == 0 || (cells[5] == 1 && completed[level] == 1 && difficulty != 2)) {
                            completed[level] = 0;
                            labelIndex = 80;
                            increaseLevel(level);
                        } else if (cells[5] == 1 && difficulty != 2) {
                            completed[level] = 1;
                            labelIndex = 81;
                        } else if (cells[4] < 20 && completed[level] != -1 && difficulty != 0) {
                            completed[level] = -1;
                            labelIndex = 82;
                        } else if (cells[4] < 20 && completed[level] == -1 && difficulty != 0) {
                            completed[level] = 0;
                            labelIndex = 83;
                            decreaseLevel(level);
                        }


                        if (labelIndex != 0) {
                            MessageBox.showDialog(0, 3, labels[labelIndex].toCharArray(), labels[49 + level].toCharArray(), font, this, 1);
                        }

                        if (cells[5] == 0 && !isUnlocked(3 * (1 + level/2*2))) {
                            unlockItem(3 * (1 + level/2*2));
                            MessageBox.showDialog(0, 3, (labels[92] + labels[49 + (1 + level/2*2)]).toCharArray(), labels[49 + (1 + level/2*2)].toCharArray(), font, this, 1);
                        }

                    } else {
                        if ((cells[5] == 1 || cells[5] == 0) && difficulty < 2) {

                            if (!isUnlocked(level * 3 + difficulty + 1)) {
                                unlockItem(level * 3 + difficulty + 1);
                                setSoundFlags((byte) 4, false, true);
                                MessageBox.showDialog(0, 3, (labels[93]+ " "+labels[49 + level]).toCharArray(), labels[49 + level].toCharArray(), font, this, 1);
                            }
                        }
                    }

                    if (recordScore(cells[3])) {
                        setSoundFlags((byte) 2, false, true);
                        MessageBox.showDialog(0, 3, (labels[75] + " " + formatClock(bestScores[level * 2 + 1]) + " " + bestScores[level * 2]).toCharArray(), labels[49 + level].toCharArray(), font, this, 1);
                    }
                    saveGameData();
                    if (selectedIndex2 == 1) {
                        bestTimes[level >> 1] = (short) cells[3];

                        if (level < 6) {
                            advanceStage();
                        } else {
                            menuState = 5;
                            gameState = 0;
                        }
                    } else {
                        if (autoPlay) {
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
                    Image[] target = images;
                    ImageLoader.init();
                    target[15] = ImageLoader.load("splashscreen.png");
                    animStep = 0;
                    gameState = 1;
                    return;
                } else if (animStep > 5000) {
                    menuState = 1;
                    gameState = 0;
                    MessageBox.showDialog(0, 1, String.valueOf(labels[73]).toCharArray(), labels[72].toCharArray(), font, this, 1);
                    setState((byte) 0, (byte) 1);
                    return;
                }
                break;
            case 5:
                if (gameState == 1) {
                    if (tickWipe()) {
                        gameState = menuSelection;
                        return;
                    }
                } else if (gameState == 0) {
                    releaseResources();
                    initSprites();

                    menuSelection = gameState;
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
                    startRound();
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
                    showResults();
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

    private void showResults() {

        Records.add(clockMillis, 0, 1, 0);
        clockMillis = 0;
        barWidth = 6 + font.height * 2;
        barHeight = barWidth * levelList.length;

        drawItemGroup(3, new int[]{35, 60, 250, 155}, levelList.length, barWidth, 0, false, 1, null);
    }

    private void onKeyPressed(char key) {
        switch (menuState) {
            case 0:
                resetScene();
                break;
            case 1:
                activeItem = -1;
                handleActionKey(key);
                break;
            case 2:
                if (key == '\u0001') {
                    Mid.pause();
                }
                // test keys that end the round with a fixed result
                if (attemptFailed) {
                    if (key == '1') {
                        correctCount = 0;
                        wrongCount = 10;
                        bonus = 414000;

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
                        bonus = (prizeValues[level * 2 + difficulty * 16] << 2) / 3;
                    }
                }
                switch (level) {
                    case 0:
                        if (gameState == 6) {
                            handleBoardKey(key);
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
                            editTime(key);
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
                            editCode(key);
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
                MessageBox.showDialog(0, 1, String.valueOf(labels[73]).toCharArray(), labels[72].toCharArray(), font, this, 1);
                setState((byte) 0, (byte) 1);
                break;
            case 5:
                if ((selectedIndex != -1 && key == '\u0001') || (selectedIndex == -1 && (key == '\0' || key == '5'))) {
                    if (gameState == 2) {
                        gameState = 3;
                        animStep = 0;
                    } else if (gameState >= 3) {

                        if (selectedIndex == -1) {

                            saveGameData();

                            if (autoPlay) {
                                releaseResources();
                                loadMenuAssets();
                            }
                            menuState = 1;
                            gameState = 0;
                            if (Mid.onlineEnabled && MessageBox.showDialog(1, 1, highscoreNames[0].toCharArray(), labels[19].toCharArray(), font, this, 3) == 1) {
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
                activeItem = -1;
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

    private static void editTime(char key) {
        String temp2, temp3;
        if (key >= '0' && key <= '9') {
            temp2 = labels2[0].substring(0, (int) cells[15]);
            temp3 = labels2[0].substring(cells[15] + 1, 5);
            labels2[0] = temp2 + String.valueOf(key) + temp3;
            cells[15]++;
            // skip the separator between hours and minutes
            if (cells[15] == 2) {
                cells[15]++;
            }
            if (cells[15] == 5) {
                if (parseHoursMinutes(labels2[0]) == cells[14] - cells[13]) {
                    blinkOn = blinkEnabled;
                    correctCount++;

                } else {
                    blinkOn = rightWinValue;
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
                temp2 = labels2[0].substring(0, (int) (cells[15] - 1));
                temp3 = labels2[0].substring((int) cells[15], 5);
                labels2[0] = temp2 + "_" + temp3;
                cells[15]--;
            }

        }

    }

    private static void editNumber(char key) {
        String temp2, temp3;
        if (key >= '0' && key <= '9') {
            temp2 = labels2[1].substring(0, (int) cells[1]);
            temp3 = labels2[1].substring(cells[1] + 1, difficulty + 1);
            labels2[1] = temp2 + String.valueOf(key) + temp3;
            cells[1]++;
            if (cells[1] == difficulty + 1) {
                if (parseInt(labels2[1]) == cells[2]) {
                    blinkOn = blinkEnabled;
                    correctCount++;

                } else {
                    blinkOn = rightWinValue;
                    wrongCount++;
                }
                animStep = 0;
                gameState = 8;

            }
        } else if (key == '\t' || key == '*') {
            if (cells[1] > 0) {
                temp2 = labels2[1].substring(0, (int) (cells[1] - 1));
                temp3 = labels2[1].substring((int) cells[1], difficulty + 1);
                labels2[1] = temp2 + "_" + temp3;
                cells[1]--;
            }

        }

    }

    private static void editCode(char key) {
        if (key >= '0' && key <= '9') {

            labels2[cells[7]] = String.valueOf(key);
            cells[7]++;
            if (cells[7] == 3) {
                if (labels2[0].equals(String.valueOf(cells[0])) && labels2[1].equals(String.valueOf(cells[1])) && labels2[2].equals(String.valueOf(cells[2]))) {
                    blinkOn = blinkEnabled;
                    correctCount++;

                } else {
                    blinkOn = rightWinValue;
                    wrongCount++;
                }
                animStep = 0;
                gameState = 8;

            }
        } else if (key == '\t' || key == '*') {
            if (cells[7] > 0) {
                labels2[cells[7] - 1] = "_";
                cells[7]--;
            }

        }

    }

    private static boolean isTarget(int value) {
        if (level == 7 && cells[1] == value) {
            return true;
        } else if (level == 6 && countPlacements() == value) {
            return true;
        }
        return false;
    }

    private void editDigits(char key) {
        String temp2, temp3;
        int index = 17;
        if (level == 7) {
            index = 2;
        }

        if (key >= '0' && key <= '9') {
            temp2 = labels2[0].substring(0, (int) cells[index]);
            temp3 = labels2[0].substring(cells[index] + 1, 2);
            labels2[0] = temp2 + String.valueOf(key) + temp3;
            cells[index]++;
            if (cells[index] == 2) {
                if (isTarget(parseInt(labels2[0]))) {
                    blinkOn = blinkEnabled;
                    correctCount++;

                } else {
                    blinkOn = rightWinValue;
                    wrongCount++;
                }
                animStep = 0;
                gameState = 8;

            }
        } else if (key == '\t' || key == '*') {
            if (cells[index] > 0) {
                temp2 = labels2[0].substring(0, (int) (cells[index] - 1));
                temp3 = labels2[0].substring((int) cells[index], 2);
                labels2[0] = temp2 + "_" + temp3;
                cells[index]--;
            }

        }

    }

    private static void editDuration(char key) {
        String temp2, temp3;
        if (key >= '0' && key <= '9') {
            temp2 = labels2[0].substring(0, (int) cells[10]);
            temp3 = labels2[0].substring(cells[10] + 1, 5);
            labels2[0] = temp2 + String.valueOf(key) + temp3;
            cells[10]++;
            if (cells[10] == 2) {
                cells[10]++;
            }
            if (cells[10] == 5) {
                int end = cells[4] + cells[5] * 60;
                int start = cells[0] + cells[1] * 60;
                if (end - start < 0) {
                    short t = (short) ((720 - (end - start)) / 20);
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
                temp2 = labels2[0].substring(0, (int) (cells[10] - 1));
                temp3 = labels2[0].substring((int) cells[10], 5);
                labels2[0] = temp2 + "_" + temp3;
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
}
