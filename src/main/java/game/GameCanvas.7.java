package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import z.playw.brain.Mid;

public final class GameCanvas extends Canvas {
  public static byte menuState = 0;
  public static byte gameState = 0;
  public static byte initialSubState = 0;
  public static byte worldIndex;
  public static byte levelNumber;
  public static short gameMode = -1;
  public static short[] levelScores;
  public static short[] livePoints;
  public static boolean defaultsUsed;
  public static byte currentScreen = 0;
  public static boolean autoPlay = true;
  public static boolean optionEnabled = true;
  public static int counterValue;
  public static int timerValue;
  public static int modeValue;
  public static boolean pendingSend = false;
  public static boolean firstRun = true;
  public static boolean busy = false;
  public static Image backgroundImage;
  public static int cursorX;
  public static int cursorY;
  public static boolean loadComplete = false;
  public static long splashStartTime;
  public static int count = 0;
  public static String[] texts;
  public static Alphabet letterSet = new Alphabet("A^B^C^D^E^F^G^H^I^J^K^L^M^N^O^P^Q^R^S^T^U^V^W^X^Y^Z");
  public static BitmapFont theFont;
  public static Image[] imageArray;
  public static Sprite[] spriteArray;
  public static BitmapFont[] bitmapFontArray;
  public static int repaintCount = 0;
  public static boolean repaintWhileWaiting = false;
  public static byte flagByte = 0;
  public static short[] boardData;
  public static int[] levelData;
  public static boolean[][][] cellFlags;
  public static String[] levelTexts;
  public static short[] savePairs;
  public static boolean[] unlocked;
  public static short[] saveTriples;
  public static byte[] slotValues;
  public static byte[] slotStates;
  public static String recordStoreName = "cm";
  public static final int[] offsets = {-15, -30, -50};
  public static int animationFrame;
  public static boolean boardActive = true;
  public static long clockMillis = 0L;
  public static boolean running = false;
  public static boolean frameUpdated = false;
  public static long loopStartTime;
  public static int timeAccumulator;
  public static int frameCount;
  public static String[] networkTexts;
  public static Entry[] entries;
  public static int playerRank;
  public static int stepSmall = 1;
  public static int stepMedium = 16;
  public static int stepLarge = 256;
  public TextDialog textDialog = null;
  public short[] backgroundData;
  public byte[] byteBuffer = new byte[100];
  public int historyIndex = -1;
  public boolean splashShown = false;
  private int menuScroll = 0;
  private int menuTop;
  private int menuLeft;
  private int menuWidth;
  private int menuHeight;
  private int itemHeight;
  private int visibleCount;
  private int firstVisible;
  private int activeItem = -1;
  private int cursorIndex;
  private int pointerX;
  private int pointerY;
  private int lastFocus = -1;
  public int pageIndex = 0;
  public boolean isSuccess = false;

  private static void resetScene() {
    count = 3;
  }

