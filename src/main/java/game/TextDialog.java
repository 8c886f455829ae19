package game;

import javax.microedition.lcdui.Graphics;

public final class TextDialog {
   public int mode = 0;
   public static int layout = 0;
   public char[] text = new char[0];
   public short[][] lines;
   public char[] title = new char[0];
   public int originX = 0;
   public int originY = 0;
   public int width = 0;
   public int height = 0;
   public int innerTop = 0;
   public int innerBottom = 0;
   public int borderSpan = 0;
   public int borderWidth = 0;
   public int contentX = 0;
   public int contentY = 0;
   public int contentWidth = 0;
   public int contentHeight = 0;
   public int footerY = 0;
   public int result = 0;
   public int softKeys;
   public int scrollDirection = -1;
   public BitmapFont renderer;
   public GameCanvas owner;
   public boolean scrollable = false;
   public int scrollOffset = 0;
   public int linesPerPage = 0;
   private boolean running;
   private byte textState = 2;
   public static boolean compact = false;

   private TextDialog(int mode, int layoutType, char[] text, char[] title, BitmapFont renderer, GameCanvas owner, int softKeys) {
      this.mode = mode;
      layout = layoutType;
      this.text = text;
      this.title = title;
      this.softKeys = (byte)softKeys;
      this.renderer = renderer;
      this.owner = owner;
      switch(layoutType) {
      case 0:
         this.originX = 0;
         this.originY = 0;
         this.width = 320 - this.originX * 2;
         this.height = 240 - this.originY;
         break;
      case 1:
      case 2:
      case 5:
         this.originX = 80;
         this.originY = 75;
         this.width = 170;
         this.height = 160;
         this.textState = 0;
         this.renderer.revealTick = 310;
         break;
      case 3:
         this.originX = 120;
         this.originY = 7;
         this.width = 195;
         this.height = 90;
         this.textState = 0;
         this.renderer.revealTick = 310;
         break;
      case 4:
         this.renderer.revealTick = 310;
         this.textState = 2;
         this.originX = 105;
         this.originY = 10;
         this.width = 190;
         this.height = 210;
      }

      this.innerTop = this.originY + 2;
      this.innerBottom = this.originY + this.height - 2;
      this.borderWidth = 5;
      this.borderSpan = this.borderWidth * 2;
      this.contentX = this.originX + 2;
      this.contentY = this.innerTop + this.borderWidth + 2;
      this.contentWidth = this.width - 4;
      this.contentHeight = this.height - 4 - this.borderWidth * 2 - 4;
      this.lines = this.renderer.splitLines(this.text, this.contentWidth);
      int textHeight = this.lines.length * (this.renderer.lineHeight + this.renderer.lineSpacing) - this.renderer.lineSpacing;
      this.scrollDirection = -1;
      if(textHeight > this.contentHeight) {
         this.scrollable = true;
      }

      this.linesPerPage = this.contentHeight / (this.renderer.lineHeight + this.renderer.lineSpacing);
      switch(layoutType) {
      case 2:
         // centre the text vertically and leave room for the input line below it
         this.contentY += this.contentHeight - textHeight - 16 - 8 >> 1;
         this.footerY = this.contentY + textHeight + 8;
         break;
      default:
         break;
      }

   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, 320, 240);
      if(layout == 0) {
         g.setColor(0);
         g.fillRect(0, 0, 320, 240);
      } else if(layout == 3) {
         GameCanvas.drawResultPanel(g);
      } else if(layout == 4) {
         GameCanvas.drawInstructionsBackground(g);
      } else {
         GameCanvas.drawHeader(g);
      }

      if(layout == 1 || layout == 5) {
         GameCanvas.drawFramedPanel(g, 80, 45, 170, 190, 198, 33, 78, 6, 10, 29117, 3, 30);
         if(this.title != null && this.title.length != 0) {
            this.renderer.drawChars(g, this.title, 165, 60, 3);
         }
      }

