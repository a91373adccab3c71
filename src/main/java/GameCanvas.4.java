/*
 * Loads and releases the game's images, tile layers and per-stage enemy frames in numbered steps,
 * then runs the per-frame stage logic: timed enemy spawning, boss engagement, contact damage and
 * pickup of floating score points and bonus items. Resource loading goes through loadImage, which
 * keeps an image that is already held, so each step can be repeated, while a release sets fields
 * back to null so the next load reads them again. Stage state is keyed by saveVersion (1-based)
 * and shared with the update methods: bosses and currentBoss must be built by stage load step 2
 * before checkEnemyHits or updateStage touch the boss.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
	private boolean running = false;
	private static int maxFrameCount = 3;

	private String serverUrl = "http://games.example/gamecms/go/jpgd";

	private static ResourceLoader loader = null;

	private Player player;

	private Random random = new Random();

	private Image image = null;

	private Vector stageTiles = new Vector(), bullets = new Vector(),
			effects = new Vector(), progressBar = new Vector(),
			bgImages = new Vector(), tmpList = new Vector(),
			brickImages = new Vector();
	private Vector bulletImageList, bulletTableList, soundEffects, enemies,
			bullets2, buttonSelAnim, dialogLayers, centerSprites, messageAnim,
			blocks;

	private int[][] cloudData, collisionMap;

	private Image dialogImage;

	public static int screenWidth = 240;
	public static int screenHeight = 320;

	private int score;
	private Boss currentBoss;
	private byte controlState;

	/**
	 * Index 0 is the player's horizontal and index 1 the vertical hit allowance, added to each
	 * target's half extent in the overlap tests.
	 */
	private byte[] hitBoxSize;

	private static Image[] uiImages = new Image[2];
	private static Image arrowImage, gauzeImage;
	/**
	 * Indexed by saveVersion - 1 to give the number of stage images read in stage load step 7, so
	 * stage 3 reads five images and the others one.
	 */
	private static byte[] frameDelays = { 1, 1, 5, 1 };
	private static Image[] digitImages;

	private static int nextId = 0;

	private static Image[][] characterImages = new Image[6][3];
	private static Image[][] ghostImages = new Image[2][3],
			itemImages = new Image[1][1];
	private static Image[] shieldImages = new Image[4],
			bossImages = new Image[4];
	private static Image[][] hitEffectImages = new Image[3][5];
	private static Image[] boomIcons = new Image[2], bulletImage = new Image[1];
	private static Image lifeIcon, cursorImage, buttonImage;

	private int playerX, playerY;
	private boolean playerVisible;

	private boolean dialogOpen;

	private Image[] hitImages;

	private int ammoCount, cursorX;
	private int combo;

	private int barMax;
	private int shieldCount;

	private int barBonus;
	private final int barStep;

	private int frameCounter2, fadeAlpha;

	private static Image[] bombEnemyImages = new Image[6],
			bombBossImages = new Image[6];

	private Image bgImage;

	/**
	 * Rows are enemy frame sets filled by stage load steps; several rows share one row's Image
	 * objects instead of holding their own.
	 */
	private static Image[][] animFrames = new Image[60][6];

	private boolean[] alive;
	/**
	 * Parallel arrays for 20 slots that checkEnemyHits walks by index; allyKind at 40 or above
	 * marks a slot that hurts the player on contact.
	 */
	private int[] allyKind, allyX, allyY, allyWidth, allyHeight, allyHp;

	private Image[][] bulletImages2;

	private static Image[][] itemImages2 = new Image[5][2];

	private boolean[] bonusActive;
	/**
	 * Parallel arrays for 10 bonus item slots: position, per-frame velocity and a lifetime counted
	 * down each frame.
	 */
	private int[] bonusType, bonusX, bonusY, bonusDx, bonusDy, bonusLife;

	private byte saveVersion;

	private boolean hasBonus;

	/**
	 * Spawn codes parsed from the stage's layer string, passed one at a time to showScene.
	 */
	private int[] stageMap;

	private boolean bossAlive;
	private byte choice;
	private byte[][] bossData;
	private Boss[] bosses;
	/**
	 * Row bossType - 1 holds the boss's horizontal and vertical half extents used in the contact
	 * test.
	 */
	private short[][] bossHitboxes;

	byte mode;
	/**
	 * Walks stageMap; it goes one past the end so the boss is engaged exactly once.
	 */
	private int spawnIndex;
	/**
	 * Each element is an int[] whose index 0 is x and index 1 is y.
	 */
	private Vector dropPoints;

	private String message;
	private boolean showMessage;

	private int bonusScore;

	private int comboCount;

	private int dashFrame;

	/**
	 * 加载资源
	 * 
	 * @param step 加载阶段
	 * @param enabled true 加载，false 释放
	 * @param gauge 阶段内的加载步骤
	 */

	private boolean loadStep(int step, boolean enabled, int gauge) {
	    // Step 0 is the shared interface set, step 1 the gameplay set split into gauge sub-steps,
	    // step 2 the stage set; any other step only logs and returns false.
	    switch (step) {
	      case 0:
	        if (enabled) {
	          advanceLoading(6);
	          // Music is loaded and started only while running with controlState 12, so loading
	          // from other states stays silent.
	          if (running && controlState == 12) {
	            loadMusic();
	            startMusic();
	          }
	          advanceLoading(10);
	          loadTileLayer(1, soundEffects, true);
	          advanceLoading(20);
	          loadTileLayer(17, enemies, true);
	          advanceLoading(30);
	          loadTileLayer(2, bullets2, true);
	          advanceLoading(40);
	          loadTileLayer(3, buttonSelAnim, true);
	          advanceLoading(50);
	          loadTileLayer(18, dialogLayers, true);
	          advanceLoading(60);
	          arrowImage = loadImage(arrowImage, "/arrow.png");
	          advanceLoading(70);
	          buttonImage = loadImage(buttonImage, "/num.png");
	          advanceLoading(80);
	          gauzeImage = loadImage(gauzeImage, "/gauze.png");
	          advanceLoading(90);
	        } else {
	          // Release path drops the interface images and asks for a collection; the two layer
	          // data reads below still run for both loading and release.
	          for (int i = 0; i < uiImages.length; i++)
	            uiImages[i] = null;
	          arrowImage = null;
	          buttonImage = null;
	          System.gc();
	        } 
	        loadLayerData(0, bulletImageList);
	        loadLayerData(1, bulletTableList);
	        return true;
	      case 1:
	        // A call loads only the group for one gauge value and returns false, so the caller
	        // advances gauge until 50 returns true; a negative gauge logs and also returns false.
	        if (gauge >= 0) {
	          if (enabled)
	            switch (gauge) {
	              case 0:
	                loadTileLayer(0, stageTiles, true);
	                advanceLoading(6);
	                loadTileLayer(9, progressBar, true);
	                advanceLoading(6);
	                loadTileLayer(19, messageAnim, true);
	                advanceLoading(6);
	                loadTileLayer(5, bgImages, true);
	                advanceLoading(6);
	                loadTileLayer(4, tmpList, true);
	                advanceLoading(6);
	                loadTileLayer(11, centerSprites, true);
	                loadTileLayer(14, brickImages, true);
	                advanceLoading(6);
	                image = loadImage(image, "/jujixian.png");
	                advanceLoading(6);
	                for (int i = 0; i < hitImages.length; i++)
	                  hitImages[i] = loadImage(hitImages[i], 
	                      "/hitp_" + i + ".png"); 
	                advanceLoading(6);
	                // loadImage already keeps a non-null image, so this check only skips the call.
	                if (dialogImage == null)
	                  dialogImage = loadImage(dialogImage, "/touming.png");
	                advanceLoading(6);
	                break;
	              case 1:
	                for (int i = 0; i < shieldImages.length; i++)
	                  shieldImages[i] = loadImage(shieldImages[i], 
	                      "/subShot_" + i + ".png"); 
	                advanceLoading(6);
	                break;
	              case 2:
	                for (int i = 0; i < characterImages.length; i++) {
	                  if (i > 3) {
	                    for (int j = 0; j < (characterImages[i]).length; j++)
	                      characterImages[3][j] = loadImage(characterImages[3][j], 
	                          "/shot1_3_" + j + ".png"); 
	                    continue;
	                  } 
	                  for (int j = 0; j < (characterImages[i]).length; j++)
	                    characterImages[i][j] = loadImage(characterImages[i][j], 
	                        "/shot1_" + i + "_" + j + ".png"); 
	                } 
	                advanceLoading(6);
	                characterImages[0][0] = loadImage(characterImages[0][0], 
	                    "/shot1.png");
	                break;
	              case 3:
	                ghostImages[0][0] = loadImage(ghostImages[0][0], "/shot2_0.png");
	                ghostImages[0][1] = loadImage(ghostImages[0][1], "/shot2_1.png");
	                ghostImages[0][2] = loadImage(ghostImages[0][2], "/shot2_2.png");
	                advanceLoading(6);
	                break;
	              case 4:
	                ghostImages[1][0] = ghostImages[1][0];
	                ghostImages[1][0] = ghostImages[1][1];
	                ghostImages[1][0] = ghostImages[1][2];
	                break;
	              case 5:
	                itemImages[0][0] = loadImage(itemImages[0][0], "/shot3_0.png");
	                advanceLoading(6);
	                break;
	              case 6:
	                for (int i = 0; i < bombEnemyImages.length; i++) {
	                  bombEnemyImages[i] = loadImage(bombEnemyImages[i], 
	                      "/bomb_enemy_" + i + ".png");
	                  bombBossImages[i] = loadImage(bombBossImages[i], 
	                      "/bomb_boss_" + i + ".png");
	                } 
	                advanceLoading(6);
	                break;
	              case 7:
	                loadTileLayer(7, bullets, true);
	                advanceLoading(6);
	                break;
	              case 8:
	                loadTileLayer(8, effects, true);
	                advanceLoading(6);
	                break;
	              case 9:
	                for (int i = 0; i < bulletImage.length; i++)
	                  bulletImage[i] = loadImage(bulletImage[i], 
	                      "/sa3_" + i + ".png"); 
	                break;
	              case 10:
	                break;
	              case 11:
	                for (int i = 0; i < hitEffectImages.length; i++) {
	                  for (int j = 0; j < (hitEffectImages[i]).length; j++)
	                    hitEffectImages[i][j] = loadImage(hitEffectImages[i][j], 
	                        "/hited_" + i + "_" + j + ".png"); 
	                } 
	                advanceLoading(6);
	                break;
	              case 12:
	                // Frames per row: rows 0, 1 and 3 get one, row 2 three, row 4 four and higher
	                // rows none, so row 2 reads eshot2_0 to eshot2_2; each row must be at least
	                // that long.
	                for (int i = 0; i < this.bulletImages2.length; i++) {
	                  int count = 0;
	                  if (i <= 3)
	                    count = 1; 
	                  if (i == 2)
	                    count = 3; 
	                  if (i == 4)
	                    count = 4; 
	                  for (int k = 0; k < count; k++)
	                    this.bulletImages2[i][k] = loadImage(this.bulletImages2[i][k], 
	                        "/eshot" + i + "_" + k + ".png"); 
	                } 
	                advanceLoading(6);
	                break;
	              case 13:
	                for (int i = 0; i < itemImages2.length; i++)
	                  itemImages2[i][0] = loadImage(itemImages2[i][0], 
	                      "/item_" + i + "_0.png"); 
	                advanceLoading(6);
	                break;
	              case 14:
	                lifeIcon = loadImage(lifeIcon, "/lifeIco.png");
	                cursorImage = loadImage(cursorImage, "/mutiIco.png");
	                advanceLoading(6);
	                break;
	              case 15:
	                // These were already read in step 0 when enabled, so here loadImage returns
	                // the held images unless a release cleared them.
	                buttonImage = loadImage(buttonImage, "/num.png");
	                gauzeImage = loadImage(gauzeImage, "/gauze.png");
	                advanceLoading(6);
	                break;
	              case 16:
	                boomIcons[0] = loadImage(boomIcons[0], "/boomIcon_0.png");
	                boomIcons[1] = loadImage(boomIcons[1], "/fen.png");
	                advanceLoading(6);
	                break;
	              case 17:
	                bossImages[0] = loadImage(bossImages[0], "/subShotDan_0.png");
	                // Slot 1 shares the image loaded in gauge 1, so gauge 1 must run before gauge
	                // 17 or this slot stays null.
	                bossImages[1] = shieldImages[1];
	                bossImages[2] = loadImage(bossImages[2], "/subShotDan_2.png");
	                bossImages[3] = loadImage(bossImages[3], "/subShotDan_3.png");
	                advanceLoading(6);
	                break;
	              // Only gauge 50 reports completion; the groups above always fall through to
	              // return false.
	              case 50:
	                return true;
	            } 
	        } else {
	          System.out.println("error in loadData_1 guage < 0");
	        } 
	        return false;
	      case 2:
	        return loadStageStep(enabled, gauge);
	    } 
	    System.out.println("error in loadData(int step,boolean is)");
	    String text = new StringBuffer()
	    .append("step = ")
	    .append(step)
	    .toString();
	    System.out.println(text);
	    return false;
	  }
		/**
		 * Loads or releases the stage-specific set one step at a time; like gauge in loadStep,
		 * only step 50 returns true while loading, and release always returns false.
		 */
		private boolean loadStageStep(boolean load, int step) {
			if (step < 0) {
				System.out.println("error in loadData_2 guage < 0");
				return false;
			}
			if (load) {
				switch (step) {
				case 2:
					// Bosses are built once per stage from row saveVersion - 1 of bossData; since
					// release sets bosses to null, the next stage load rebuilds them and resets
					// currentBoss to the first boss.
					if (bosses == null) {
						bosses = new Boss[bossData[saveVersion - 1].length];
						for (int i = 0; i < bosses.length; i++)
							bosses[i] = new Boss(this, bossData[saveVersion - 1][i]);
						currentBoss = bosses[0];
						choice = 0;
					}
					advanceLoading(6);
					break;
				case 7:
					// For saveVersion 3 this reads /stage3/0.png to /stage3/4.png, and nextId then
					// takes the width of the first image.
					digitImages = new Image[frameDelays[saveVersion - 1]];
					for (int i = 0; i < digitImages.length; i++)
						digitImages[i] = loadImage(digitImages[i], 
								"/stage" + saveVersion + "/" + i + ".png");
					nextId = digitImages[0].getWidth();
					advanceLoading(6);
					break;
				case 9:
				case 10:
				}
				// Stage 1 loads its background and then falls through into the shared frame
				// loading for stages 1 to 4, which picks what to load by step.
				switch (saveVersion) {
				case 1:
					bgImage = loadImage(bgImage, "/shuijing.png");
				case 2:
				case 3:
				case 4:
					switch (step) {
					case 6:
						for (int i = 0; i < 2; i++) {
							animFrames[43][i] = loadImage(animFrames[43][i], 
									"/enemy/e43_" + i + ".png");
							animFrames[44][i] = animFrames[40][i];
							animFrames[45][i] = animFrames[40][i];
						} 
						break;
					case 11:
						for (int i = 0; i < 2; i++) {
							animFrames[40][i] = loadImage(animFrames[40][i], 
									"/enemy/e40_" + i + ".png");
							// Rows 41 and 42 reuse row 40's images, so the three enemy kinds draw
							// the same frames.
							animFrames[41][i] = animFrames[40][i];
							animFrames[42][i] = animFrames[40][i];
						} 
						animFrames[51][0] = loadImage(animFrames[51][0], 
								"/enemy/e51_0.png");
						break;
					case 12:
						animFrames[52][0] = loadImage(animFrames[52][0], 
								"/enemy/e52_0.png");
						// The second frame of row 52 is the same image, giving a one-image
						// animation two frames.
						animFrames[52][1] = animFrames[52][0];
						break;
					case 13:
						for (int i = 0; i < 2; i++)
							animFrames[46][i] = loadImage(animFrames[46][i], 
									"/enemy/e46_" + i + ".png"); 
						break;
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						break;
					}
					break;
				case 20:
					switch (step) {
					case 10:
						for (int i = 0; i < 2; i++)
							animFrames[11][i] = loadImage(animFrames[11][i], "/enemy/e11_" + i + ".png"); 
						break;
					case 11:
						for (int i = 0; i < 2; i++)
							animFrames[12][i] = loadImage(animFrames[12][i], "/enemy/e12_" + i + ".png"); 
						break;
					case 12:
						for (int i = 0; i < 2; i++)
							animFrames[13][i] = loadImage(animFrames[13][i], "/enemy/e13_" + i + ".png"); 
						break;
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						break;
					}
					break;
				case 30:
					switch (step) {
					case 10:
						for (int i = 0; i < 2; i++)
							animFrames[50][i] = loadImage(animFrames[50][i], 
									"/enemy/e50_" + i + ".png");
						break;
					case 11:
						animFrames[51][0] = loadImage(animFrames[51][0], 
								"/enemy/e51_0.png");
						break;
					case 12:
						animFrames[52][0] = loadImage(animFrames[52][0], 
								"/enemy/e52_0.png");
						animFrames[52][1] = animFrames[52][0];
						break;
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						break;
					}
					break;
				}
				if (step == 50)
					return true;
			} else {
				// Each boss's image arrays are emptied and dropped before the bosses themselves,
				// and currentBoss is cleared with them, so nothing keeps those images reachable
				// until step 2 runs again.
				if (bosses != null) {
					for (int i = 0; i < bosses.length; i++) {
						if (bosses[i].bodyImages != null) {
							for (int j = 0; j < (bosses[i].bodyImages).length; j++)
								bosses[i].bodyImages[j] = null;
							bosses[i].bodyImages = null;
						} 
						if (bosses[i].partImages != null) {
							for (int j = 0; j < (bosses[i].partImages).length; j++)
								bosses[i].partImages[j] = null;
							bosses[i].partImages = null;
						} 
					} 
					bosses = null;
					currentBoss = null;
				} 
				advanceLoading(6);
				if (digitImages != null) {
					for (int i = 0; i < digitImages.length; i++)
						digitImages[i] = null;
					digitImages = null;
				} 
				// Every animFrames slot is cleared, including shared aliases, so all stage enemy
				// frames are read afresh next time.
				for (int i = 0; i < animFrames.length; i++) {
					for (int j = 0; j < (animFrames[i]).length; j++)
						animFrames[i][j] = null;
				} 
				advanceLoading(6);
				System.gc();
			} 
			return false;
		}

		/**
		 * 加载图片，已有图片时直接返回
		 * 
		 * @param image 图片对象
		 * @param path 资源路径
		 */
		private static Image loadImage(Image image, String path) {
			// A failed load logs the path and returns the null it was given, so callers keep a
			// null field and a later call tries again.
			if (image == null)
				try {
					return Image.createImage(path);
				} catch (Exception ex) {
					String text = (new StringBuffer()).append("create Image error").append(path).toString();
					System.out.println(text);
				} 
			return image;
		}

		/**
		 * 玩家与敌人、Boss的碰撞检测，有护盾时抵消一次伤害
		 */
		private void checkEnemyHits() {
			// Overlap test per slot: with allyWidth 30 and hitBoxSize[0] 5 a hit needs the x
			// distance to be at most 20. A shield absorbs the hit, zeroes that enemy's hp and
			// finishes its slot; several enemies touching in one frame each take a shield.
			for (int i = 0; i < 20; i++) {
				if (allyKind[i] >= 40 && alive[i] && this.playerVisible
						&& Math.abs(allyX[i] - this.playerX) <= allyWidth[i] / 2 + this.hitBoxSize[0]
								&& Math.abs(allyY[i] - this.playerY) <= allyHeight[i] / 2 + this.hitBoxSize[1])
					if (this.shieldCount > 0) {
						this.shieldCount--;
						this.dialogOpen = true;
						allyHp[i] = 0;
						if (allyHp[i] <= 0)
							finishSlot(i);
					} else {
						endAttack();
					}
			}
			// The boss test uses its hitbox values directly as half extents and needs currentBoss
			// set; a shield is spent but the boss takes no damage.
			if (this.playerVisible && this.currentBoss.engaged && Math.abs(this.currentBoss.posX - this.playerX) <= this.bossHitboxes[this.currentBoss.bossType - 1][0] + this.hitBoxSize[0] && Math.abs(this.currentBoss.posY - this.playerY) <= this.bossHitboxes[this.currentBoss.bossType - 1][1] + this.hitBoxSize[1])
				if (this.shieldCount > 0) {
					this.dialogOpen = true;
					this.shieldCount--;
				} else {
					endAttack();
				}
		}

		/**
		 * 更新关卡进程：初始化关卡、按序生成敌人并在最后让Boss出场
		 */
		private void updateStage() {
			// Stage progress moves only on frames where frameCounter2 is a multiple of 30; the
			// sprite, slot and shot updates below run every call.
			if (this.frameCounter2 % 30 == 0)
				if (!this.hasBonus) {
					int idx = 0;
					String[] result = { "" };
					readLayerValue(this.bulletImageList, this.saveVersion - 1, 1, 0, result, false);
					String text = result[0];
					char splitChar = ',';
					String target = text;
					Vector items = new Vector();
					// Splits on commas: "3,5,7" gives 3, 5 and 7. The loop also stops at a comma
					// in the first position, leaving it in the last item, and Integer.parseInt
					// throws on any part that is not a plain number.
					for (; (idx = target.indexOf(splitChar)) > 0; target = target.substring(idx + 1))
						items.addElement(target.substring(0, idx));
					
					items.addElement(target);
					String[] parts = new String[items.size()];
					for (int j = 0; j < items.size(); j++)
						parts[j] = (String) items.elementAt(j);
					
					items.removeAllElements();
					this.stageMap = new int[parts.length];
					for (int j = 0; j < this.stageMap.length; j++)
						this.stageMap[j] = Integer.parseInt(parts[j]);
					switch (this.saveVersion) {
					case 1:
						// Each row is index, x starting past the right edge, y within the screen
						// and a speed from randomInRange(1, 10); the second array only reaches
						// half the screen height.
						for (int j = 0; j < this.cloudData.length; j++) {
							this.cloudData[j][0] = j;
							this.cloudData[j][1] = randomInRange(screenWidth + 10, 3 * screenWidth);
							this.cloudData[j][2] = randomBelow(screenHeight);
							this.cloudData[j][3] = randomInRange(1, 10);
						} 
						for (int j = 0; j < this.collisionMap.length; j++) {
							this.collisionMap[j][0] = j;
							this.collisionMap[j][1] = randomInRange(screenWidth + 10, 2 * screenWidth);
							this.collisionMap[j][2] = randomBelow(screenHeight / 2);
							this.collisionMap[j][3] = randomInRange(1, 10);
						} 
						break;
					case 3:
						// Adds 20 seven-value entries starting at the bottom edge with negated
						// values in slots 3 and 4.
						for (int j = 0; j < 20; j++) {
							int[] values = new int[7];
							values[0] = randomBelow(7);
							values[1] = randomBelow(screenWidth);
							values[2] = screenHeight;
							values[3] = -randomInRange(this.fadeAlpha, 10);
							values[4] = -randomBelow(10);
							values[5] = randomInRange(5, 20);
							values[6] = 0;
							this.blocks.addElement(values);
						} 
						break;
					}
					this.hasBonus = true;
					this.spawnIndex = 0;
				} else if (this.spawnIndex < this.stageMap.length) {
					showScene(this.stageMap[this.spawnIndex++]);
				} else if (this.spawnIndex++ == this.stageMap.length) {
					this.bossAlive = true;
					this.currentBoss.engaged = true;
					advanceLoading(this.currentBoss.bossType);
				}  
			updateSprites();
			updateSlots();
			moveShots();
			checkShotHits();
		}

		/**
		 * Boss系统逻辑
		 */
		private void updateBoss() {
			// The boss acts only after updateStage has set both bossAlive and engaged, and fires
			// only on frames where updateState left triggered set.
			if (this.bossAlive && this.currentBoss.engaged) {
				Boss.updateState(this.currentBoss);
				if (this.currentBoss.triggered)
					Boss.fireAttack(this.currentBoss);
			} 
		}

		/**
		 * 更新得分点（dropPoints）与奖励道具（bonusActive、bonusType、bonusX/Y坐标、bonusDx/Dy速度）的移动与拾取
		 */
		private void updateFloatingObjects() {
			for (int i = 0; i < this.dropPoints.size(); i++) {
				int[] point = (int[])this.dropPoints.elementAt(i);
				// Points drift left by fadeAlpha - 1 each call, so a fadeAlpha of 1 holds them
				// still.
				point[0] = point[0] - (this.fadeAlpha - 1);
				// Pickup box is 21 horizontally and 12 vertically around the player; the message
				// text and the player's position, raised by 20, are stored for display.
				if (Math.abs(this.playerX - point[0]) <= 21 && Math.abs(this.playerY - point[1]) <= 12) {
					addScore(100);
					this.message = "+100分";
					this.showMessage = true;
					this.bonusScore = this.playerX;
					this.comboCount = this.playerY - 20;
					this.dashFrame = 0;
					// Decrementing i after removal makes the loop visit the element that moved
					// into this index.
					this.dropPoints.removeElementAt(i--);
				}
				if (point[0] < -100 || point[0] > screenWidth + 100 || point[1] < -100 || point[1] > screenHeight + 50)
					this.dropPoints.removeElementAt(i--);
			}
			// While lifeline remains, an item touching the 10-pixel margin is clamped and its
			// speed reversed: with screenWidth 240, x 235 becomes 230 and dx flips. Once life runs
			// out it no longer bounces and is dropped after drifting 10 pixels past an edge.
			for (int i = 9; i >= 0; i--) {
				if (this.bonusActive[i]) {
					if (--this.bonusLife[i] > 0) {
						if (this.bonusX[i] < 10 || this.bonusX[i] > screenWidth - 10) {
							if (this.bonusX[i] < 10)
								this.bonusX[i] = 10;
							if (this.bonusX[i] > screenWidth - 10)
								this.bonusX[i] = screenWidth - 10;
							this.bonusDx[i] = -this.bonusDx[i];
						} 
						if (this.bonusY[i] < 10 || this.bonusY[i] > screenHeight - 10) {
							if (this.bonusY[i] < 10)
								this.bonusY[i] = 10;
							if (this.bonusY[i] > screenHeight - 10)
								this.bonusY[i] = screenHeight - 10;
							this.bonusDy[i] = -this.bonusDy[i];
						} 
					} else if (this.bonusX[i] < -10 || this.bonusX[i] > screenWidth + 10 || this.bonusY[i] < -10 || this.bonusY[i] > screenHeight + 10){
						this.bonusActive[i] = false;
					}  
					this.bonusX[i] = this.bonusX[i] + this.bonusDx[i];
					this.bonusY[i] = this.bonusY[i] + this.bonusDy[i];
				} 
			} 
			for (int i = 9; i >= 0; i--) {
				// Types 0 to 2 pick the active shot: a new type switches it, the same type raises
				// combo up to 6, and beyond that each pickup adds 1000 straight to score. Type 3
				// adds ammo; higher types grow barBonus by barStep, capped at barMax.
				if (this.bonusActive[i] && this.playerVisible && Math.abs(this.playerX - this.bonusX[i]) <= 21 && Math.abs(this.playerY - this.bonusY[i]) <= 12) {
					int type = this.bonusType[i];
					if (type < 3) {
						if (this.cursorX == type) {
							if (this.combo >= 6) {
								this.score += 1000;
							} else {
								this.combo++;
							} 
						} else {
							this.cursorX = type;
						} 
					} else if (type == 3) {
						this.ammoCount++;
					} else if (this.barBonus + this.barStep < this.barMax) {
						this.barBonus += this.barStep;
					} else {
						this.barBonus = this.barMax;
					}  
					this.bonusActive[i] = false;
				} 
			} 
		}
	}