  // moves the board cursor and marks the selected cell
  private static void handleBoardKey(char key) {
    short[] array;
    int arrayIndex;
    short value;
    switch (key) {
      case '\0':
      case '\u0002':
      case '5':
        if (boardActive) {
          int i = (boardData[40] * 3 + boardData[39]) * 4;
          if (boardData[i + 2] == 0) {
            if (boardData[i + 1] == boardData[43]) {
              boardData[i + 2] = 5;
              array = boardData;
              arrayIndex = 43;
              value = (short) (array[arrayIndex] + 1);
            } else {
              boardActive = false;
              boardData[i + 2] = 6;
              array = boardData;
              arrayIndex = i + 3;
              value = 0;
            }
            array[arrayIndex] = value;
            array = boardData;
            arrayIndex = i + 3;
            value = 0;
            array[arrayIndex] = value;
          }
          break;
        }
        return;
      case '\u0003':
      case '4':
        if (boardData[39] == 0) {
          array = boardData;
          arrayIndex = 39;
          value = (short) (boardData[41] - 1);
        } else {
          array = boardData;
          arrayIndex = 39;
          value = (short) (array[arrayIndex] - 1);
        }
        array[arrayIndex] = value;
        break;
      case '\u0004':
      case '6':
        if (boardData[39] == boardData[41] - 1) {
          array = boardData;
          arrayIndex = 39;
          value = 0;
        } else {
          array = boardData;
          arrayIndex = 39;
          value = (short) (array[arrayIndex] + 1);
        }
        array[arrayIndex] = value;
        break;
      case '\u0005':
      case '2':
        if (boardData[40] == 0) {
          array = boardData;
          arrayIndex = 40;
          value = boardData[42];
        } else {
          array = boardData;
          arrayIndex = 40;
          value = (short) (array[arrayIndex] - 1);
        }
        array[arrayIndex] = value;
        break;
      case '\u0006':
      case '8':
        if (boardData[40] == boardData[42]) {
          array = boardData;
          arrayIndex = 40;
          value = 0;
        } else {
          array = boardData;
          arrayIndex = 40;
          value = (short) (array[arrayIndex] + 1);
        }
        array[arrayIndex] = value;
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
        int i = backgroundData[cursorIndex];
        handleCommand(i);
        break;
      case '\u0001':
        switch (menuState) {
          case 1:
            if (historyIndex >= 0) {
              loadRecord();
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
        if (isSuccess) {
          unlocked[0] = true;
          unlocked[1] = true;
          unlocked[2] = true;
          return;
        }
        break;
      case '7':
        if (isSuccess) {
          for (int b = 0; b < unlocked.length; b++) {
            unlocked[b] = true;
          }
          return;
        }
        break;
      default:
        break;
    }
  }

  private void handleStateKey(char key) {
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
    if (letterSet == null) {
      return;
    }
    while (letterSet.hasPending) {
      char key = letterSet.nextKey();
      switch (letterSet.eventType) {
        case 0:
          checkCheatKey(key);
          onKeyPressed(key);
          break;
        case 1:
          handleStateKey(key);
          break;
        default:
          continue;
      }
      letterSet.eventType = -100;
    }
  }

  private void clearActiveItem() {
    activeItem = -1;
  }

  private void updateScene() {
    switch (count) {
      case 0:
        loadZedImage();
        addScore(1);
        return;
      case 1:
        if (splashShown && clockMillis - splashStartTime > 3000L) {
          addScore(1);
          return;
        }
        break;
      case 2:
        if (loadComplete) {
          addScore(1);
          return;
        }
        break;
      case 3:
        releaseBackground();
        loadSounds();
        if (autoPlay) {
          loadMenuAssets();
        }
        loadSettings();
        loadStrings();
        setState((byte) 4, (byte) 1);
        menuState = 1;
        break;
      default:
        break;
    }
  }

  private void reloadState() {
    repeatPendingNav();
  }

  private boolean readRecords(ByteArrayInputStream byteArrayInputStream)
      throws IOException {
    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

    byte byte0;
    if ((byte0 = dataInputStream.readByte()) == 0) {
      entries = new Entry[0];
    }
    if (byte0 != 0) {
      playerRank = dataInputStream.readInt();
      entries = new Entry[byte0];
      for (int b = 0; b < entries.length; b++) {
        entries[b] = new Entry();
        entries[b].number = dataInputStream.readInt();
        entries[b].name = Mid.readString(byteArrayInputStream);
        byte[] byte1 = new byte[3];
        dataInputStream.read(byte1);
        entries[b].code = new String(byte1);
        entries[b].time = dataInputStream.readLong();
        dataInputStream.readInt();
      }
    }

    return true;
  }

  private boolean validateData() {
    Mid.playerName = loadText(networkTexts[5], 3, 14);
    if (!Mid.playerName.equals("")) {
      return sendName();
    }
    return false;
  }

  public final void runGameLoop() {
    letterSet.reset();
    loopStartTime = System.currentTimeMillis();
    timeAccumulator = 0;
    running = true;
    while (running) {
      frameUpdated = false;
      int elapsed = (int) (timeAccumulator + elapsedMillis());
      // one update for every 80 ms of elapsed time
      while (true) {
        timeAccumulator = elapsed;
        if (timeAccumulator < 80 || !running) {
          break;
        }
        frameUpdated = true;
        update();
        elapsed = timeAccumulator - 80;
      }
      if (frameUpdated) {
        repaint();
        serviceRepaints();
      }
      try {
        Thread.sleep(5L);
      } catch (InterruptedException interruptedexception) {
        interruptedexception.printStackTrace();
      }
    }
    letterSet.reset();
  }

  private static void saveGameData() {
    try {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      for (int byte0 = 0; byte0 < 16; byte0 += 2) {
        dataOutputStream.writeShort(savePairs[byte0]);
        dataOutputStream.writeShort(savePairs[byte0 + 1]);
      }
      for (int byte1 = 0; byte1 < 24; byte1 += 3) {
        dataOutputStream.writeShort(saveTriples[byte1]);
        dataOutputStream.writeShort(saveTriples[byte1 + 1]);
        dataOutputStream.writeShort(saveTriples[byte1 + 2]);
      }
      for (int byte2 = 0; byte2 < 4; byte2++) {
        dataOutputStream.writeShort(livePoints[byte2]);
      }
      for (int byte3 = 0; byte3 < 8; byte3++) {
        dataOutputStream.writeByte(slotValues[byte3]);
        dataOutputStream.writeByte(slotStates[byte3]);
      }
      for (int byte4 = 0; byte4 < 24; byte4++) {
        dataOutputStream.writeBoolean(unlocked[byte4]);
      }
      dataOutputStream.writeBoolean(defaultsUsed);
      Mid.saveRecord(recordStoreName, byteArrayOutputStream);
      dataOutputStream.close();
      byteArrayOutputStream.close();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  // writes the int big-endian at the given offset
  private static void writeIntBytes(byte[] arg0, int arg1, int arg2) {
    arg0[arg1] = (byte) ((arg2 & 0xFF000000) >> 24);
    arg0[arg1 + 1] = (byte) ((arg2 & 0xFF0000) >> 16);
    arg0[arg1 + 2] = (byte) ((arg2 & 0xFF00) >> 8);
    arg0[arg1 + 3] = (byte) (arg2 & 0xFF);
  }

  private void setFullScreen(boolean fullScreen) {
    super.setFullScreenMode(fullScreen);
  }

  private void handleCommand(int command) {
    int i2;
    if (currentScreen == 3) {
      return;
    }
    if (currentScreen == 17) {
      switch (command) {
        case 49:
          TextDialog.showDialog(0, 1, texts[61].toCharArray(), texts[33].toCharArray(), theFont, this, 4);
          return;
        case 50:
          TextDialog.showDialog(0, 1, texts[62].toCharArray(), texts[33].toCharArray(), theFont, this, 4);
          return;
        case 51:
          TextDialog.showDialog(0, 1, texts[63].toCharArray(), texts[33].toCharArray(), theFont, this, 4);
          return;
        case 52:
          TextDialog.showDialog(0, 1, texts[64].toCharArray(), texts[33].toCharArray(), theFont, this, 4);
          return;
        case 53:
          TextDialog.showDialog(0, 1, texts[65].toCharArray(), texts[33].toCharArray(), theFont, this, 4);
          return;
        case 54:
          TextDialog.showDialog(0, 1, texts[66].toCharArray(), texts[33].toCharArray(), theFont, this, 4);
          return;
        case 55:
          TextDialog.showDialog(0, 1, texts[67].toCharArray(), texts[33].toCharArray(), theFont, this, 4);
          return;
        case 56:
          TextDialog.showDialog(0, 1, texts[68].toCharArray(), texts[33].toCharArray(), theFont, this, 4);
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
            i2 = TextDialog.showDialog(1, 1, texts[46].toCharArray(), texts[20].toCharArray(), theFont, this, 3);
            if (i2 == 1) {
              connectOnline();
              return;
            }
            setState((byte) 0, (byte) 1);
            return;
          } catch (Exception exception) {
            break;
          }
        }
        TextDialog.showDialog(0, 1, texts[47].toCharArray(), texts[22].toCharArray(), theFont, this, 4);
        break;
      case 21:
        setState((byte) 5, (byte) 5);
        return;
      case 22:
        TextDialog.showDialog(0, 5, ("" +
            texts[37] + "V." + Mid.version + texts[38]).toCharArray(), texts[22].toCharArray(), theFont, this, 4);
        return;
      case 23:
        i2 = TextDialog.showDialog(1, 1, texts[48].toCharArray(), texts[23].toCharArray(), theFont, this, 3);
        if (i2 == 1) {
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
        setSoundFlags((byte) 0, true, true);
        if (historyIndex >= 0) {
          loadRecord();
          return;
        }
        menuState = 4;
        gameState = 0;
        return;
      case 30:
        Mid.soundEnabled = false;
        Session.getInstance().stopAll();
        if (historyIndex >= 0) {
          loadRecord();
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
        TextDialog.showDialog(0, 1, texts[36].toCharArray(), texts[34].toCharArray(), theFont, this, 4);
        return;
      case 39:
        menuState = 2;
        gameState = initialSubState;
        return;
      case 40:
        i2 = TextDialog.showDialog(1, 1, texts[88].toCharArray(), texts[23].toCharArray(), theFont, this, 3);
        if (i2 == 1) {
          if (autoPlay) {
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
          worldIndex = (byte) (command - 49);
          return;
        }
        TextDialog.showDialog(0, 1, texts[91].toCharArray(), texts[command].toCharArray(), theFont, this, 4);
        return;
      case 57:
      case 58:
      case 59:
        if (isUnlocked(worldIndex * 3 + command - 57)) {
          menuState = 2;
          gameState = 0;
          levelNumber = (byte) (command - 57);
          return;
        }
        TextDialog.showDialog(0, 1, texts[90].toCharArray(), texts[command].toCharArray(), theFont, this, 4);
        return;
      case 76:
        levelScores = new short[4];
        Records.saveResult(clockMillis, 0, 1, 0);
        clockMillis = 0L;
        for (int i = 0; i < levelScores.length; i++) {
          levelScores[i] = 0;
        }
        worldIndex = -1;
        gameMode = 1;
        startNewGame();
        return;
      case 77:
        setState((byte) 11, (byte) 5);
        gameMode = 2;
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
        historyIndex = -1;
        return;
      default:
        return;
    }
    setState((byte) 0, (byte) 1);
  }

  private boolean sendRequest(byte requestCode) {
    if (!checkConnection()) {
      return false;
    }
    Records connectionInstance = null;
    try {
      boolean cancelled = false;
      while (!cancelled) {
        connectionInstance = new Records(0, new ByteArrayOutputStream());

        Thread thread = new Thread(connectionInstance);
        DataOutputStream dos = new DataOutputStream(connectionInstance.requestStream);
        writeHeader(requestCode, dos);
        thread.start();
        TextDialog.compact = true;
        downloadData(networkTexts[6], thread);
        TextDialog.compact = false;
        dos.close();
        if (connectionInstance.status == 0) {
          boolean result = readRecords(connectionInstance.responseStream);
          closeConnection(connectionInstance);
          return result;
        }
        cancelled = handleResult(connectionInstance);
        closeConnection(connectionInstance);
      }
    } catch (Exception exception) {
      showError("-3: " + networkTexts[7]);
      closeConnection(connectionInstance);
      return false;
    }
    closeConnection(connectionInstance);
    return false;
  }

  // pushes screen, flag, cursor and focus into the next 10-byte history slot
  private void saveProgress() {
    if (historyIndex >= 9) {
      return;
    }
    historyIndex++;
    int idx = historyIndex * 10;
    byteBuffer[idx++] = currentScreen;

    byteBuffer[idx++] = flagByte;
    writeIntBytes(byteBuffer, idx, cursorIndex);
    writeIntBytes(byteBuffer, idx + 4, lastFocus);
  }

  private int parseCode(String text) {
    return
        TextDialog.showDialog(1, 1, text.toCharArray(), texts[19].toCharArray(), theFont, this, 3);
  }

  private void repaintIfNeeded() {
    if (repaintWhileWaiting) {
      repaint();
      serviceRepaints();
      repaintCount++;
    }
  }

  private void showError(String message) {
    TextDialog.showDialog(0, 1, message.toCharArray(), texts[19].toCharArray(), theFont, this, 1);
  }

  public final void showNotify() {
  }

  private void downloadData(String msg, Thread thread) throws Exception {
    TextDialog.showAndWait(msg.toCharArray(), texts[19].toCharArray(), theFont, thread, this);
  }

  private String loadText(String prompt, int arg0, int arg1) {
    return
        TextDialog.readInput(prompt.toCharArray(), texts[19].toCharArray(), theFont, this, arg0, arg1);
  }

  public static void releaseAssets() {
    theFont = null;
    System.gc();
  }

  public final void releaseResources() {
    boardData = null;
    levelTexts = null;
    levelData = null;
    for (byte byte0 = 0; byte0 < 15; byte0++) {
      spriteArray[byte0] = null;
    }
    for (byte byte1 = 0; byte1 < 3; byte1++) {
      bitmapFontArray[byte1] = null;
    }
    for (byte byte1 = 0; byte1 < 22; byte1++) {
      imageArray[byte1] = null;
    }
    bitmapFontArray = null;
    spriteArray = null;
    imageArray = null;
    ensureArrays();
    System.gc();
  }

  private static void releaseBackground() {
    backgroundImage = null;
    System.gc();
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
        historyIndex == -1 ? levelScores[0] + levelScores[1] + levelScores[2] + levelScores[3] : 0);
    data.writeByte(0);
  }

  private static final class Entry {
    public int number;
    public String name;
    public String code;
    public long time;

    private Entry() {}
  }
}