      g.setClip(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
      boolean finished = false;
      switch(this.mode) {
      case 0:
      case 1:
      case 2:
         if(this.scrollable) {
            int lineHeight = this.renderer.lineHeight + this.renderer.lineSpacing;
            finished = this.renderer.drawLines(g, this.text, this.lines, this.contentX, this.contentY - this.scrollOffset % lineHeight, this.contentWidth, 1, this.scrollOffset / lineHeight, this.linesPerPage + 1, this.textState);
         } else if(compact) {
            finished = this.renderer.drawBox(g, this.text, this.contentX, this.contentY, this.contentWidth, this.contentHeight, 3, (byte)2);
         } else {
            finished = this.renderer.drawBox(g, this.text, this.contentX, this.contentY, this.contentWidth, this.contentHeight, 3, this.textState);
         }
         break;
      case 3:
         finished = this.renderer.drawBox(g, this.text, this.contentX, this.contentY, this.contentWidth, this.contentHeight, 17, this.textState);
         break;
      default:
         break;
      }

      if(finished) {
         if(this.textState == 0) {
            this.textState = 2;
         } else if(this.textState == 1) {
            this.running = false;
         }
      }

      g.setClip(0, 0, 320, 240);
      switch(this.mode) {
      case 3:
         g.drawRect(4, this.footerY, 311, 15);
         this.renderer.drawStringBox(g, GameCanvas.keyQueue.buffer.toString(), 4, this.footerY, 312, 16, 3, this.textState);
         break;
      default:
         break;
      }

      if(this.scrollable) {
         g.setColor(0);

         // scroll arrows above and below the text
         for(int row = 0; row < this.borderWidth; ++row) {
            int span = this.borderSpan - 2 * row;
            int left;
            int offset;
            if(layout != 1 && layout != 5) {
               if(layout == 3) {
                  left = 120;
                  offset = 195 - span >> 1;
               } else {
                  left = 320 - span >> 1;
                  offset = 40;
               }
            } else {
               left = 80;
               offset = 170 - span >> 1;
            }

            left += offset;
            g.drawLine(left, this.innerTop + this.borderWidth - row - 1, left + span - 1, this.innerTop + this.borderWidth - row - 1);
            g.drawLine(left, this.innerBottom - this.borderWidth + row, left + span - 1, this.innerBottom - this.borderWidth + row);
         }
      }

      if((layout == 1 || layout == 5) && GameCanvas.sprites[12] != null) {
         GameCanvas.sprites[12].drawFrame(g, 1, 80, 223 - GameCanvas.sprites[12].getFrameHeight(0), (byte)0);
         g.drawImage(GameCanvas.images[19], 285, 100, 17);
      }

      if(this.mode != 2) {
         GameCanvas.drawSoftKeys(g, this.softKeys);
      }
   }

   public static int showDialog(int mode, int layoutType, char[] text, char[] title, BitmapFont renderer, GameCanvas canvas, int softKeys) {
      canvas.activeScreen = new TextDialog(mode, layoutType, text, title, renderer, canvas, softKeys);
      canvas.activeScreen.runLoop();
      int dialogResult = canvas.activeScreen.result;
      canvas.activeScreen = null;
      System.gc();
      return dialogResult;
   }

   public static String readInput(char[] text, char[] title, BitmapFont renderer, GameCanvas canvas, int ignored, int maxLength) {
      GameCanvas.keyQueue.setInputMode(true, maxLength);
      if(GameCanvas.keyQueue.buffer.length() > 0) {
         GameCanvas.keyQueue.buffer.delete(0, GameCanvas.keyQueue.buffer.length());
      }

      canvas.activeScreen = new TextDialog(3, 2, text, title, renderer, canvas, 4);
      canvas.activeScreen.runLoop();
      GameCanvas.keyQueue.setInputMode(false, 0);
      canvas.activeScreen = null;
      System.gc();
      return GameCanvas.keyQueue.buffer.toString();
   }

   public static void showAndWait(char[] text, char[] title, BitmapFont renderer, Thread worker, GameCanvas canvas) throws Exception {
      canvas.activeScreen = new TextDialog(2, 1, text, title, renderer, canvas, -1);
      canvas.repaint();
      canvas.serviceRepaints();
      worker.join();
      canvas.activeScreen = null;
      System.gc();
      Runtime.getRuntime().gc();
   }

