package game;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import game.playw.brain.Mid;

public final class GameCanvas extends Canvas {

    public static byte menuState = 0;
    public static byte gameState = 0;
    public static byte level,
            difficulty;    
    public static byte menuIndex2 = 0;
    
    public static boolean animating = true;
    public static boolean canSelect = true;

    public static int elapsed = 0;
    public static boolean introDone = true;
    
    public static boolean paused = false;
    public static Image bgImage;
    public static int scoreValue;
    public static int coinCount;
    public static int elapsed3 = 0;
    public static int fadeMax;
    public static boolean fadeInFinished = false;
    public static int count = 0;

    public static String[] labels;
    public static BitmapFont font;
    public static Image[] images;
    public static Sprite[] sprites;
    public static BitmapFont[] fonts;

    public static int hitCount = 0;
    public static int missCount = 0;
    public static boolean loading = false;
    public static int boardWidth = 0;
    public static int baseIndex = 0;

    public static int boardSize = baseIndex + 1;

     public static short[] cells;


    public static short[] bestScores;
    public static boolean[] flags;
    public static short[] itemCodes;
    public static byte[] dataBytes;

    public static int clockSeconds = 0;

    public TextDialog activeScreen = null;
    public int selectedIndex = -1;
    public boolean dirty = false;
     private int menuIndex = 0;
    public static int levelMedium = 1;
    public static int levelHard = 2;

    public static int bonus;
    public static int centerX;
    public static int centerY;

    public static boolean blinkOn;
    public static boolean blinkEnabled = true;
    public static boolean blinkPending = true;

    public static long clockMillis = 0L;

    private int cursorX;
    private int clipY;
    private int viewHeight;
    private int[] itemHeights;
    private int contentHeight;
    private int lastKey;

    private int activeItem = -1;
    private long lastNavTime;
    private int cursorIndex;
    private int firstVisible;
    private int focusCol;
    private int lastFocus = -1;
     public int attemptCount = 0;
     public boolean attemptFailed = false;

     public static boolean running = false;

    public static long lastSoundTime = 0L;

    public static int animStep;

    public static LevelEntry[] levelList;

    public static byte lastKey2 = -1;
    public static boolean keyHeld = false;
    public static boolean keyRepeat = false;

    public static byte[] keyMap = { -1, -1, -1, -1, -1, -1 };
    public static int[] keyDelays = { 31000, 2000, 1000, 4000, 3000, 3000 };
    public static int frameCount;
    public static int bufferSize = 4096;

    private static void drawOptionRow(Graphics graphics, int mode, int group, int y) {
        font.setStyle(0);
        font.drawString(graphics, labels[12 + group], 160, y + 2, 0x11);
        font.setStyle(1);
        graphics.setColor(0x71BD);
        graphics.drawRect(35, y + font.lineHeight + 4, 250, (font.lineHeight * 2) + 6);
        
        for (int line = 0; line < 2; line++) {
            font.drawString(graphics, labels[49 + (2 * group) + line], 45, (y + (font.lineHeight * (line + 1)) + (2 * (2 + line)) + 2), 0x14);
            if (mode == 2) {               
                font.drawString(graphics, "" + bestScores[(group * 4) + (line * 2) + 0], 159, (y + (font.lineHeight * (line + 1)) + (2 * (2 + line)) + 2), 0x11);
                font.drawString(graphics, formatClock(bestScores[(group * 4) + (line * 2) + 1]), 255, (y + (font.lineHeight * (line + 1)) + (2 * (2 + line)) + 2), 0x11);
            } else {
                for (int column = 0; column < 3; column++) {                 
                    font.drawString(graphics, "" + itemCodes[(group * 6) + (line * 3) + column], (213 + (column * 26)), (y + (font.lineHeight * (line + 1)) + (2 * (2 + line)) + 2), 0x11);
                }
            }
        }
    }

