package game;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.brain.Mid;

public final class GameCanvas extends Canvas {
	public static byte menuState = 0;
	public static byte gameState = 0;
	public static byte level;
	public static byte difficulty;
	public static short selectedIndex2 = -1;
	public static byte menuIndex2 = 0;
	public static int currentIndex;
	public static boolean canAdvance = true;
	public static boolean dataLoaded = false;
	public static boolean firstRun = true;
	public static long elapsedMs;
	public static int count = 0;
	public static String[] labels;
	public static BitmapFont font;
	public static Image[] images;
	public static Sprite[] sprites;
	public static BitmapFont[] fonts;
	public static int boardWidth = 0;
	public static int baseIndex = 0;
	public static int boardSize = baseIndex + 1;
	public static byte flagByte = 0;
	public static short[] cells;
	public static int[] enemySlots;
	public static boolean[][][] collisionMap;
	public static String[] labels2;
	public static byte[] dataBytes;
	public static int clockSeconds = 0;
	public static int levelMedium = 1;
	public static int levelHard = 2;
	public static final int[] delayTable = { 20, 40, 80 };
	public static int correctCount;
	public static int wrongCount;
	public static int bonus;
	public static long clockMillis = 0;
	public static int animStep;
	public static String[] highscoreNames;
	public static int bufferSize = 4096;
	public short[] backgroundData;
	public int[] slots = new int[4];
	private int menuIndex = 0;
	private int cursorX;
	private int cursorY;
	private int clipY;
	private int areaWidth;
	private int areaHeight;
	private int[] itemHeights;
	private int contentHeight;
	private int frames;
	private short[] icons;
	private int lastKey;
	private boolean hasSelection;
	private int cursorIndex;
	private int firstVisible;
	private int lastFocus = -1;
	public int attemptCount = 0;
	public boolean attemptFailed = false;
	public char[] cheatCode = { 57, 55, 49, 48, 51 }; // 9, 7, 1, 0, 3


	private static void initCells2() {
		labels2 = new String[1];
		labels2[0] = "__:__";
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

	private static void initShuffled() {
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

		cells[37] = (short) ((224 - sprites[4].frameWidth(0) * 3) / 4);
		cells[38] = (short) ((224 - sprites[4].frameHeight(0) * (difficulty + 1)) / (difficulty + 2));
		cells[41] = 3;
		cells[42] = (short) difficulty;
	}

	private static void initRomanLabels() {
		cells = new short[3];
		labels2 = new String[2];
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
					part = repeatString(numerals[digit][0], repeats);
					break;
				}
				case 1: {
					int repeats = randomRange(0, 3);
					total += values[digit][1] + repeats * values[digit][0];
					buffer = new StringBuffer().append(numerals[digit][1]);
					part = repeatString(numerals[digit][0], repeats);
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
		labels2[0] = text;
		labels2[1] = "";

		for (int digit = 0; digit < difficulty + 1; digit++) {
			labels2[1] = new StringBuffer().append(labels2[1]).append("_").toString();
		}
	}

	private static boolean isFree(int x, int y, int layer) {
		// a cell above the ground needs a filled cell below it
		if (layer != 0 && !collisionMap[x][y][layer - 1]) {
			return false;
		}

		return true;
	}

	private static int markCells(int layer, int size, int limit) {
		int marked = 0;

		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				if (isFree(x, y, layer)) {
					collisionMap[x][y][layer] = true;
					if (++marked >= limit) {
						return marked;
					}
				}
			}
		}