   private void update() {
      this.renderer.revealTick += 3;
      if(this.textState == 2) {
         this.renderer.animTick += 3;
      }

      GameCanvas.playSound(GameCanvas.soundToPlay);
      if(this.scrollable) {
         if(this.scrollDirection == 1) {
            this.scrollUp();
         } else if(this.scrollDirection == 2) {
            this.scrollDown();
         }
      }

      switch(this.mode) {
      case 3:
         if(GameCanvas.keyQueue.buffer.length() == 0) {
            this.softKeys = 4;
         } else if(GameCanvas.keyQueue.buffer.length() < 3) {
            this.softKeys = 8;
         } else if(GameCanvas.keyQueue.buffer.length() >= 3) {
            this.softKeys = 9;
         }
         break;
      default:
         break;
      }
   }

   private void handleKeys() {
      if(GameCanvas.keyQueue == null) {
         return;
      }

      while(GameCanvas.keyQueue.hasKey) {
         this.scrollDirection = -1;
         char key = GameCanvas.keyQueue.nextKey();
         if(GameCanvas.keyQueue.eventType == 0) {
            if(this.textState == 0) {
               this.textState = 2;
               this.renderer.revealTick = 310;
               if(key == '\u0002' || key == '5') {
                  return;
               }
            } else if(this.textState == 1) {
               this.running = false;
               if(key == '\u0002' || key == '5') {
                  return;
               }
            }
         }

         switch(GameCanvas.keyQueue.eventType) {
         case 0:
            switch(key) {
            case '\u0000':
            case '\u0002':
            case '5':
               switch(this.mode) {
               case 0:
               case 3:
                  if((this.softKeys & 1) != 1) {
                     continue;
                  }
                  break;
               case 1:
                  this.result = 1;
                  break;
               default:
                  continue;
               }

               this.textState = 1;
               this.renderer.revealTick = 0;
               continue;
            case '\u0001':
               switch(this.mode) {
               case 0:
                  if((this.softKeys & 4) == 4) {
                     this.textState = 1;
                     this.renderer.revealTick = 0;
                  }
                  break;
               case 1:
                  this.result = 2;
                  this.textState = 1;
                  this.renderer.revealTick = 0;
                  break;
               case 3:
                  this.deleteChar();
                  break;
               default:
                  break;
               }
               continue;
            case '\u0005':
            case '2':
               if(this.scrollable) {
                  this.scrollDirection = 1;
                  this.scrollUp();
               }
               continue;
            case '\u0006':
            case '8':
               if(this.scrollable) {
                  this.scrollDirection = 2;
                  this.scrollDown();
               }
               continue;
            case '\t':
               this.deleteChar();
               continue;
            default:
               continue;
            }
         case 1:
            this.scrollDirection = -1;
            continue;
         default:
            continue;
         }
      }

      GameCanvas.keyQueue.eventType = -100;
   }

   private void deleteChar() {
      if(GameCanvas.keyQueue.buffer != null && GameCanvas.keyQueue.buffer.length() > 0) {
         GameCanvas.keyQueue.buffer.deleteCharAt(GameCanvas.keyQueue.buffer.length() - 1);
      } else {
         this.running = false;
      }

   }

   private void scrollDown() {
      this.scrollOffset += 10;
      if(this.scrollOffset >= (this.lines.length - this.linesPerPage) * (this.renderer.lineHeight + this.renderer.lineSpacing)) {
         this.scrollOffset = (this.lines.length - this.linesPerPage) * (this.renderer.lineHeight + this.renderer.lineSpacing);
      }

   }

   private void scrollUp() {
      this.scrollOffset -= 10;
      if(this.scrollOffset < 0) {
         this.scrollOffset = 0;
      }

   }

   private void runLoop() {
      GameCanvas.keyQueue.reset();
      GameCanvas.frameStartTime = System.currentTimeMillis();
      GameCanvas.pendingTime = 0;
      this.running = true;

      while(this.running && GameCanvas.running) {
         GameCanvas.drewFrame = false;
         // run one update per 80 ms of elapsed time
         for(GameCanvas.pendingTime = (int)(GameCanvas.pendingTime + GameCanvas.nextFrameDelta()); GameCanvas.pendingTime > 80 && this.running; GameCanvas.pendingTime -= 80) {
            GameCanvas.drewFrame = true;
            this.update();
         }

         if(GameCanvas.drewFrame) {
            this.owner.repaint();
            this.owner.serviceRepaints();
         }

         try {
            Thread.sleep(5L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         this.handleKeys();
      }

      GameCanvas.keyQueue.reset();
   }
}