    private static void drawTrackEntry(Graphics graphics, int index, int y) {
        font.drawString(graphics, levelList[index].name, 40, y + 2, 0x14);
        font.drawString(graphics, levelList[index].info, 280, y + 2, 0x18);
        font.drawString(graphics, levelList[index].number + "", 40, (y + (4 + font.lineHeight)), 0x14);
        font.drawString(graphics, levelList[index].value + "", 245, (y + (4 + font.lineHeight)), 0x18);
        // The highlighted entry blinks white
        if ((frameCount == levelList[index].number) && ((clockMillis % 1000L) > 250L)) {
            graphics.setColor(0xffffff);
        } else {
            graphics.setColor(0x71BD);
        }

        if ((index == 0) || ((index - 1 >= 0) && (frameCount != levelList[index - 1].number))) {
            graphics.fillRect(38, y, 244, 1);
        } else if (index == 0) {
            if ((frameCount == levelList[index].number) && ((clockMillis % 1000L) > 250L)) {
                graphics.setColor(0xffffff);
                graphics.fillRect(38, y, 244, 1);
            }            
        }
        graphics.fillRect(38, (y + (6 + font.lineHeight * 2)), 244, 1);
    }

    private void repeatPendingNav() {
        if (activeItem == -1) {
            return;
        }
        if (((lastKey == 0) && ((clockMillis - lastNavTime) > 400L)) || (lastKey == 1)) {
            navigate(activeItem);
        }
    }

    // Mode 0 moves the cursor item by item, mode 1 scrolls the content by pixels
    private void navigate(int direction) {
        lastNavTime = clockMillis;
        activeItem = direction;
        if (lastKey == 0) {
            int height;
            if (activeItem == 0) {
                if (cursorIndex < itemHeights.length - 1) {
                    cursorIndex++;
                }
                if (contentHeight <= viewHeight || cursorIndex < focusCol) {
                    if (cursorIndex < focusCol - 1 || lastFocus + sumHeights(focusCol, false) <= clipY + viewHeight) {
                        return;
                    
                    }
                } else {
                    focusCol = cursorIndex + 1;
                    if (focusCol > itemHeights.length - 1) {
                        focusCol = itemHeights.length - 1;
                    }
                }
                lastFocus = (clipY + viewHeight) - sumHeights(focusCol, false);
                height = sumHeights(cursorIndex - 1, true);
                if (lastFocus + height < clipY) {
                    lastFocus = clipY - height;                  
                }
                if (lastFocus > clipY) {
                    lastFocus = clipY;
                }
            } else if (activeItem == 1) {
                if (cursorIndex > 0) {
                    cursorIndex--;
                }
                if (contentHeight <= viewHeight || cursorIndex > firstVisible) {
                    if (cursorIndex != firstVisible + 1 || lastFocus + sumHeights(firstVisible - 1, false) >= clipY) {
                        return;
                    }
                } else {                 
                    firstVisible = cursorIndex - 1;                  
                    if (firstVisible < 0) {
                        firstVisible = 0;               
                    }
                }
                lastFocus = clipY - sumHeights(firstVisible - 1, true);
                height = sumHeights(cursorIndex, false);               
                if (lastFocus + height > clipY + viewHeight) {
                    lastFocus = (clipY + viewHeight) - height;
                }
                if (lastFocus + contentHeight < clipY + viewHeight) {
                    lastFocus = clipY;
                }
            }
        } else if (lastKey == 1) 
    
        {
            if (contentHeight > viewHeight) {
                if (activeItem == 0) {
                    lastFocus -= 2;
                    if (lastFocus + contentHeight < (clipY + viewHeight)) {
                        lastFocus = (clipY + viewHeight) - contentHeight;
                    }
                } else if (activeItem == 1) {
                    lastFocus += 2;
                    if (lastFocus > clipY) {
                        lastFocus = clipY;
                    }
                }
            }
        }
        computeVisibleRange();
    }

    private void drawItemGroup(int group, int[] heights, int x, int y, int width, boolean focused, int selected, short[] mask) {
        layout(group, heights, x, y, width, focused, selected, 0, -1, mask);
    }

    private static void drawFadeOverlay(Graphics graphics) {
        if ((animStep > 500) && 8 == gameState) {
            if (blinkOn == blinkEnabled) {
                sprites[1].drawFrame(graphics, 0, 160, 120, (byte) 0);
            } else {
                sprites[1].drawFrame(graphics, 1, 160, 120, (byte) 0);
                blinkPending = true;
            }
        }
    }