		return marked;
	}

	private static void initCellGrid() {
		cells = new short[3];
		collisionMap = new boolean[4][4][4];
		int width = randomRange(1, 4);
		int depth = randomRange(1, 4);
		int layers = randomRange(1, difficulty == 0 ? 1 : difficulty == 1 ? 2 : 4);
		int total = 0;

		for (int layer = 0; layer < layers; layer++) {
			int limit = randomRange(1, width * depth);
			total += markCells(layer, difficulty + 2, randomRange(1, (difficulty + 2) * 2));

			for (int x = 0; x < width; x++) {
				for (int y = 0; y < depth; y++) {
					if (x * y < limit && randomRange(0, 1) == 1 && !collisionMap[x][y][layer] && isFree(x, y, layer)) {
						collisionMap[x][y][layer] = true;
						total++;
					}
				}
			}
		}

		labels2 = new String[1];
		labels2[0] = "__";
		cells[1] = (short) total;
	}

	private static void shuffleTiles() {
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

	private static void advanceTimers() {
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
				buffer.append(new StringBuffer()
						.append(source.substring(0, pos - length + target.length()))
						.append(replacement)
						.toString());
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
	public static long lookupCos(int angle) {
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

		return sign * curveTable[angle];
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

		count = 0;
		gameState = 0;
		menuState = 0;
		menuIndex2 = 0;
	}

	private void layout(int i, int[] clDimesions, int items, int itemHeight, int version, boolean alignCenter, int itemCursor, int cursorType, int key, short[] icons) {
		int[] itemHeights = new int[items];

		for (int i1 = 0; i1 < itemHeights.length; ++i1) {
			itemHeights[i1] = itemHeight;
		}

		layoutItems(i, clDimesions, itemHeights, version, alignCenter, itemCursor, cursorType, key, icons);
	}

	private void layoutItems(int i, int[] clDimensions, int[] itemHeights, int itemsVersion, boolean alignCenter, int itemCursor, int cursorType, int key, short[] icons) {
		cursorX = i;
		this.itemHeights = itemHeights;
		frames = itemsVersion;

		menuIndex = 0;

		if (clDimensions[3] < measureItems(itemHeights.length - 1, true)) {
			menuIndex = 8;
		}

		cursorY = clDimensions[0];

		clipY = clDimensions[1] + menuIndex;

		areaWidth = clDimensions[2];
		areaHeight = clDimensions[3] - (menuIndex << 1);

		this.icons = icons;
		if (this.icons != null) {
			clipY += 12;
			areaHeight -= 24;
		}

		lastKey = itemCursor;

		hasSelection = true;
		if (lastKey == 1) {
			hasSelection = false;
		}

		cursorIndex = cursorType;

		firstVisible = 0;
		lastFocus = key;

		contentHeight = measureItems(itemHeights.length - 1, true);

		boolean allSame = true;
		int sample = itemHeights[0];
		for (int i0 = 1; i0 < itemHeights.length && allSame; ++i0) {
			if (sample != itemHeights[i0]) {
				allSame = false;
			}
		}

		if (contentHeight <= areaHeight) {
			lastFocus = clipY + (areaHeight - contentHeight >> 1);
		} else {
			if (alignCenter && allSame) {
				// shrink the area to a whole number of items and center it
				int visibleCount = areaHeight / (itemHeights[0] + itemsVersion);
				int visibleHeight = (visibleCount * (itemHeights[0] + itemsVersion));

				if (visibleHeight + itemHeights[0] <= areaHeight) visibleHeight += itemHeights[0];
				else visibleHeight -= itemsVersion;

				clipY += areaHeight - visibleHeight >> 1;
				areaHeight = visibleHeight;
			}

			if (lastFocus == -1) {
				lastFocus = clipY - measureItems(firstVisible - 1, true);
			}
		}

		computeVisibleRange();
	}

	private static void addScore(int score) {
		elapsedMs = clockMillis;
		count += score;
	}

	private boolean checkConnection() {
		if (!Mid.activationKey.equals("")) {
			return true;
		}

		if (parseCode(highscoreNames[2]) == 2) {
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
					sendNameWait(highscoreNames[8], thread);
					TextDialog.compact = false;
					if (records.status == 0) {
						closeConnection(records);
						return validateData();
					}

					done = handleResult(records);
					closeConnection(records);
				} while (Mid.activationKey.equals(""));

				Mid.saveSettings();
				return true;
			} catch (Exception ex) {
				showError(new StringBuffer().append("-1: ").append(highscoreNames[7]).toString());
				closeConnection(records);
				return false;
			}
		}

		closeConnection(records);
		return false;
	}

	private void checkCheatKey(char key) {
		if (key == cheatCode[attemptCount]) {
			++attemptCount;

			if (attemptCount != cheatCode.length) {
				return;
			}

			attemptFailed = !attemptFailed;
		}

		attemptCount = 0;
	}

	private boolean handleResult(Records record) throws Exception {
		int code;

		switch (record.status) {
			case 1:
				showError(highscoreNames[9]);
				return true;
			case 2:
				showError(highscoreNames[10]);
				if (!validateData()) {
					return true;
				}

				return false;
			case 3:
				Mid.pendingKey = (Mid.readString(record.input)).toUpperCase();
				code = parseCode(new StringBuffer().append(highscoreNames[11]).append(" ").append(Mid.pendingKey).toString());
				if (code == 2) {
					if (!validateData()) {
						return true;
					}

					return false;
				}
				break;
			case 4:
				Mid.activationKey = (Mid.readString(record.input)).toUpperCase();
				Mid.saveSettings();
				showError(new StringBuffer().append(highscoreNames[13]).append(" ").append(Mid.activationKey).toString());
				return true;
			case 5:
				showError(highscoreNames[12]);
				Mid.pendingKey = "";
				return true;
			case 6:
				code = parseCode(new StringBuffer().append(String.valueOf((byte) record.input.read())).append(": ").append(highscoreNames[7]).append(". ").append(highscoreNames[14]).toString());
				if (code == 2) {
					return true;
				}
				break;
			default:
				code = parseCode(new StringBuffer().append(highscoreNames[7]).append(". ").append(highscoreNames[14]).toString());
				if (code == 2) {
					return true;
				}
				break;
		}

		return false;
	}

	private static boolean isSolved() {
		boolean flag = false;

		if (correctCount + wrongCount == 10) {
			flag = true;
		}

		return flag;
	}

	private void checkTimeout() {
		bonus += 80;

		if (bonus > prizeValues[level * 2 + difficulty * 16] + prizeValues[level * 2 + difficulty * 16 + 1]) {
			gameState = 11;
			animStep = 0;

			setSoundFlags((byte) 3, false, true);
		}
	}

	private void initLayout() {
		backgroundData = menuIndex2 != 3 ? tileLayouts[menuIndex2] : Mid.customLayout;

		switch (menuIndex2) {
			case 0:
				slots[0] = 80;
				slots[1] = 75;
				slots[2] = 170;
				slots[3] = 160;

				break;

			default:
				slots[0] = 80;
				slots[1] = 75;
				slots[2] = 170;
				slots[3] = 160;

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
				sendNameWait(highscoreNames[6], thread);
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
			showError(new StringBuffer().append("-2: ").append(highscoreNames[7]).toString());
			closeConnection(records);
			return false;
		}

		closeConnection(records);
		return false;
	}

	private static void fillCenteredLines(Graphics g, int x, int y, int lineCount,
										  boolean evenWidth, int color) {
		g.setColor(color);
		int alignmentOffset = 0;
		if (!evenWidth) alignmentOffset = lineCount - 1;

		for (int i = 0; i < lineCount; i++) {
			g.drawLine(x - (alignmentOffset - i), y + i, x + alignmentOffset - i, y + i);
		}
	}

	private void paintScreen(Graphics g) {
		drawHeader(g);
		g.setClip(0, 0, 320, 240);
		boolean moveCursor = drawList(g, true);
		if (menuIndex2 == 3) {
			font.drawString(g, Mid.customTitles[Mid.customIndex], 165, 60, 3);
		} else if (menuIndex2 == 17) {
			font.drawString(g, labels[33], 165, 61, 3);
		} else {
			font.drawString(g, labels[menuIndex2], 165, 61, 3);
		}
		drawFlags(g, flagByte);
		if (sprites[12] != null) {
			sprites[12].drawFrame(g, (moveCursor ? 1 : 0), 80, 223 - sprites[12].frameHeight(0), (byte) 0);
		}
		if (images[19] != null) {
			g.drawImage(images[19], 285, 100, 17);
		}
	}
}
