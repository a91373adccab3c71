/*
 * Drives a vertical-and-sideways shooter's enemy waves: showScene either loads a dialogue line for
 * scenes 1 to 9 or spawns a wave of enemies into twenty shared slots, and updateSprites then steps
 * every live slot once per call. The parallel per-slot arrays (position, kind, state, step sizes,
 * size, hit points) are filled only by spawn and read by the update, so each index always
 * describes one enemy. Boss parts (kind 39) are placed by updatePath at the current boss's anchors
 * and then follow the boss while bobbing on a shared counter cycle. drawPattern fires fixed or
 * player-aimed shot fans from a given point.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	private boolean running = false;

	private static int initialLives = 3;

	private Random random = new Random();
	
	private Vector mapLayerA = new Vector();
	
	private Vector hudSprites = new Vector();
	
	/**
	 * Frame count read by the boss-part update, which changes a part's offset only when it is a
	 * multiple of 5.
	 */
	private int frame;
	
	public static int screenWidth = 240;
	
	public static int screenHeight = 320;

	private Font font;

	private byte lineHeight;

	private String label;

	private Random rng;

	private Boss currentBoss;

	private byte defaultSpeed;

	private byte animState;

	private int frameCounter;

	private int playerX;

	private int playerY;

	private int cursorX;

	private int velocityY;

	/**
	 * Images indexed by enemy kind; frame 0 of a kind gives the slot's width and height in spawn,
	 * so every kind that is spawned needs that entry loaded first.
	 */
	private static Image[][] animFrames = new Image[60][6];

	private boolean[] alive;

	private int[] allyKind;

	private int[] allyX;

	private int[] allyY;

	private int[] allyState;
	
	/**
	 * Bob state for boss parts: index 0 and 1 hold the current direction code for the pending part
	 * and for all other parts, and index 2 and 3 count ticks in that direction.
	 */
	private int[] counters;

	/**
	 * Horizontal step added to a slot's x each update.
	 */
	private int[] mp;

	/**
	 * Vertical step added to a slot's y each update; boss parts use it as an offset from their
	 * anchor instead.
	 */
	private int[] attack;

	private int[] allyWidth;

	private int[] allyHeight;

	private int[] allyHp;

	private int[] rangeX;

	private int[] enemyTypes;

	/**
	 * A slot is reused only when this is at least 18; spawn sets it to 99.
	 */
	private int[] allyFlash;

	private int[] slotTimer;

	private boolean[] alive2;

	private int[] allyAnim;

	private boolean[] allyCritical;

	private int[] offsets;

	byte mode;

	private String[] lines;

	private int lineIndex;

	private int barWidth;

	private int charIndex;

	private int charIndex2;

	private boolean animateText;

	/**
	 * Static initializers run in textual order, so screenHeight is already 320 here and this
	 * starts at 64; showScene overwrites it for dialogue.
	 */
	private static int cellSize = ((GameCanvas)null).screenHeight / 5;

	/**
	 * Slot of the boss part whose anchor lies below the boss origin; that part follows counters[0]
	 * instead of counters[1].
	 */
	private int pendingIndex;

	/**
	 * Indexed by kind minus 10, so kinds below 10 cannot be spawned.
	 */
	private short[] dropTable;

	/**
	 * Draws the string in black one pixel left, right, up and down, then in the given color on
	 * top, giving a one-pixel outline; anchor 17 is HCENTER|TOP.
	 */
	private static void drawOutlinedText(Graphics graphics, int reserved, int color, String text, int x, int y, int spare) {
		graphics.setColor(0);
		graphics.drawString(text, x - 1, y, 17);
		graphics.drawString(text, x + 1, y, 17);
		graphics.drawString(text, x, y - 1, 17);
		graphics.drawString(text, x, y + 1, 17);
		graphics.setColor(color);
		graphics.drawString(text, x, y, 17);
	}

	/**
	 * Step 1 spawns one kind-39 part at each boss anchor and seeds the bob directions; the anchor
	 * index is passed as the state so the update can look the anchor up again.
	 */
	private void updatePath(byte step) {
		switch (step) {
		case 1:
			for (int i = 0; i < currentBoss.anchors.length; i++) {
				spawnSprite(39, currentBoss.anchors[i][0] + currentBoss.posX, currentBoss.anchors[i][1] + currentBoss.posY, i);
				// The boss's own y cancels out, so this only tests whether the anchor's y offset
				// is negative (above the origin, start direction 1) or positive (below, start
				// direction 0).
				if (currentBoss.posY > currentBoss.anchors[i][1] + currentBoss.posY) 
				{
					counters[1] = 1;
				} else if (currentBoss.posY < currentBoss.anchors[i][1] + currentBoss.posY) {
					counters[0] = 0;
				}
			}		
			break;
		}
	}

	// Takes the highest free slot whose flash timer has run out.
	private void spawn(int kind, int x, int y, int state, int enemyType) 
	{
		for (int i = 19; i >= 0; i--) 
		{
			// Skipped if still in use or recently freed; if every slot is taken the spawn is
			// silently dropped.
			if ( (alive[i] || allyFlash[i] < 18) )
			{
				continue;
			}
			alive[i] = true;
			allyFlash[i] = 99;
			slotTimer[i] = 0;
			alive2[i] = false;
			allyAnim[i] = 0;
			allyCritical[i] = false;
			allyKind[i] = kind;
			allyX[i] = x;
			allyY[i] = y;
			allyState[i] = state;
			enemyTypes[i] = enemyType;
			mp[i] = attack[i] = 0;
			allyWidth[i] = animFrames[kind][0].getWidth();
			allyHeight[i] = animFrames[kind][0].getHeight();
			// The table value sets both current hit points and the slot's reference value.
			allyHp[i] = dropTable[kind - 10];
			rangeX[i] = allyHp[i];
			
			// Every kind except the boss part is done here; boss parts need the boss body size and
			// a pending check.
			if (kind != 39) 
			{
				break;
			}
			allyWidth[i] = currentBoss.bodyImages[0].getWidth();
			allyHeight[i] = currentBoss.bodyImages[0].getHeight();
			// y was anchor plus boss y, so this holds only for an anchor below the origin; if
			// several parts qualify, the last one spawned wins.
			if (currentBoss.posY < y) {
				pendingIndex = i;
				break;
			}
			
			break;
			
		}
	}
	
	private void spawnSprite(int kind, int x, int y, int state) 
	{
		spawn(kind, x, y, state, 99);
	}
	
	private void spawnWithTimer(int kind, int x, int y, int state, int timer) 
	{
		spawn(kind, x, y, state, timer);
	}

	/**
	 * Scenes 1 to 9 set up dialogue; every other number either spawns a fixed or random enemy wave
	 * or does nothing.
	 */
	private void showScene(int scene) {
		if (scene > 0 && scene < 10) 
		{
			lineIndex = 0;
			String text;
			int colon;
			// Text before the first colon becomes the speaker label and its pixel width is kept;
			// the rest is the spoken text.
			if ((colon = (text = getTextLine(scene, lineIndex)).indexOf(":")) != -1) 
			{
				label = text.substring(0, colon);
				barWidth = font.stringWidth(label);
				text = text.substring(colon + 1);
			}
			// Wraps on '|' to 20 pixels less than the screen width.
			lines = wrapText(text, '|', screenWidth - 20);
			// Text box height is three lines plus 10 pixels of padding.
			cellSize = lineHeight * 3 + 10;
			frameCounter = scene;
			charIndex2 = charIndex = 0;
			animateText = false;
			animState = defaultSpeed;
			return;
		}
		switch (scene) {
		case 0:
			return;
		case 10:
			spawnSprite(10, screenWidth + 10, screenHeight / 5, 0);
			spawnSprite(10, screenWidth + 60, (screenHeight / 5) << 1, 0);
			spawnSprite(10, screenWidth + 20, (screenHeight / 5) * 3, 0);
			spawnSprite(10, screenWidth + 70, (screenHeight / 5) << 2, 0);
			spawnSprite(10, screenWidth + 70, screenHeight / 5, 0);
			return;
		case 11:
			spawnSprite(11, screenWidth / 3, -22, 1);
			spawnSprite(11, (screenWidth / 3) << 1, -66, 2);
			return;
		case 12:
			spawnSprite(12, screenWidth >> 2, -23, 1);
			spawnSprite(12, screenWidth >> 1, -50, 2);
			spawnSprite(12, (screenWidth / 3) << 1, -50, 1);
			return;
		case 13:
			spawnSprite(13, -15, 0, 1);
			spawnSprite(13, -45, 0, 1);
			spawnSprite(13, screenWidth + 15, 0, -1);
			spawnSprite(13, screenWidth + 45, 0, -1);
			return;
		case 14:
			spawnWithTimer(13, screenWidth / 3, -22, 14, 3);
			return;
		case 15:
			// Uses the same cursor-based rotation as scene 47 and scene 60: cursor 0, 1, 2 gives
			// 1, 2, 0.
			spawnWithTimer(13, screenWidth >> 1, -22, 15, (cursorX + 1) % 3);
			return;
		case 16:
			spawnWithTimer(13, (screenWidth / 3) << 1, -22, 16, cursorX);
			return;
		case 17:
			spawnSprite(11, screenWidth / 3, -22, 1);
			spawnSprite(12, screenWidth >> 1, -80, 3);
			spawnSprite(11, (screenWidth / 3) << 1, -66, 2);
			spawnSprite(12, screenWidth / 3, -22, 2);
			return;
		case 18:
			// nextInt() % 3 lies in -2..2, so the absolute value plus 3 gives 3 to 5 enemies.
			byte count = (byte) (Math.abs(rng.nextInt() % 3) + 3);
			for (int i = 1; i <= count; i++) 
			{
				// Spreads enemies evenly, e.g. 4 on a 240 screen at x 48, 96, 144, 192; y is the
				// negated absolute value of -47..91, so 0 to -91 above the top, and the state 1..4
				// becomes the fall speed bonus.
				spawnSprite(12, screenWidth / (count + 1) * i, -Math.abs(rng.nextInt() % 70 + 22), Math.abs(rng.nextInt() % 4) + 1);
			}
			return;
		case 19:
			count = (byte) (Math.abs(rng.nextInt() % 3) + 3);
			for (int i = 1; i <= count; i++) 
			{
				spawnSprite(11, screenWidth / (count + 1) * i, -Math.abs(rng.nextInt() % 70 + 22), Math.abs(rng.nextInt() % 4) + 1);
			}
			return;
		case 20:
			// Count is 4 to 7 at a fixed spacing of screenWidth/8, 30 pixels on a 240 screen, so
			// the last one sits at 210.
			count = (byte) (Math.abs(rng.nextInt() % 4) + 4);
			for (int i = 1; i <= count; i++) 
			{
				// Picks kind 12 or 11 by the sign of a random int.
				if (rng.nextInt() < 0) {
					spawnSprite(12, screenWidth / 8 * i, -Math.abs(rng.nextInt() % 70 + 22), Math.abs(rng.nextInt() % 4) + 1);
				} else {
					spawnSprite(11, screenWidth / 8 * i, -Math.abs(rng.nextInt() % 70 + 22), Math.abs(rng.nextInt() % 4) + 1);
				}
			}
			return;
		case 29:
			return;
		case 40:
			spawnSprite(40, screenWidth + 20, screenHeight >> 2, 0);
			spawnSprite(40, screenWidth + 20, (screenHeight >> 2) * 3, 0);
			return;
		case 41:
			spawnSprite(41, screenWidth, screenHeight / 3, 0);
			spawnSprite(41, screenWidth, (screenHeight / 3) << 1, 0);
			return;
		case 42:
			spawnSprite(42, screenWidth + 20, screenHeight >> 2, 0);
			spawnSprite(42, screenWidth + 20, (screenHeight >> 2) * 3, 0);
			return;
		case 43:
			spawnSprite(43, screenWidth + 20, -20, 0);
			spawnSprite(43, screenWidth + 20, screenHeight + 20, 1);
			return;
		case 44:
			spawnSprite(43, screenWidth, 0, 0);
			spawnSprite(43, screenWidth + 15, -15, 0);
			spawnSprite(43, screenWidth, screenHeight, 1);
			spawnSprite(43, screenWidth + 15, screenHeight + 15, 1);
			return;
		case 45:
			spawnSprite(43, screenWidth, 0, 0);
			spawnSprite(43, screenWidth + 15, -15, 0);
			spawnSprite(43, screenWidth + 30, -30, 0);
			spawnSprite(43, screenWidth, screenHeight, 1);
			spawnSprite(43, screenWidth + 15, screenHeight + 15, 1);
			spawnSprite(43, screenWidth + 30, screenHeight + 30, 1);
			return;
		case 46:
			spawnWithTimer(46, screenWidth, screenHeight / 3, 0, cursorX);
			return;
		case 47:
			spawnWithTimer(46, screenWidth, (screenHeight / 3) << 1, 0, (cursorX + 1) % 3);
			return;
		case 48:
			spawnWithTimer(46, screenWidth, screenHeight / 3, 0, 3);
			return;
		case 49:
			spawnWithTimer(46, screenWidth, screenHeight / 3, 0, 4);
			return;
		case 50:
			spawnSprite(50, screenWidth >> 2, -36, 2);
			spawnSprite(50, screenWidth >> 1, -18, 1);
			spawnSprite(50, (screenWidth / 4) * 3, -25, 2);
			return;
		case 51:
			spawnSprite(51, screenWidth + 10, screenWidth / 5, 0);
			spawnSprite(51, screenWidth + 10, (screenWidth / 5) * 3, 0);
			spawnSprite(51, screenWidth + 80, (screenWidth / 5) << 1, 0);
			spawnSprite(51, screenWidth + 80, (screenWidth / 5) << 2, 0);
			return;
		case 52:
			spawnSprite(52, screenWidth, screenHeight / 3, 1);
			spawnSprite(52, screenWidth, (screenHeight / 3) << 1, 1);
			return;
		case 53:
			spawnSprite(52, screenWidth, screenHeight / 2, 1);
			spawnSprite(52, screenWidth, screenHeight / 3, 1);
			spawnSprite(52, screenWidth, (screenHeight / 3) << 1, 1);
			return;
		case 54:
			spawnSprite(52, screenWidth, screenHeight / 6, 1);
			spawnSprite(52, screenWidth, (screenHeight / 6) << 1, 1);
			spawnSprite(52, screenWidth, (screenHeight / 6) * 3, 1);
			spawnSprite(52, screenWidth, (screenHeight / 6) << 2, 1);
			spawnSprite(52, screenWidth, (screenHeight / 6) * 5, 1);
			return;
		case 58:
			spawnWithTimer(50, screenWidth / 3, -18, 58, 3);
			return;
		case 59:
			spawnWithTimer(50, screenWidth >> 1, -18, 59, cursorX);
			return;
		case 60:
			spawnWithTimer(50, (screenWidth / 3) << 1, -18, 60, (cursorX + 1) % 3);
			break;
		case 142:
			spawnSprite(42, screenWidth + 20, -20, 0);
			spawnSprite(42, screenWidth + 20, screenHeight + 20, 1);
			return;
		case 143:
			spawnSprite(42, screenWidth, 0, 0);
			spawnSprite(42, screenWidth + 15, -15, 0);
			spawnSprite(42, screenWidth + 30, -30, 0);
			spawnSprite(42, screenWidth + 45, -45, 0);
			spawnSprite(42, screenWidth, screenHeight, 1);
			spawnSprite(42, screenWidth + 15, screenHeight + 15, 1);
			spawnSprite(42, screenWidth + 30, screenHeight + 30, 1);
			spawnSprite(42, screenWidth + 45, screenHeight + 45, 1);
			return;
		case 144:
			return;
		case 145:
			return;
		case 153:
			count = (byte) (Math.abs(rng.nextInt() % 3) + 3);
			for (int i = 1; i <= count; i++) 
			{
				spawnSprite(50, screenWidth / (count + 1) * i, -Math.abs(rng.nextInt() % 70 + 22), Math.abs(rng.nextInt() % 3) + 1);
			}
			return;
		case 154:
			return;

		default:
			break;
		}
	}

	/**
	 * Frees slots that have drifted out of bounds, runs each live slot's kind-specific state
	 * machine to set its steps, then adds the steps to its position.
	 */
	private void updateSprites() {
		for (int i = 0; i < 20; i++) 
		{
			// Margins are 100 pixels left, right and above, but only 50 below.
			if (allyX[i] < -100 || allyX[i] > screenWidth + 100 || allyY[i] < -100 || allyY[i] > screenHeight + 50) 
			{
				alive[i] = false;
			}
			else
			{
				if (alive[i])
				{
					switch (allyKind[i]) 
					{
					// Moves left one pixel faster than velocityY; state 0 waits until x is at most
					// two-thirds of the width, then falls into case 1 and both advance state once
					// per frame.
					case 10: mp[i] = -velocityY - 1;
					
						switch (allyState[i]) 
						{
						case 0: if (allyX[i] > (screenWidth / 3) << 1) {
								break;
							}
						case 1:	
							allyState[i]++;							
							break;
						}
						break;
						
					case 12: 
					case 11: 
						
						// States 0..99 are a spawn-time speed bonus: fall speed becomes velocityY
						// plus that value, then state 100 marks the dive as set up.
						if ((allyState[i] < 100) && (allyState[i] >= 0)) {
							attack[i] = velocityY + allyState[i];
							allyState[i] = 100;
						}

						switch (allyState[i]) 
						{
						case 100:
							if ((allyKind[i] == 11) && (allyY[i] >= screenHeight / 3)) 
							{
								allyState[i]++;
							}
							if ((allyKind[i] == 12) && (allyY[i] >= screenHeight >> 1)) 
							{
								allyState[i]++;
							}
							break;
						// 101 lasts exactly one frame before 102.
						case 101: 
							allyState[i]++;
							break;
						}
						break;
						
					case 13: 
						
						switch (allyState[i]) 
						{
						// Sideways entry: state 1 or -1 gives an x step of 2 or -2 in the entry
						// direction plus a fall of velocityY+1, and state 0 keeps those steps.
						case -1:
						case 1: 
							attack[i] = velocityY + 1;
							mp[i] = allyState[i] << 1;
							allyState[i] = 0;
							break;
						// Cursor-timed drops fall one pixel faster and park in state 99 with no
						// further changes.
						case 14:
						case 15: 
						case 16: 
							attack[i] = velocityY + 2;
							allyState[i] = 99;
							break;
						}		
						break;
						
					
					case 39:
						
						// True only for boss type 1 when the boss is engaged; otherwise the part
						// is freed below.
						if (currentBoss.bossType == 1 && (currentBoss.bossType != 1 || currentBoss.engaged)) 
						{
							// Re-snaps to the anchor each frame, so after the step is added the
							// part sits at anchor plus its accumulated vertical offset.
							allyX[i] = currentBoss.posX + currentBoss.anchors[allyState[i]][0];
							allyY[i] = currentBoss.posY + currentBoss.anchors[allyState[i]][1];
							if (frame % 5 == 0) 
							{
								// Direction codes cycle 0→2→4→0 for counters[0] and 1→3→5→1 for
								// counters[1]: -6, +12, -6 and +6, -12, +6 ticks return the offset
								// to zero; ticks are counted once per part sharing a code, so
								// several parts reach the limit sooner.
								int dir = counters[1];
								if (pendingIndex == i) dir = counters[0];
								switch (dir) 
								{
								case 0: 
									attack[i]--;
									counters[2]++;
									if (counters[2] >= 6) 
									{
										counters[0] += 2;
										counters[2] = 0;
									}
									break;
								case 1: 
									attack[i]++;
									counters[3]++;
									if (counters[3] >= 6) 
									{
										counters[1] += 2;
										counters[3] = 0;
									}
									break;
								case 2: 
									attack[i]++;
									counters[2]++;
									if (counters[2] >= 12) 
									{
										counters[2] = 0;
										counters[0] += 2;
									}
									break;
								case 3: 
									attack[i]--;
									counters[3]++;
									if (counters[3] >= 12) 
									{
										counters[1] += 2;
										counters[3] = 0;
									}
									break;
								case 4: 
									attack[i]--;
									counters[2]++;
									if (counters[2] >= 6) 
									{
										counters[2] = 0;
										counters[0] = 0;
									}
									break;
								case 5: 
									attack[i]++;
									counters[3]++;
									if (counters[3] >= 6) 
									{
										counters[3] = 0;
										counters[1] =1;
									}
									break;
								}
							}
							break;
						}
						alive[i] = false;
						break;
						
					
					case 40: 
					case 41: 
					case 42: 
						mp[i] = -3;
						
						switch (allyState[i]) 
						{
						case 1: 
							allyState[i]++;
							break;
						case 2: 
							allyState[i]++;
							break;
						case 0:
							// Moves left 3 pixels a frame until x is within three-quarters of the
							// width, then steps through states 1 to 3 on successive frames.
							if (allyX[i] > (screenWidth >> 2) * 3) 
							{
								break;
							}
							allyState[i]++;
							break;
						}		
						break;
						
						
						case 142:
					case 43: 
						
						switch (allyState[i]) 
						{
						case 1: 
							mp[i] = -5;
							attack[i] = -3;
							// Both diagonal entries switch to state 2 at two-thirds of the width,
							// then state 3 keeps the last diagonal and raises the x step by one
							// whenever x is a multiple of 4, slowing the leftward drift.
							if (allyX[i] <= (screenWidth / 3) << 1) 
							{
								allyState[i] = 2;
							}
							break;
						case 0: 
							mp[i] = -5;
							attack[i] = 3;
							if (allyX[i] <= (screenWidth / 3) << 1) 
							{
								allyState[i] = 2;
							}
							break;
						case 2: 
							allyState[i]++;
							break;
						case 3:
							if (allyX[i] % 4 == 0) 
							{
								mp[i]++;
							}
							break;
						}
						break;
						
					case 46: 
						
						// Moves left by twice velocityY minus one, e.g. velocityY 3 gives -5.
						mp[i] = (-(velocityY << 1) - 1) + 2;	
						break;
						
					
					case 51: 
						
						// State 10 moves right 4; state 0 moves left 4 and stops at two-thirds of
						// the width; any other state just counts up each frame.
						switch (allyState[i]) 
						{
						case 10: 
							mp[i] = 4;
							break;
						case 0: 
							mp[i] = -4;
							if (allyX[i] <= (screenWidth / 3) << 1) {
								mp[i] = 0;
								allyState[i]++;
							}		
							break;
						default:
							allyState[i]++;
							break;
						}
						break;
						
					
					case 50: 
						
						// Same speed-bonus setup as kinds 11 and 12, but with no sideways
						// movement; state 58 is a cursor-timed drop that falls at velocityY+1 and
						// moves to 59.
						if ((allyState[i] >= 0) && (allyState[i] < 10)) 
						{
							mp[i] = 0;
							attack[i] = velocityY + allyState[i];
							allyState[i] = 10;
						}
						
						if (allyState[i] == 58) 
						{
							mp[i] = 0;
							attack[i] = velocityY + 1;
							allyState[i]++;
						}
							
					switch (allyState[i])
					{
					case 10: 
						if (allyY[i] >= screenHeight / 3) 
						{
							allyState[i] = 11;
						}
						break;
					
					case 11: 
						allyState[i] = 12;
						break;
					}	
					break;
					
				
				case 52: 
					
					switch (allyState[i]) 
					{
					case 1: 
						mp[i] = -(velocityY + 1);
						allyState[i]++;
						break;
					case 2: 
						if (allyX[i] < (screenWidth / 4) * 3) {
							allyState[i]++;
						}
						break;
					case 3: 
						// Once past three-quarters of the width the slot dashes left at four times
						// velocityY and is flagged critical.
						mp[i] = -(velocityY << 2);
						allyCritical[i] = true;
						allyState[i]++;
						break;
					}
					break;
				}
				
				
				    // Applied after the state update, so a new step already takes effect this
				    // frame.
				    allyX[i] += mp[i];
					allyY[i] += attack[i];
				}
			}
		}
	}

	/**
	 * Patterns 0, 1, 3 and 4 fire fixed fans aimed left; pattern 2 aims two shots at the player.
	 */
	private void drawPattern(int pattern, int x, int y, int variant) 
	{
		
		switch (pattern) 
		{
		
		case 1: 
			spawnShot(0, x, y, -15, 8, variant);
			spawnShot(0, x, y, -15, -8, variant);
			return;

		case 2:
			// The second shot aims 10 pixels to the right of the player, giving a slight spread;
			// both reuse the shared offsets array.
			offsets = computeVelocity(x, y, playerX, playerY, 4);
			spawnShot(0, x, y, offsets[0], offsets[1], variant);
			offsets = computeVelocity(x, y, playerX + 10, playerY, 4);
			spawnShot(0, x, y, offsets[0], offsets[1], variant);
			break;

		case 3: 
			spawnShot(0, x, y, -15, 8, variant);
			spawnShot(0, x, y, -18, 0, variant);
			spawnShot(0, x, y, -15, -8, variant);
			return;

		case 4: 
			spawnShot(0, x, y, -15, 8, variant);
			spawnShot(0, x, y, -18, 4, variant);
			spawnShot(0, x, y, -18, -4, variant);
			spawnShot(0, x, y, -15, -8, variant);
			return;

		case 0:
			spawnShot(2, x, y, -20, 40, variant);
			spawnShot(2, x, y, -25, 10, variant);
			spawnShot(2, x, y, -25, -10, variant);
			spawnShot(2, x, y, -25, -40, variant);
			break;

		}
	}
	
}