    // The needle covers the first half turn over the first limit and the second half over the second one
    private static void drawDial(Graphics graphics) {
        int shakeX = 0;
        int shakeY = 0;
        int shake = ((bonus + 10000) > (prizeValues[2 * level + 16 * difficulty] + prizeValues[2 * level + 16 * difficulty + 1])) ? 1 : 0;
        if ((shake != 0) && (gameState != 12)) {
            shakeX = randomRange(-3, 3);
            shakeY = randomRange(-3, 3);
        }
        int angle;
        if (bonus < prizeValues[2 * level + 16 * difficulty]) {
            angle = (180 * bonus) / prizeValues[2 * level + 16 * difficulty];
        } else {
            int overflow = bonus - prizeValues[2 * level + 16 * difficulty];
            angle = (180 * overflow) / prizeValues[2 * level + 16 * difficulty + 1];
            angle += 180;
        }
        angle -= 90;
        int tipX = (int)(centerX + shakeX + ((cosDegrees(angle) * 7L) >> 10));
        int tipY = (int)(centerY + shakeY + ((lookupCos(angle) * 7L) >> 10));
        if ((angle > 170) && (angle < 190)) {
            if (level == 3) {               
                sprites[13].drawAnimation(graphics, 1, clockMillis, 25, 41, true);
            } else {
                sprites[13].drawAnimation(graphics, 1, clockMillis, centerX, centerY, true);
            }
        } else {
            sprites[13].drawAnimation(graphics, 0, clockMillis, centerX + shakeX, centerY + shakeY, true);        
            graphics.setColor(2390942);          
            drawThickLine(graphics, centerX + shakeX, centerY + shakeY, tipX, tipY);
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
                    drawFadeState(graphics);
                    break;
                case 1:
                    paintScreen(graphics);
                    break;
                case 4:
                    if (gameState > 0) {
                        graphics.drawImage(images[15], 0, 0, 20);
                        graphics.setClip(0, 0, 320, 240);
                        font.drawString(graphics, labels[74], 320 - (((320 + font.charsWidth(labels[74].toCharArray())) * animStep) / 5000), 15, 0x14);
                    }
                    break;
                case 7:
                    if (gameState > 0) {
                        drawHeader(graphics);                  
                        drawList(graphics, false);                
                        drawFlags(graphics, 1);
                    }
                    break;
                case 6:
                    if (gameState == 0) {                    
                        if (!introDone) {
                            drawHeader(graphics);
                            drawList(graphics, false);
                            drawFlags(graphics, 4);
                        }
                        drawStripes(graphics);
                    } else if (gameState > 2) {
                        drawHeader(graphics);
                        drawList(graphics, false);
                        drawFlags(graphics, 4);
                    }
                    break;
                case 5:
                    if (gameState == 1) {
                        if (!introDone) {
                            drawClock(graphics);
                        }
                        drawStripes(graphics);
                    } else if (gameState > 0) {
                        drawClock(graphics);
                    }
                    break;
                case 8:
                    drawClosingBars(graphics);
                    break;
                case 2:
                    if (gameState > 3) {
                        switch (level) {
                            case 0:
                                drawPlayfield(graphics);                       
                                drawDial(graphics);
                                drawFadeOverlay(graphics);
                                break;
                            case 1:
                                drawRomanHelp(graphics);                      
                                drawDial(graphics);
                                drawFadeOverlay(graphics);
                                break;
                            case 2:
                                drawBonusScreen(graphics);
                                drawFadeOverlay(graphics);
                                break;
                            case 3:
                                drawInfoScreen(graphics);
                                drawDial(graphics);
                                drawFadeOverlay(graphics);
                                break;
                            case 4:
                                drawTrack(graphics);                        
                                drawDial(graphics);
                                drawFadeOverlay(graphics);
                                break;
                            case 5:
                                drawLevelSummary(graphics);
                                drawDial(graphics);
                                drawFadeOverlay(graphics);
                                break;
                            case 6:
                                drawGrid(graphics);
                                drawDial(graphics);
                                drawFadeOverlay(graphics);
                                break;
                            case 7:
                                drawTiles(graphics);
                                drawDial(graphics);
                                drawFadeOverlay(graphics);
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
                            if (-1 == sprites[5].drawAnimationOnce(graphics, 0, animStep - 1000, 160, posY, (byte) 0, false)) {
                                setPhaseModeAgain();
                            }
                        }
                        fillCenteredLines(graphics, 320 - 10, 240 - 6, 6, false, 0);
                    } else if (gameState == 1) {                
                        drawSweep(graphics);
                    }
                    break;           
            }
            if (attemptFailed) {
                graphics.setColor(16711680);
                graphics.fillRect(0, 0, 5, 5);
            }
        }
    }

    private void drawFadeState(Graphics graphics) {
        dirty = false;
        switch (count) {
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.drawImage(bgImage, scoreValue, coinCount, 20);
                break;
            case 2:
                fadeInFinished = true;
            case 3:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                break;
        }
        dirty = true;
    }

    private static void drawProgressBar(Graphics graphics) {
        if (boardWidth == baseIndex) 
        {  
            graphics.setColor(0xEADBF8);            
            graphics.fillRect(0, 0, 320, 240);           
            sprites[14].drawFrame(graphics, hitCount, 160, 120, (byte) 0);
        } 
        else 
        {         
            graphics.setColor(9643149);         
            graphics.fillRect(4, 234, 312, 4);          
            graphics.setColor(0);           
            graphics.fillRect(5, 235, 310, 2);
            graphics.setColor(0xEADBF8);
            graphics.fillRect(5, 235, (hitCount * 310) / missCount, 2);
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

        ((MIDlet) Mid.instance).platformRequest(Mid.serverUrl + "?dat=" + code);

        running = false;
    }

    private void loadSounds() 
    {
        loading = true;     
        missCount = 7;        
        hitCount = 0;
        repaintIfNeeded();  
        keyMap[0] = SoundManager.getInstance().loadSound("menu.mid");      
        repaintIfNeeded();       
        keyMap[1] = SoundManager.getInstance().loadSound("loose.mid");       
        repaintIfNeeded();      
        keyMap[2] = SoundManager.getInstance().loadSound("newrecord.mid");       
        repaintIfNeeded();       
        keyMap[3] = SoundManager.getInstance().loadSound("timeout.mid");      
        repaintIfNeeded();      
        keyMap[4] = SoundManager.getInstance().loadSound("unblock.mid");        
        repaintIfNeeded();      
        keyMap[5] = SoundManager.getInstance().loadSound("win.mid");                
        repaintIfNeeded();
    }

public static void playSound(byte soundKey) 
{
    if (Mid.soundEnabled) {     
        if ((keyRepeat
                || (keyHeld && System.currentTimeMillis() - lastSoundTime > keyDelays[soundKey]))) 
        {
            SoundManager.getInstance().stopAll();             
            SoundManager.getInstance().play(soundKey);
            lastSoundTime = System.currentTimeMillis();
            keyRepeat = false;
        }
    }
}

    private static void setSoundFlags(byte key, boolean held, boolean repeat) {
        lastKey2 = key;
        keyHeld = held;
        keyRepeat = repeat;
    }

    private static void increaseLevel(int index) {
        if (dataBytes[index] < 2) {
            dataBytes[index] = (byte)(dataBytes[index] + 1);
        }
    }

    private static void decreaseLevel(int index) {
        if (dataBytes[index] > 0) {
            dataBytes[index] = (byte)(dataBytes[index] - 1);
        }
    }

    private static void unlockItem(int index) {
        flags[index] = true;
    }

    private static boolean isUnlocked(int index) {
        return flags[index];
    }

    private static void advanceStage() {
        int stage;
        int half = level >> 1;
        stage = (half < 0) ? 0 : (half + 1);
       
        stage = ((flags[(2 * stage + 1) * 3] ? randomRange(0, 1) + (stage << 1) : stage << 1));
        
        level = (byte)stage;
        difficulty = dataBytes[level];
        
        menuState = 2;
        gameState = 0;
       
    }

}
