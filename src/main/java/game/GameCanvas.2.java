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
	public static byte menuIndex2 = 0;
	public static int stateCounter;
	public static boolean stateFlag = false;
	public static int elapsed2;
	public static int elapsed3;
	public static String[] labels;
	public static BitmapFont font;
	public static Image[] images;
	public static Sprite[] sprites;
	public static BitmapFont[] fonts;
	public static int missCount = 0;
	public static short[] levelData;
	public static boolean[][][] cubeGrid;
	public static String[] labels2;
	public static int correctCount;
	public static int wrongCount;
	public static int centerX;
	public static int centerY;
	public static boolean lastRoundWon;
	public static boolean resultWin = true;
	public static boolean resultLose = false;
	public static long clockMillis = 0L;
	public static int animStep;

	// Wall bits of a maze cell
	public static int wallTop = 1;
	public static int wallLeft = 16;
	public static int wallBottom = 256;
	public static int wallRight = 4096;

	public TextDialog activeScreen = null;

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
			if (levelData[index + 1] != 0) {
				font.drawString(graphics, "X " + levelData[index + 1], 102 + column * 86, 65 + row * 60, 3);
				font.drawString(graphics, formatValue(levelData[index + 0]), 102 + column * 86, 35 + row * 60, 3);
				sprites[3].setPalette(0);
			} else {
				sprites[3].setPalette(1);
			}
			sprites[3].drawFrame(graphics, index / 2, 59 + column * 86, 50 + row * 60, (byte) 0);
		}
		sprites[3].drawFrame(graphics, 6, 160, 165, (byte) 0);
		if (8 == gameState && lastRoundWon == resultLose) {
			int elapsed = levelData[14] - levelData[13];
			String text = padTwoDigits(elapsed / 100) + "." + padTwoDigits(elapsed % 100);
			fonts[0].measure(text.toCharArray());
			int textHeight = fonts[0].height;
			int top = 60 - textHeight;
			fonts[0].measure(text.toCharArray());
			fonts[0].drawString(graphics, text, 160, top + (textHeight >> 1) + 1, 3);
		}
		font.setStyle(1);
		font.drawString(graphics, labels[60], 160, 155, 3);
		font.drawString(graphics, formatValue(levelData[14]), 160, 175, 3);
		font.setStyle(0);
		fonts[0].drawString(graphics, labels2[0], 163, 220, 3);
		sprites[1].drawFrame(graphics, 2, 33, 175, (byte) 0);
		fonts[0].setStyle(1);
		fonts[0].drawString(graphics, correctCount + "", 75, 175, 3);
		sprites[1].drawFrame(graphics, 3, 287, 175, (byte) 0);
		fonts[0].drawString(graphics, wrongCount + "", 245, 175, 3);
		centerX = 25;
		centerY = 37;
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
			int y = 11 + (row + 1) * levelData[38] + row * sprites[4].frameHeight(0);
			int x = 90 + (column + 1) * levelData[37] + column * sprites[4].frameWidth(0);
			switch (levelData[base + 2]) {
				case 0:
					sprites[4].drawFrame(graphics, 1, x, y, (byte) 0);
					break;
				case 1:
					sprites[4].drawFrame(graphics, 0, x, y, (byte) 0);
					sprites[4].drawFrame(graphics, 3 + levelData[base + 0], x, y, (byte) 0);
					break;
				case 2:
					sprites[4].drawFrame(graphics, 3, x, y, (byte) 0);
					sprites[4].drawFrame(graphics, 3 + levelData[base + 0], x, y, (byte) 0);
					break;
				case 3:
					sprites[4].drawFrame(graphics, 2, x, y, (byte) 0);
					sprites[4].drawFrame(graphics, 3 + levelData[base + 0], x, y, (byte) 0);
					break;
				case 5:
					if (-1 == sprites[4].drawAnimation(graphics, 2, levelData[base + 3], x, y, (byte) 0, false)) {
						levelData[base + 2] = 2;
						levelData[base + 3] = -1;
						if (levelData[43] == (difficulty + 1) * 3) {
							boolean allSettled = true;
							for (int other = 0; other < (difficulty + 1) * 3; other++) {
								int otherBase = other * 4;
								if (levelData[otherBase + 2] == 5 || levelData[otherBase + 2] == 6) {
									allSettled = false;
									break;
								}
							}
							if (allSettled) {
								lastRoundWon = resultWin;
								correctCount++;
								gameState = 8;
								animStep = 0;
							}
						}
					}
					break;
				case 6:
					if (-1 == sprites[4].drawAnimation(graphics, 2, levelData[base + 3], x, y, (byte) 0, false)) {
						levelData[base + 2] = 3;
						boolean noOtherWrong = true;
						for (int other = 0; other < (difficulty + 1) * 3; other++) {
							if (other != card && levelData[other * 4 + 2] == 3) {
								noOtherWrong = false;
								break;
							}
						}
						if (noOtherWrong) {
							animStep = 0;
							gameState = 8;
							levelData[base + 3] = -1;
							lastRoundWon = resultLose;
							wrongCount++;
						}
					}
					break;
				case 7:
					if (-1 == sprites[4].drawAnimation(graphics, 1, levelData[base + 3], x, y, (byte) 0, false)) {
						levelData[base + 2] = 0;
						levelData[base + 3] = -1;
						gameState = 6;
					}
					break;
				default:
					break;
			}
		}
		short cursorColumn = levelData[39];
		short cursorRow = levelData[40];
		int cursorY = 11 + (cursorRow + 1) * levelData[38] + cursorRow * sprites[4].frameHeight(0);
		int cursorX = 90 + (cursorColumn + 1) * levelData[37] + cursorColumn * sprites[4].frameWidth(0);
		graphics.setColor(7013165);
		drawFrameRect(graphics, cursorX, cursorY, sprites[4].frameWidth(0), sprites[4].frameHeight(0), 8, 1, 1);
		fonts[0].setStyle(1);
		sprites[1].drawFrame(graphics, 2, 16, 94, (byte) 0);
		fonts[0].drawString(graphics, correctCount + "", 56, 94, 3);
		sprites[1].drawFrame(graphics, 3, 62, 170, (byte) 0);
		fonts[0].drawString(graphics, wrongCount + "", 22, 170, 3);
		centerX = 40;
		centerY = 35;
	}

	private static void drawRomanLevel(Graphics graphics) {
		graphics.drawImage(images[20], 0, 0, 20);
		graphics.drawImage(images[7], 38, 135, 33);
		graphics.drawImage(images[8], 38, 105, 17);
		graphics.drawImage(images[6], 200, 0, 17);
		fonts[1].drawTable(graphics, new String[]{"I", "V", "X", "L", "C", "D", "M"}, 15,
				new String[]{"1", "5", "10", "50", "100", "500", "1000"}, 9 + fonts[1].height, 220, 200);
		fonts[1].drawString(graphics, labels2[0], 200, 120, 3);
		int savedSpacing = fonts[0].spacing;
		fonts[0].spacing = 0;
		if (gameState == 6 && clockMillis % 400L >= 200L) {
			// Blink the cursor position with a '#'
			String head = labels2[1].substring(0, levelData[1]);
			String tail = labels2[1].substring(levelData[1] + 1, difficulty + 1);
			fonts[0].drawString(graphics, head + "#" + tail, 203, 130 + fonts[1].height, 3);
		} else {
			fonts[0].drawString(graphics, labels2[1], 203, 130 + fonts[1].height, 3);
		}
		fonts[0].spacing = savedSpacing;
		fonts[0].setStyle(1);
		sprites[1].drawFrame(graphics, 2, 16, 94, (byte) 0);
		fonts[0].drawString(graphics, correctCount + "", 56, 94, 3);
		sprites[1].drawFrame(graphics, 3, 62, 170, (byte) 0);
		fonts[0].drawString(graphics, wrongCount + "", 22, 170, 3);
		if (8 == gameState && lastRoundWon == resultLose) {
			String text = levelData[2] + "";
			fonts[0].measure(text.toCharArray());
			int offsetX = 0;
			int textHeight = fonts[0].height;
			int top = 60 - textHeight;
			fonts[0].measure(text.toCharArray());
			fonts[0].drawString(graphics, text, 200, top + (textHeight >> 1) + 1, 3);
		}
		centerX = 40;
		centerY = 35;
	}

	private static void drawCupsLevel(Graphics graphics) {
		graphics.drawImage(images[5], 0, 0, 20);
		graphics.drawImage(images[1], 70, 120, 33);
		graphics.drawImage(images[1], 70, 120, 17);
		graphics.drawImage(images[3], 205, 0, 17);
		if (gameState == 6 || gameState == 7) {
			int left = 88 + ((320 - images[3].getWidth()) >> 1);
			graphics.setColor(7013165);
			drawFrameRect(graphics, left + levelData[60] * 72 - 2 - (sprites[2].frameWidth(0) >> 1) + 1,
					36 - sprites[2].frameHeight(0) + levelData[61] * 54 - 2,
					sprites[2].frameWidth(0) + 4 - 2, sprites[2].frameHeight(0) + 4 - 2, 10, 2, 1);
		}
		int offsetX = 0;
		for (int base = 0; base < 60; base += 5) {
			offsetX = 0;
			int offsetY = 0;
			// Movement offsets along a sine arc, fixed point with 10 fraction bits
			switch (levelData[base + 1]) {
				case 0:
					offsetX = (int) (72L * sin(levelData[base + 0] * 90 / 1000) >> 10);
					offsetY = (int) (20L * sin(levelData[base + 0] * 90 / 500) >> 10);
					break;
				case 1:
					offsetX = (int) -(72L * sin(levelData[base + 0] * 90 / 1000) >> 10);
					offsetY = (int) -(20L * sin(levelData[base + 0] * 90 / 500) >> 10);
					break;
				case 2:
					offsetX = (int) (20L * sin(levelData[base + 0] * 90 / 500) >> 10);
					offsetY = (int) (54L * sin(levelData[base + 0] * 90 / 1000) >> 10);
					break;
				case 3:
					offsetX = (int) -(20L * sin(levelData[base + 0] * 90 / 500) >> 10);
					offsetY = (int) -(54L * sin(levelData[base + 0] * 90 / 1000) >> 10);
					break;
				case 4:
					drawMarker(graphics, base);
					offsetY = (int) (20L * sin(levelData[base + 0] * 90 / 500) >> 10);
					break;
				case 7:
					drawMarker(graphics, base);
					offsetY = (int) (20L * sin(levelData[base + 0] * 90 / 1000) >> 10);
					break;
				default:
					break;
			}
			if (levelData[base + 1] != 6) {
				sprites[2].drawFrame(graphics, 0, levelData[base + 2] - offsetX, levelData[base + 3] - offsetY, (byte) 0);
			}
		}
		for (int base = 0; base < 60; base += 5) {
			int animation;
			if (levelData[base + 1] == 7) {
				animation = 0;
			} else if (levelData[base + 1] == 6) {
				animation = 2;
			} else {
				continue;
			}
			sprites[2].playAnimation(graphics, animation, levelData[64], levelData[base + 2], levelData[base + 3], false);
		}
		for (int base = 0; base < 60; base += 5) {
			if (levelData[base + 1] == 6) {
				drawMarker(graphics, base);
				int offsetY = (int) (20L * sin(levelData[base + 0] * 90 / 1000) >> 10);
				sprites[2].drawFrame(graphics, 0, levelData[base + 2] - offsetX, levelData[base + 3] - offsetY, (byte) 0);
			}
		}
		fonts[0].setStyle(0);
		sprites[1].drawFrame(graphics, 2, 23, 74, (byte) 0);
		fonts[0].drawString(graphics, correctCount + "", 63, 74, 3);
		sprites[1].drawFrame(graphics, 3, 72, 170, (byte) 0);
		fonts[0].drawString(graphics, wrongCount + "", 32, 170, 3);
		centerX = 42;
		centerY = 33;
	}

	private static void drawMarker(Graphics graphics, int base) {
		if (levelData[base + 4] == 1) {
			sprites[2].drawFrame(graphics, 4, levelData[base + 2], levelData[base + 3], (byte) 0);
		}
	}

	private static void drawMazeLevel(Graphics graphics) {
		graphics.drawImage(images[4], 0, 0, 20);
		drawBackdrop(graphics);
		graphics.setColor(10139019);
		drawPanel(graphics, 84, 5, 153, 152, 100, 33, 65, 5, 10, 0, 1);
		graphics.setColor(0);
		for (int cell = 0; cell < 16; cell++) {
			if ((levelData[cell] & wallTop) == wallTop) {
				graphics.fillRect(84 + cell % 4 * 38, 5 + cell / 4 * 38, 39, 1);
			}
			if ((levelData[cell] & wallLeft) == wallLeft) {
				graphics.fillRect(84 + cell % 4 * 38, 5 + cell / 4 * 38, 1, 39);
			}
			if ((levelData[cell] & wallBottom) == wallBottom) {
				graphics.fillRect(84 + cell % 4 * 38, 5 + cell / 4 * 38 + 38, 39, 1);
			}
			if ((levelData[cell] & wallRight) == wallRight) {
				graphics.fillRect(84 + cell % 4 * 38 + 38, 5 + cell / 4 * 38, 1, 39);
			}
		}
		if (8 == gameState && lastRoundWon == resultLose) {
			String text = computeResult() + "";
			fonts[0].measure(text.toCharArray());
			int textHeight = fonts[0].height;
			int top = 60 - textHeight;
			fonts[0].measure(text.toCharArray());
			fonts[0].drawString(graphics, text, 160, top + (textHeight >> 1) + 1, 3);
		}
		centerX = 280;
		centerY = 180;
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
			String head = labels2[0].substring(0, levelData[2]);
			String tail = labels2[0].substring(levelData[2] + 1, 2);
			fonts[0].drawString(graphics, head + "#" + tail, 163, 210, 3);
		} else {
			fonts[0].drawString(graphics, labels2[0], 163, 210, 3);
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
						x += 20;
						y += 10;
					}
				}
			}
		}
		if (8 == gameState && lastRoundWon == resultLose) {
			String text = levelData[1] + "";
			fonts[0].measure(text.toCharArray());
			int textHeight = fonts[0].height;
			int top = 60 - textHeight;
			fonts[0].measure(text.toCharArray());
			fonts[0].drawString(graphics, text, 160, top + (textHeight >> 1) + 1, 3);
		}
		centerX = 280;
		centerY = 180;
	}

	private static void initCupsLevel() {
		levelData = new short[66];
		int left = 88 + ((320 - images[3].getWidth()) >> 1);
		int slot = 0;
		for (int base = 0; base < 60; base += 5) {
			levelData[base + 0] = 0;
			levelData[base + 2] = (short) (left + slot % 3 * 72);
			levelData[base + 3] = (short) (36 + slot / 3 * 54);
			slot++;
			levelData[base + 1] = 5;
		}
		// Mark difficulty + 1 distinct cups
		int marked = 0;
		while (marked <= difficulty) {
			int base = randomInt(0, 11) * 5;
			if (levelData[base + 1] != 4) {
				levelData[base + 1] = 4;
				levelData[base + 4] = 1;
				marked++;
			}
		}
		levelData[65] = 0;
	}
}
