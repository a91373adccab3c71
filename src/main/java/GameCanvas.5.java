/*
 * Draws every screen of a mobile game onto an MIDP Canvas, choosing in paint what to draw from the
 * screenState byte: loading, title, menus, leaderboard, yes/no prompts, a purchase dialog and an
 * animated story screen. Most screens draw animation layers kept in Vectors through drawLayer; the
 * frame shown is usually frame / 4 modulo the length of the short[] stored at element 1 of that
 * Vector. Story text is split by wrapText into lines that keep their color markup, and
 * drawStyledText then paints those lines one character at a time in palette colors. charIndex and
 * charIndex2 limit how much of that text is shown. drawProgressScreen steps through three phases
 * held in cursorX2.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {

    private boolean running = false;
    private static int initialLives = 3;
    private Player bgmPlayer;
    private String serverUrl = "http://portal.example/gamecms/go/jpgd";

    /**
     * Drawn while screenState is 0, so it must be set before the canvas first paints in that
     * state.
     */
    private static ResourceLoader loader = null;
    private Player player;

    private Vector hudSprites = new Vector();
    private Vector soundEffects;
    private Vector enemies;
    private Vector bullets2;
    private Vector buttonSelAnim;
    private Vector dialogLayers;
    private Vector dialogs;
    private Vector buttonLayers;
    private Vector dataSetA;
    private Vector animLayers;
    private Vector messageAnim;
    /**
     * paint and drawProgressScreen only read this counter to pick animation frames and blink text;
     * it is advanced outside these methods.
     */
    private int frame;

    private static String[] names;
    private int[] axisX;
    private int[] axisY;
    /**
     * All layout below is derived from these two sizes; with the defaults the screen centre is
     * (120, 160).
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    private Font font;
    private byte lineHeight;
    private String label;
    private int[] highScores;
    private boolean hasSaved;
    private int cameraX;
    /**
     * Selects the paint branch; 11 and any value above 16 have no case, so paint then draws
     * nothing but still advances cameraX.
     */
    private byte screenState;
    /**
     * Element 0 is drawn centred behind screens 10 and 16, so it must be loaded before either
     * state is shown.
     */
    private static Image[] uiImages = new Image[2];
    private int cleanupFrame;
    private String[] labels;
    private String[][] infoTable;
    /**
     * 0 shows no prompt; 1 to 4 each overlay one message box in drawPurchaseDialog.
     */
    private int buyStep;

    /**
     * Index of the highlighted option: the row of infoTable shown, the highlight position in the
     * purchase dialog and the button frame on the title screen.
     */
    private int choiceCount;
    /**
     * On the title screen, false plays the intro animations and true shows the continue prompt.
     */
    private boolean choiceMade;

    byte mode;
    private String[] lines;
    private int barWidth;
    /**
     * Index of the last story line drawn; charIndex2 is how many characters of that line are shown
     * while it is being revealed.
     */
    private int charIndex;
    private int charIndex2;
    private boolean animateText;
    /**
     * Toggles color markup in both wrapText and drawStyledText; the character after an opening
     * escape is a color code, not text.
     */
    private char colorEscape;
    private Vector history;
    private int[] palette;

    /**
     * Height of the black bars at the top and bottom of drawProgressScreen; the text box appears
     * only once it reaches cellSize.
     */
    private static int frameTick = 0;
    /**
     * Computed once at class load from the default height (320 / 5 = 64); later changes to
     * screenHeight do not update it.
     */
    private static int cellSize = GameCanvas.screenHeight / 5;
    /**
     * Phase of drawProgressScreen: 0 plays the intro animation, 1 shows the bars and text box, 2
     * shows the animation with bars only.
     */
    private int cursorX2;
    private int maxProgress;
    private int helpCount;
    private int menuScroll;

    /**
     * Draws background and HUD, the message layer frame 0 centred, frame 1 as a highlight 24 px
     * per option, then the description lines of the chosen option, and finally the status box
     * picked by buyStep.
     */
    private void drawPurchaseDialog(Graphics graphics) {
        drawScrollingBackground(graphics);
        this.drawHud(graphics);
        this.drawLayer(graphics, messageAnim, screenWidth >> 1, screenHeight >> 1, 0, -1);
        // The highlight row moves 24 px per option, e.g. choiceCount 2 puts it at y = 128.
        this.drawLayer(graphics, messageAnim, screenWidth >> 1, 80 + choiceCount * 24, 1, -1);
        graphics.setColor(0xFFFFFF);
        // infoTable needs a row for every value choiceCount can take; its lines start at y = 180,
        // one lineHeight apart.
        for (int i = 0; i < infoTable[choiceCount].length; i++) {
            graphics.drawString(infoTable[choiceCount][i], screenWidth >> 1, 180 + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
        // Box 1 asks the player to confirm the purchase; boxes 2, 3 and 4 report success, too few
        // points and a maxed level.
        if (buyStep == 1) {
            graphics.setColor(0);
            // Subtraction binds tighter than the shift, so the 176 px box starts at x = (240 -
            // 176) >> 1 = 32; its height is lineHeight + 6, with text inset 3 px.
            graphics.fillRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));
            graphics.setColor(0x00FF00);
            graphics.drawRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));

            graphics.setColor(0xFFFFFF);
            graphics.drawString("确定要购买吗?", screenWidth >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2 + 3, Graphics.TOP | Graphics.HCENTER);
        }
        if (buyStep == 2) {
            graphics.setColor(0);
            graphics.fillRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));
            graphics.setColor(0x00FF00);
            graphics.drawRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));

            graphics.setColor(0xFFFFFF);
            graphics.drawString("购买成功!", screenWidth >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2 + 3, Graphics.TOP | Graphics.HCENTER);
        }
        if (buyStep == 3) {
            graphics.setColor(0);
            graphics.fillRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));
            graphics.setColor(0x00FF00);
            graphics.drawRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));

            graphics.setColor(0xFFFFFF);
            graphics.drawString("分不够了!", screenWidth >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2 + 3, Graphics.TOP | Graphics.HCENTER);
        }
        if (buyStep == 4) {
            graphics.setColor(0);
            graphics.fillRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));
            graphics.setColor(0x00FF00);
            graphics.drawRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));

            graphics.setColor(0xFFFFFF);
            graphics.drawString("等级已满!", screenWidth >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2 + 3, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Lays out one button per label, 40 px apart starting 40 px above the centre (rows at y 120,
     * 160, 200 for height 320); the selected row uses buttonSelAnim frame i + 7, the others
     * bullets2 frame i + 6.
     */
    private void drawMenu(Graphics graphics) {
        drawScrollingBackground(graphics);
        for (int i = 0; i < labels.length; i++) {
            if (choiceCount == i) {
                this.drawLayer(graphics, buttonSelAnim, screenWidth >> 1, (screenHeight >> 1) - 40 + i * 40, i + 7, -1);
            } else {
                this.drawLayer(graphics, bullets2, screenWidth >> 1, (screenHeight >> 1) - 40 + i * 40, i + 6, -1);
            }
        }
        // Soft key labels are "OK" on the left and "Back" on the right.
        drawSoftKeys(graphics, "确定", "返回");
    }

    protected final void paint(Graphics graphics) {
        // The modulus wraps the counter back to 0 once it reaches Integer.MAX_VALUE - 1, so it
        // stays non-negative and never overflows.
        cameraX = (cameraX + 1) % (Integer.MAX_VALUE - 1);
        int boundMsg;
        Graphics g = graphics;
        GameCanvas gc = this;
        // Every screen is drawn with the small system font, reset on each repaint.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (gc.screenState) {
            case 0: // 加载界面
                loader.draw(g);
                break;
            case 1:
                // States 1 to 7 and 9 call startMusic on every repaint; the menu, progress, prompt
                // and purchase screens do not.
                gc.startMusic();
                gc.cleanupFrame++;
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (gc.choiceMade) {
                    gc.drawLayer(g, gc.enemies, screenWidth >> 1, screenHeight >> 1, 1, -1);
                    // frame % 20 is above 10 for 9 of every 20 frames (11 to 19), making the
                    // "press any key" text blink.
                    if (gc.frame % 20 > 10) {
                        drawOutlinedText(g, "按任意键继续", screenWidth / 2, screenHeight - 3 * gc.lineHeight, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    // The intro animation advances one frame every 4 repaints, e.g. with 6 frames,
                    // frame 25 gives 6 % 6 = 0.
                    gc.drawLayer(g, gc.soundEffects, screenWidth >> 1, screenHeight >> 1, (gc.frame / 4) % ((short[]) gc.soundEffects.elementAt(1)).length, -1);
                    // Title buttons sit 60 px above the bottom edge, showing the frame given by
                    // the current choice.
                    gc.drawLayer(g, gc.buttonSelAnim, screenWidth >> 1, screenHeight - 40 - 20, gc.choiceCount, -1);
                    gc.drawLayer(g, gc.dialogLayers, screenWidth >> 1, screenHeight >> 1, (gc.frame / 4) % ((short[]) gc.dialogLayers.elementAt(1)).length, -1);
                }
                break;
            case 2:
                gc.startMusic();
                gc.drawAboutMenu(g);
                break;
            case 3:
                gc.startMusic();
                gc.render(g);
                break;
            case 4:
                gc.startMusic();
                gc.drawHelpMenu(g);
                break;
            case 5:
                gc.startMusic();
                g = graphics;
                gc = this;
                clearScreen(g);
                drawLabel("按任意键继续", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER, g);
                break;
            case 6: // 通关界面
                gc.startMusic();
                g = graphics;
                gc = this;
                // The level-complete screen reuses the title animation behind the "all levels
                // cleared" text.
                gc.drawLayer(g, gc.soundEffects, screenWidth >> 1, screenHeight >> 1, ((gc.frame / 4) % ((short[]) gc.soundEffects.elementAt(1)).length), -1);
                drawLabel("恭喜你通过所有关卡", screenWidth >> 1, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER, g);
                drawLabel("按任意键继续", screenWidth >> 1, (screenHeight >> 1) + 20, Graphics.BOTTOM | Graphics.HCENTER, g);
                break;
            case 7:
                gc.startMusic();
                g = graphics;
                gc = this;
                // This local shadows the mode field and is just 0, used here as origin, black and
                // frame index.
                int mode = 0;
                g.setClip(mode, mode, screenWidth, screenHeight);
                g.setColor(mode);
                g.fillRect(mode, mode, screenWidth, screenHeight);
                // Two thirds of the height, rounded down first: (320 / 3) << 1 = 212.
                int mode2 = screenHeight / 3 << 1;
                gc.drawLayer(g, gc.dataSetA, screenWidth >> 1, mode2, mode, mode);
                // Rectangle as left, top, right, bottom: it starts at the left edge of a bar
                // maxProgress wide, spans menuScroll px across and helpCount px down from 12 px
                // above the bar line; e.g. maxProgress 200 and menuScroll 50 give x 20 to 70.
                short[] bounds = {(short) ((screenWidth >> 1) - gc.maxProgress / 2), (short) (mode2 - 12), (short) ((screenWidth >> 1) - gc.maxProgress / 2 + gc.menuScroll), (short) (mode2 - 12 + gc.helpCount)};
                // Frame 1 is drawn only inside that rectangle, so the fill shows just the
                // menuScroll part over the frame 0 background.
                gc.drawLayerClipped(g, gc.dataSetA, screenWidth >> 1, mode2, mode, 1, bounds);
                boundMsg = (screenWidth >> 1) - gc.maxProgress / 2 + gc.menuScroll;
                // The animated marker sits at the right end of the fill.
                gc.drawLayer(g, gc.animLayers, boundMsg, mode2, (gc.frame / 4) % ((short[]) gc.animLayers.elementAt(1)).length, -1);
                break;
            case 8: // 主菜单
                gc.drawMenu(g);
                break;
            case 9: // 排行榜
                gc.startMusic();
                g = graphics;
                gc = this;
                g.setColor(0xFFFFFF);
                drawOutlinedText(g, "排行榜", screenWidth >> 1, 3, 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
                // Ranks are shown 1-based at x = 20 and scores right of centre, 20 px per row from
                // y = 30.
                for (int b = 0; b < gc.highScores.length; b++) {
                    gc.drawBitmapText(g, 1, (b + 1) + "", 20, 30 + b * 20);
                    gc.drawBitmapText(g, 1, gc.highScores[b] + "", (screenWidth >> 1) + 10, 30 + b * 20);
                }
                gc.drawSoftKeys(g, "", "返回");
                break;
            case 10:
                gc.drawProgressScreen(graphics);
                break;
            case 12: // 是否开启音乐
                g = graphics;
                gc = this;
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                // Asks whether to turn music on, noting that it runs smoother with music off;
                // "yes" is drawn at the left soft key, "no" at the right.
                g.drawString("是否开启音乐?", screenWidth >> 1, 80, Graphics.TOP | Graphics.HCENTER);
                g.drawString("(关闭音乐更流畅)", screenWidth >> 1, 82 + gc.lineHeight, Graphics.TOP | Graphics.HCENTER);

                g.drawString("是", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("否", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 13:
                gc.drawSoundMenu(graphics);
                break;
            case 14: // 购买
                gc.drawPurchaseDialog(graphics);
                break;
            case 15: // 返回主菜单或退出游戏的确认
                g = graphics;
                gc = this;
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                // When hasSaved is true the prompt asks about returning to the main menu,
                // otherwise about quitting the game.
                if (gc.hasSaved) {
                    g.drawString("您确认您要", screenWidth >> 1, (screenHeight >> 1) - 25, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("返回主菜单吗", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString("您确认您要", screenWidth >> 1, (screenHeight >> 1) - 25, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("退出游戏吗", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                }
                g.drawString("是", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("否", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 16:
                g = graphics;
                gc = this;
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                // Shows uiImages[0] centred with the same yes/no soft key labels as the other
                // prompts.
                g.drawImage(uiImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

                g.drawString("是", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("否", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                break;
        }
    }

    // Splits text into lines at '|', '\n' or when maxWidth is exceeded; an open color markup is closed with "$"
    // and carried over to the next line.
    private String[] wrapText(String text, char breakChar, int maxWidth) {
        // lineWidth sums font widths of visible characters since lineStart; escape characters and
        // color codes add nothing.
        int idx = 0;
        int lineStart = 0;
        int lineWidth = 0;
        int length = text.length();
        boolean hadEsc = false;
        // prev holds the escape and color code that reopen a color run on the line after a width
        // wrap.
        String prev = "";
        String prevEsc = "";
        // history is scratch space: cleared here and set to null at the end, so it never holds
        // data between calls.
        if (history == null) {
            history = new Vector();
        }
        history.removeAllElements();
        while (idx < length) {
            char c = text.charAt(idx);
            // A closing escape just clears prevEsc; an opening one records the escape plus its
            // color code, and the step at the bottom also skips that code.
            if (c == colorEscape) { // handle color markup
                hadEsc = !hadEsc;
                idx++;
                if (!hadEsc) {
                    prevEsc = "";
                    continue;
                }
                prevEsc = text.substring(idx - 1, idx - 1 + 2);
            } else {
                lineWidth += font.charWidth(c);
                // A hard break drops the break character, closes any open run with "$" and does
                // not carry the color on.
                if ((c == '|') || (c == '\n')) {
                    history.addElement(prev + text.substring(lineStart, idx) + (hadEsc ? "$" : ""));
                    hadEsc = false;
                    lineWidth = 0;
                    idx++;
                    lineStart = idx;
                    continue;
                }
                // When the character overflows it starts the next line; e.g. 12 px glyphs with
                // maxWidth 100 emit 8 characters (96 px) and the 9th begins a line of width 12.
                if (lineWidth > maxWidth) {
                    history.addElement(prev + text.substring(lineStart, idx) + (hadEsc ? "$" : ""));
                    prev = hadEsc ? prevEsc : "";
                    lineWidth = font.charWidth(c);
                    // The new line begins at the overflowing character, then idx moves past it.
                    lineStart = idx++;
                    continue;
                }
            }
            idx++;
        }
        // The tail is always emitted, so empty text gives a single empty line.
        history.addElement(prev + text.substring(lineStart, idx) + (hadEsc ? "$" : ""));

        String[] tmpStrs = new String[history.size()];
        for (int i = 0; i < tmpStrs.length; i++) {
            tmpStrs[i] = (String) history.elementAt(i);
        }
        history.removeAllElements();
        history = null;
        // Only a hint to the VM to reclaim the scratch Vector.
        System.gc();
        return tmpStrs;
    }

    private String getTextLine(int id, int lineNumber) {
        if ((id < 0) || (id >= names.length)) {
            return null;
        }
        if (lineNumber < 0) {
            return names[id];
        }
        int i = 0;
        String txt = names[id];
        int p = -1;
        String tmp;
        while (txt.length() > 0) {
            p = txt.indexOf('\n');
            if (p < 0) {
                tmp = txt;
                txt = "";
            } else {
                tmp = txt.substring(0, p);
                txt = txt.substring(p + 1);
            }
            // i is compared before it is incremented, so lineNumber 0 returns the first segment.
            if (i++ >= lineNumber) {
                return tmp;
            }
        }
        return "";
    }

    /**
     * Characters are placed from a fixed left edge of 11 px plus the width drawn so far; the
     * colors come only from markup and white.
     */
    private void drawStyledText(Graphics g, String s, int x, int y, int anchor, int txtColor, boolean isPrivateText, int lineIndex) {
        int wLen = 0;
        int i = 0;
        char ch;
        if (s == null) {
            return;
        }
        // Only the line at index charIndex is shortened, to its first charIndex2 characters, and
        // only when isPrivateText is true; charIndex2 must not exceed the line length.
        if (!isPrivateText) {
            i = s.length();
        } else {
            if (lineIndex == charIndex) {
                i = charIndex2;
            } else {
                i = s.length();
            }
        }
        boolean isEscape = false;
        for (int k = 0; k < i; k++) {
            ch = s.charAt(k);
            if (ch == colorEscape) {
                // the character after an opening escape picks the palette color
                isEscape = !isEscape;
                if (!isEscape) {
                    continue;
                }
                // An escape at the very end of the string stops drawing.
                if (++k >= s.length()) {
                    return;
                }
                ch = s.charAt(k);
                // Digits select palette[0..9] and letters palette from index 9 up, e.g. 'c' gives
                // palette[11]; palette must be long enough for every code used.
                if (ch >= '0' && ch <= '9') {
                    g.setColor(palette[ch - '0']);
                } else if (ch >= 'a' && ch <= 'z') {
                    g.setColor(palette[ch - 'a' + 9]);
                }
            } else {
                // Outside a run each character is drawn white, so a color lasts only until the
                // closing escape.
                if (!isEscape) {
                    g.setColor(0xffffff);
                }
                g.drawChar(ch, wLen + 11, y, Graphics.LEFT | Graphics.TOP);
                wLen += g.getFont().charWidth(ch);
            }
        }
    }

    /**
     * Draws uiImages[0] on every repaint, then the phase chosen by cursorX2; phase 0 moves to
     * phase 1 by itself, while any later change of phase is made outside this method.
     */
    private void drawProgressScreen(Graphics graphics) {
        Graphics g = graphics;
        GameCanvas gc = this;
        boolean ending;

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(uiImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        if (gc.cursorX2 == 0) {
            Vector layer = buttonLayers;
            int centreX = screenWidth >> 1;
            int centreY = screenHeight >> 1;
            ending = false;
            // With no buttonLayers, ending stays false and phase 0 never ends.
            if (layer != null) {
                int size = ((short[]) layer.elementAt(1)).length;
                // Once the last frame is reached, axisX and axisY are replaced by zeroed arrays,
                // so their other entries are reset as well.
                if (gc.axisY[0] == size - 1) {
                    gc.axisX = new int[3];
                    gc.axisY = new int[3];
                    ending = true;
                } else {
                    // axisX[0] counts repaints (wrapping after 300) and axisY[0] steps every 4th
                    // one, starting before the first draw: with 5 frames the steps fall at counts
                    // 0, 4, 8 and 12, so the 13th repaint draws the last frame and frame 0 is
                    // never drawn.
                    if (gc.axisX[0] % 4 == 0) {
                        gc.axisY[0] = (gc.axisY[0] + 1 < size) ? (gc.axisY[0] + 1) : 0;
                    }
                    gc.drawLayer(g, layer, centreX, centreY, gc.axisY[0], -1);
                    gc.axisX[0]++;
                    if (gc.axisX[0] > 300) {
                        gc.axisX[0] = 0;
                    }
                    // The final frame is drawn once before the phase switches on this same
                    // repaint.
                    if (gc.axisY[0] == size - 1) {
                        gc.axisX = new int[3];
                        gc.axisY = new int[3];
                        ending = true;
                    }
                }
            }
            if (ending) {
                gc.cursorX2 = 1;
            }
        } else if (gc.cursorX2 == 1) {
            if (frameTick > 0) {
                g.setColor(0x000000);
                g.setClip(0, 0, screenWidth, screenHeight);
                // Black bars frameTick px high cover the top and bottom edges.
                g.fillRect(0, 0, screenWidth, frameTick);
                g.fillRect(0, screenHeight - frameTick, screenWidth, frameTick);
            }
            int frameIdx = (frame / 4) % ((short[]) dialogs.elementAt(1)).length;
            drawLayer(graphics, dialogs, screenWidth >> 1, screenHeight >> 1, frameIdx, -1);
            if (frameTick >= cellSize) {
                // The text box rests with its bottom at screenHeight - cellSize (256 with the
                // defaults); its height and x come from hudSprites.
                short boxHeight = shapeMaxY(gc.hudSprites, 0, 0);
                short boxX = shapeMaxX(gc.hudSprites, 0, 1);
                short[] bounds = {boxX, (short) (screenHeight - cellSize - boxHeight), (short) (boxX + barWidth), (short) (screenHeight - cellSize)};
                // Frame 0 is the left cap at x = 0, frame 1 the middle clipped to barWidth px,
                // frame 2 the right cap placed after it.
                gc.drawLayer(g, gc.hudSprites, 0, screenHeight - cellSize, 0, -1);
                gc.drawLayerClipped(g, gc.hudSprites, boxX, screenHeight - cellSize, 1, -1, bounds);
                gc.drawLayer(g, gc.hudSprites, boxX + barWidth, screenHeight - cellSize, 2, -1);
                // Vertically centres the label in the box: top + (boxHeight - lineHeight) / 2.
                drawOutlinedText(g, gc.label, boxX, screenHeight - cellSize - boxHeight + (boxHeight - lineHeight) / 2, 0xffffff, 0, 0);
                gc.drawLayer(g, gc.dialogs, screenWidth >> 1, screenHeight >> 1, frameIdx, -1);
                int y = screenHeight - cellSize;
                for (int j = 0; j < gc.charIndex + 1; j++) {
                    if (j >= gc.lines.length) {
                        return;
                    }
                    // animateText is negated here, so the reveal cut to charIndex2 characters
                    // applies only while animateText is false.
                    drawStyledText(g, gc.lines[j], 11, y + 3, 0, -1, !gc.animateText, j);
                    y += gc.lineHeight;
                }
            }
        } else if (gc.cursorX2 == 2) {
            // Unlike phase 1, the animation is drawn before the bars, so the bars cover it.
            int frameIdx = (frame / 4) % ((short[]) dialogs.elementAt(1)).length;
            drawLayer(graphics, dialogs, screenWidth >> 1, screenHeight >> 1, frameIdx, -1);
            if (frameTick > 0) {
                g.setColor(0x000000);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.fillRect(0, 0, screenWidth, frameTick);
                g.fillRect(0, screenHeight - frameTick, screenWidth, frameTick);
            }
        }
    }
}
