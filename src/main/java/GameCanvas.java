/*
 * Runs one tank-battle game screen on a MIDP Canvas. The constructor sizes tiles from the screen
 * height, loads the sprite sheets into a LayerManager and loads the first level through nextLevel.
 * A thread started by start() runs run() about every 30 ms: it drives the player from the
 * moveDirection and firePressed fields that keyPressed and keyReleased set, moves enemies by type,
 * moves bullets and resolves their hits, then calls repaint so paint can draw the map centered on
 * the player with the HUD. The level number, enemy letter queue and spawn points are static, so
 * setLevel, setLevelData and setSpawn must run before a GameCanvas is built, because the
 * constructor loads and spawns from them at once. stop() clears the thread field, which ends the
 * loop at its next check.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Player direction request: -1 none, 0 up, 1 right, 2 down, 3 left. Key handlers write it and
	 * the game loop reads it each frame.
	 */
	private int moveDirection;
	private boolean gameOver;
	/**
	 * Decremented on every active frame. keyPressed ignores keys meant to dismiss the level banner
	 * or the game-over text until this drops below 0, which takes 11 frames from 10.
	 */
	private int countdown;
	/**
	 * While true, the loop skips all game updates but still repaints, and paint shows the "LEVEL
	 * n" banner.
	 */
	private boolean showingLevel;
	private Random random;
	/**
	 * Queue of enemy type letters for the current level, read one character at a time by spawnTank
	 * through dataIndex.
	 */
	private static String levelData = null;
	/**
	 * Static, so it survives across GameCanvas instances; nextLevel pre-increments it before
	 * loading /Levels/<level>.txt.
	 */
	private static int level = 0;
	private String[] softKeyLabels;
	/**
	 * Parsed from the first line of the level file. Slots 1..tankCount-1 of tanks are the active
	 * enemies and of spawnX/spawnY the enemy spawn points.
	 */
	private int tankCount;
	private final BattleTankMIDlet midlet;
	private final BattleMapLayer map;
	/**
	 * Index of the next unread letter in levelData; reset to 0 on each level load.
	 */
	private int dataIndex;
	/**
	 * Counts frames so that all explosions are hidden together every sixth frame.
	 */
	private int explosionTimer;
	private int score;
	/**
	 * -1 when empty, otherwise the first star (0) or shovel (3) pickup, which waits for a second
	 * pickup to combine with.
	 */
	private int storedPowerup;
	private int lives;
	/**
	 * Shown on the HUD; starts at levelDataLength and drops on each enemy destroyed by a bullet or
	 * by the bomb powerup.
	 */
	private int enemiesLeft;
	/**
	 * Slot 0 is the player and slots 1..6 are enemies; every other per-tank array uses the same
	 * index.
	 */
	private Sprite[] tanks;
	/**
	 * Type per tank: 0 for the player, 1 to 4 for enemies. It indexes tankSpeeds, scoreValues,
	 * damage and frameSequences.
	 */
	private int[] tankTypes;
	/**
	 * Slots 0 and 1 belong to the player, and slot z+1 belongs to enemy z, so each enemy has at
	 * most one bullet in flight.
	 */
	private Sprite[] bullets;
	/**
	 * Per-frame displacement of each bullet slot, set by launchBullet from the shooter's
	 * direction.
	 */
	private int[] bulletDx;
	private int[] bulletDy;
	/**
	 * Fixed pool; explode takes the first hidden sprite and drops the effect when all 14 are
	 * showing.
	 */
	private Sprite[] explosions;
	/**
	 * Only index 0 is used: true while the player's fire key is down.
	 */
	private boolean[] firePressed;
	/**
	 * Index 0 is the player's spawn point; indexes 1..tankCount-1 are the enemy spawn points that
	 * spawnTank picks from at random.
	 */
	private static int[] spawnX;
	private static int[] spawnY;
	/**
	 * -1 until a spawned enemy is placed, otherwise 0 up, 1 right, 2 down, 3 left. It doubles as
	 * the sprite frame index.
	 */
	private int[] tankDirection;
	private int[] tankHealth;
	/**
	 * Below 50 the tank is in its spawn phase (blinking, no control, no AI). Set to 1 after a
	 * death so the next frames respawn it.
	 */
	private int[] tankRespawnTimer;
	/**
	 * Static and set to 9 + scale in the constructor: 11 with scale 2, however many GameCanvas
	 * instances are made.
	 */
	private static int tileWidth;
	private static int tileHeight;
	private int startLives;
	private Sprite powerup;
	private Sprite shield;
	/**
	 * Pixels per move step, indexed by tank type.
	 */
	private int[] tankSpeeds;
	private int[] scoreValues;
	private int[] initialHealth;
	/**
	 * Damage a bullet does, indexed by the shooter's type. damage[0] is the player's, raised by a
	 * star combo and reset to 1 on death or respawn.
	 */
	private int[] damage;
	
	/**
	 * Row per tank type. Sequence indexes 0..3 show the four directions and 4..5 the two
	 * spawn-blink images, so a frame of 4 or 5 means the tank is still spawning.
	 */
	private int[][] frameSequences;

	private final LayerManager layers;
	private static final Font font;
	/**
	 * The loop runs only while this equals the thread executing run(); clearing it or replacing it
	 * ends that loop.
	 */
	private volatile Thread thread;
	private static int levelDataLength;
	/**
	 * When false, run() skips every frame's work but keeps looping; the menu key sets it false.
	 */
	private boolean running;
	/**
	 * Remembers that the current fire press has already shot, so holding the key fires once.
	 */
	private boolean fireHeld;
	
	/**
	 * Shared by all type 2 enemies: each visible one decrements it, and the one that finds it at 0
	 * re-decides its direction.
	 */
	private int fireCooldown;
	/**
	 * Shared countdown for type 4 enemies, handled like fireCooldown.
	 */
	private int layCooldown;
	/**
	 * Frames since the shield appeared; the shield hides once this passes 500.
	 */
	private int shieldTimer;
	/**
	 * The clock powerup sets this to 1; enemy AI pauses until it climbs back to 250, one step per
	 * frame.
	 */
	private int freezeTimer;
	/**
	 * One field for all type 1 and 3 enemies, not one per tank: each such tank in the loop
	 * decrements it, so two of them make it fall by up to 2 per frame.
	 */
	private int reloadTimer;
	/**
	 * Frame counter wrapping over 0..100, used by the AI as a cheap direction source (tick % 4)
	 * and by type 4 tanks to space their shots.
	 */
	private int tick;
	
	/**
	 * Counts frames between explicit garbage-collection requests.
	 */
	private int gcCounter;
	private MainMenuCanvas menu;
	private Image mapImage;
	
	/**
	 * 0 or 2, added to every tile, sprite and image-name size so taller screens get larger
	 * graphics.
	 */
	private int scale;
	private long frameTime;
	
	static {
		// Defaults for scale 0; the constructor overwrites both tile sizes with 9 + scale.
		tileWidth = 9;
		tileHeight = 9;
		level = 0;
		levelDataLength = 0;
		// Seven spawn points, one per tank slot.
		spawnX = new int[7];
		spawnY = new int[7];
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	}

	/**
	 * Builds sprites and layers for the current screen size, then loads a level through nextLevel,
	 * so the static level state has to be prepared first. initialLives is kept in startLives for
	 * restartGame.
	 */
	GameCanvas(final BattleTankMIDlet midlet, final MainMenuCanvas menu, int initialLives) {
		this.thread = null;
		this.tankCount = 0;
		this.dataIndex = 0;
		this.explosionTimer = 0;
		this.score = 0;
		this.storedPowerup = -1;
		this.lives = 1;
		this.startLives = 1;
		this.enemiesLeft = 0;
		this.powerup = null;
		this.shield = null;
		this.tanks = new Sprite[7];
		this.tankTypes = new int[7];
		this.bullets = new Sprite[8];
		this.bulletDx = new int[8];
		this.bulletDy = new int[8];
		this.explosions = new Sprite[14];
		this.firePressed = new boolean[7];
		this.tankDirection = new int[7];
		this.tankHealth = new int[7];
		this.tankRespawnTimer = new int[7];
		this.tankSpeeds = new int[5];
		this.scoreValues = new int[5];
		this.initialHealth = new int[5];
		this.damage = new int[5];		
		
		this.frameSequences = new int[][] { 
				{ 0, 1, 2, 3, 38, 39 }, 
				{ 4, 5, 6, 7, 38, 39 },
				{ 8, 9, 10, 11, 38, 39 }, 
				{ 12, 13, 14, 15, 38, 39 }, 
				{ 16, 17, 18, 19, 38, 39 }
			};
		this.fireHeld = false;
		this.fireCooldown = 5;
		this.layCooldown = 5;
		this.shieldTimer = 1;
		this.freezeTimer = 250;
		this.reloadTimer = 0;
		this.tick = 0;
		this.gcCounter = 0;
		this.mapImage = null;
		this.scale = 0;
		this.frameTime = 0L;
		this.moveDirection = -1;
		this.gameOver = false;
		this.countdown = 10;
		this.showingLevel = false;
		this.random = new Random();
		this.softKeyLabels = new String[] { "MapView", "Menu" };		
		this.running = true;
		this.midlet = midlet;
		this.menu = menu;

		setFullScreenMode(true);
    
		// Screens taller than 250 pixels use scale 2, which makes tiles 11 pixels instead of 9,
		// and the image files with suffix 2.
		if (getHeight() > 250) scale = 2;

		tileWidth  = 9 + scale;
		tileHeight = 9 + scale;

		this.showingLevel = true;
		this.countdown = 10;
		this.layers = new LayerManager();
		this.map = new BattleMapLayer(scale);
		
		this.mapImage = BattleTankMIDlet.loadImage(new StringBuffer().append("/map").append(scale).append(".png").toString());
		// The Objects sheet is cut into square frames of one tile each; the enemies and the shield
		// use the same sheet.
		this.tanks[0] = new Sprite(BattleTankMIDlet.loadImage(new StringBuffer().append("/Objects").append(scale).append(".png").toString()), 9 + scale, 9 + scale);
		// Reference pixel near the tile center: (4,4) at scale 0 and (5,5) at scale 2. The
		// line-of-sight check measures from it.
		this.tanks[0].defineReferencePixel(4 + scale / 2, 4 + scale / 2);
		this.tanks[0].setFrameSequence(frameSequences[0]);
		this.tanks[0].setFrame(4);
		this.tanks[0].setVisible(true);
		this.tankTypes[0] = 0 ; // Tank player
		// The player spawns at tile column 8, row 20: (72,180) at scale 0, (88,220) at scale 2.
		spawnX[0] = 8 * (9 + scale);
		spawnY[0] = 20 * (9 + scale);
		this.tanks[0].setPosition(spawnX[0], spawnY[0]);
		this.tankDirection[0] = 0;
		this.tankHealth[0] = 1;
		
		this.startLives = initialLives;
		this.lives = initialLives;		
		
		this.tankSpeeds[0] = 2; 
		this.tankSpeeds[1] = 2; 
		this.tankSpeeds[2] = 2; 
		this.tankSpeeds[3] = 2; 
		this.tankSpeeds[4] = 2;
		
		// Points gained per hit, by enemy type.
		this.scoreValues[0] = 0; 
		this.scoreValues[1] = 30; 
		this.scoreValues[2] = 50; 
		this.scoreValues[4] = 100; 
		this.scoreValues[3] = 60;
		
		// Type 3 enemies hit for 2; every other type, and the player at start, for 1.
		this.damage[0] = 1; 
		this.damage[1] = 1; 
		this.damage[3] = 2; 
		this.damage[4] = 1; 
		this.damage[2] = 1; 
		
		// Player health is reset from entry 0. spawnTank writes the enemy health values directly,
		// and they match entries 1 to 4.
		this.initialHealth[0] = 3; 
		this.initialHealth[1] = 1; 
		this.initialHealth[2] = 2;
		this.initialHealth[3] = 3;
		this.initialHealth[4] = 1;
		
		// create bullets
		for (int z = 0; z < 8; z++) {
			// Bullet frames are 2x4 pixels with the reference pixel at the top center. Map bounds
			// and terrain hits are tested at that pixel.
			bullets[z] = new Sprite(BattleTankMIDlet.loadImage("/Bullet.png"), 2, 4);
			this.bullets[z].defineReferencePixel(1, 0);
			this.bullets[z].setVisible(false);
			this.bulletDy[z] = -4;
			this.layers.append(this.bullets[z]);
		}
		// create explosions
		for (int z = 0; z < 14; z++) {
			// Explosion frames are twice the tile size.
			this.explosions[z] = new Sprite(BattleTankMIDlet.loadImage(new StringBuffer().append("/Explosion").append(scale).append(".png").toString()), 18 + 2 * scale, 18 + 2 * scale);
			this.layers.append(this.explosions[z]);
			this.explosions[z].defineReferencePixel(9 + scale, 9 + scale);
			this.explosions[z].setVisible(false);
		}
		
		this.powerup =  new Sprite(BattleTankMIDlet.loadImage(new StringBuffer().append("/Powerups").append(scale).append(".png").toString()), 9 + scale, 9 + scale);
		// LayerManager paints earlier-appended layers on top, so bullets, explosions and the
		// powerup cover the map, and the map layer is drawn over the shield and all tanks.
		this.layers.append(this.powerup);
		this.powerup.setVisible(false);
		this.shield =  new Sprite(BattleTankMIDlet.loadImage(new StringBuffer().append("/Objects").append(scale).append(".png").toString()), 9 + scale, 9 + scale);
		this.shield.setVisible(false);
		
		this.layers.append(this.map);
		this.layers.append(this.shield);
		this.layers.append(this.tanks[0]);
		
		for (int z = 1; z < 7; z++) {
			this.tanks[z] = new Sprite(BattleTankMIDlet.loadImage(new StringBuffer().append("/Objects").append(scale).append(".png").toString()), 9 + scale, 9 + scale);
			this.tanks[z].defineReferencePixel(4 + scale / 2, 4 + scale / 2);
			this.tanks[z].setVisible(false);
			this.tanks[z].setFrame(4);
			this.layers.append(this.tanks[z]);
		}		
		// nextLevel increments the static level before loading, so setLevel stores level-1 to make
		// the first load pick the intended file.
		nextLevel();
		// Same value nextLevel sets after a successful load, repeated here for the case where the
		// load fails.
		this.enemiesLeft = levelDataLength;
	}

	/**
	 * Writes spawn point index for the player (0) or an enemy (1..6); index must be below 7. The
	 * constructor overwrites index 0.
	 */
	static void setSpawn(int index, int x, int y) {
		spawnX[index] = x;
		spawnY[index] = y;
	}

	/**
	 * Also fixes how many enemies the level counts down from, because enemiesLeft starts at
	 * levelDataLength.
	 */
	static void setLevelData(final String levelData) {
		GameCanvas.levelData = levelData;
		levelDataLength = levelData.length();
	}

	/**
	 * The level number is incremented even when loading fails. On success, bullets, explosions,
	 * powerup and shield are cleared, the base walls reset, the player returned to spawn, and
	 * enemies spawned from the start of levelData.
	 */
	final void nextLevel() {
		System.out.println(new StringBuffer().append("current level: ").append(level).toString());
		if (loadLevel(++level)) {
			for (int z = 0; z < 8; ++z) bullets[z].setVisible(false);
			for (int z = 0; z < 14; ++z) explosions[z].setVisible(false);
			map.resetBaseWalls();
			powerup.setVisible(false);
			shield.setVisible(false);
			tanks[0].setPosition(spawnX[0], spawnY[0]);
			tankDirection[0] = 0;
			tankHealth[0] = initialHealth[0];
			dataIndex = 0;
			// Each call consumes one letter. When levelData runs out first, spawnTank takes its
			// no-data branch and calls nextLevel again if no enemy is visible. Zeroing the timer
			// starts each enemy's spawn blink.
			for (int z = 1; z < tankCount; z++) {
				spawnTank(z);
				tankRespawnTimer[z] = 0;
			}
			tankRespawnTimer[0] = 0;
			this.showingLevel = true;
			this.countdown = 10;
			this.enemiesLeft = levelDataLength;
		}
	}

	/**
	 * The level file holds the tank count on its first line and the map data after it; the stream
	 * is handed to map.loadMap right after that line. Numbers 0 or below load nothing and report
	 * success.
	 */
	private boolean loadLevel(final int number) {
		if (number > 0) {
			try {
				InputStream inputStream;
				if ((inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/Levels/").append(number).append(".txt").toString())) != null) {
					int read = 0;
					final StringBuffer sb = new StringBuffer();
					while ((read = inputStream.read()) != -1 && read != '\n') {
						sb.append((char)read);
					}
					// The last character before the newline is dropped, so a first line of "7"
					// followed by a carriage return gives a tankCount of 7.
					tankCount = Integer.parseInt(sb.toString().substring(0, sb.toString().length() - 1));
					map.loadMap(inputStream);
					inputStream.close();
					return true;
				} else {
					// A missing file shows the error screen for one second, then shuts the MIDlet
					// down.
					SplashCanvas.midlet.getDisplay().setCurrent(new ErrorScreen());
					try {
						Thread.sleep(1000L);
					} catch (final InterruptedException ex) {
						ex.printStackTrace();
					}
					SplashCanvas.midlet.shutdown();
					return false;
				}
			} catch (final IOException ex3) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Starts a thread only when none is registered, so calling it while the loop runs just sets
	 * running again.
	 */
	public final synchronized void start() {
		if (this.thread == null) {
			(this.thread = new Thread(this)).start();
		}
		this.running = true;
	}

	/**
	 * The running loop sees the null thread at its next check and returns; keyPressed joins it
	 * before restarting a level.
	 */
	public final synchronized void stop() {
		this.thread = null;
		this.running = false;
	}

	public final void run() {
		final Thread currentThread = Thread.currentThread();
		try {
			while (currentThread == this.thread) {
				if (!this.running) {
					// Paused or hidden frames skip the sleep below as well, so they repeat at
					// once.
					continue;
				}
				final long currentTimeMillis = System.currentTimeMillis();
				if (!this.isShown()) {
					continue;
				}
				++this.gcCounter;
				// Every 151st shown frame asks the runtime to collect garbage.
				if (this.gcCounter > 150) {
					this.gcCounter = 0;
					Runtime.getRuntime().gc();
				}				
				--this.countdown;
				if (!this.showingLevel) {
					// Spawn phase. A hidden player (just killed, timer 1) is put back at spawn
					// with full health and damage 1, then blinks for about 50 frames before taking
					// input.
					if (this.tankRespawnTimer[0] < 50) {
						if (!this.tanks[0].isVisible()) {
							this.tanks[0].setVisible(true);
							this.tanks[0].setPosition(spawnX[0], spawnY[0]);
							this.moveDirection = -1;
							this.tankDirection[0] = 0;
							this.tanks[0].setFrame(this.frameSequences[0][0]);
							this.tankHealth[0] = this.initialHealth[0];
							this.damage[0] = 1;							
						}						
						++this.tankRespawnTimer[0];
						// Alternates the two spawn images every 4 frames: timer 4 shows sequence
						// index 5 and timer 8 shows index 4.
						if (this.tankRespawnTimer[0] % 4 == 0) {
							this.tanks[0].setFrame(4 + this.tankRespawnTimer[0] / 4 % 2);
						}
						// On the final spawn frame (timer 49) the tank faces up, ready for control
						// at timer 50.
						if (this.tankRespawnTimer[0] > 48) {
							this.tanks[0].setFrame(0);
							this.tankDirection[0] = 0;
						}
					} else {
						
						// setTankDirection ignores -1, so a released key keeps the current facing.
						setTankDirection(this.moveDirection, 0);
						if (this.firePressed[0]) {
							// fire once per key press
							if (!this.fireHeld) {
								fireHeld = true;
								fireBullet(0);
							}
						} else {
							fireHeld = false;
						}
						// With no key held the tank keeps rolling until it is within 1 pixel of a
						// tile line. At tile 9, x = 13 gives 13 % 9 / 2 = 2 and it moves on; x =
						// 10 gives 0 and it stops.
						if (this.moveDirection != -1 || this.tanks[0].getX() % (9 + scale) / 2 != 0 || this.tanks[0].getY() % (9 + scale) / 2 != 0) {
							moveTank(0);
						}
					}
					// The shield follows the player and alternates sheet frames 33 and 34 every 4
					// frames; it hides after more than 500 frames.
					if (this.shield.isVisible()) {
						++this.shieldTimer;
						if (this.shieldTimer % 4 == 0) {
							this.shield.setFrame(33 + this.shieldTimer / 4 % 2);
						}
						this.shield.setPosition(this.tanks[0].getX(), this.tanks[0].getY());
						if (this.shieldTimer > 500) {
							this.shield.setVisible(false);
						}
					}
					// Enemy slots 1..tankCount-1 follow the same spawn-phase rules as the player.
					// An invisible enemy in that phase calls spawnTank on every frame until one of
					// its letters makes it visible.
					for (int z = 1; z < this.tankCount; z++) {
						boolean visible = this.tanks[z].isVisible();
						if (this.tankRespawnTimer[z] < 50) {							
							if (!visible) {
								this.spawnTank(z);
							}
							++this.tankRespawnTimer[z];
							if (this.tankRespawnTimer[z] % 4 == 0) {
								this.tanks[z].setFrame(4 + this.tankRespawnTimer[z] / 4 % 2);
							}
							if (this.tankRespawnTimer[z] > 48) {
								this.tanks[z].setFrame(0);
							}
						} else {
							// The break leaves the enemy loop, so while frozen the timer advances
							// once per frame, and the enemies after this one skip even their spawn
							// handling.
							if (this.freezeTimer < 250) {
								++this.freezeTimer;
								break;
							}	
							if (visible){
								int dir = -1;
								switch (tankTypes[z]) {
									// case basic
								case 1:
								case 3:
									// At reloadTimer 0 the tank probes thin strips just outside
									// its right, bottom and left edges. Going up, it takes tick %
									// 4. Going right or left, it turns down when the bottom is
									// free, otherwise it takes tick % 4 if that side is blocked.
									// Going down, it takes tick % 4 only when blocked. dir -1
									// keeps the current direction.
									if (this.reloadTimer == 0) {
										
										int mx = tanks[z].getX();
										int my = tanks[z].getY();
										
										boolean blockedRight = map.collidesWithArea(mx + tileWidth, my, tankSpeeds[2], tileHeight);
										boolean blockedDown = map.collidesWithArea(mx, my + tileHeight, tileWidth, tankSpeeds[2]);
										boolean blockedLeft = map.collidesWithArea(mx - tankSpeeds[2], my, tankSpeeds[2], tileHeight);										
										map.collidesWithArea(mx, my - tankSpeeds[2], tileWidth, tankSpeeds[2]);
									
										// AI
										if (tankDirection[z] == 0) {
											dir = tick % 4;
										} else if (tankDirection[z] == 1) {
											if (!blockedDown) {
												dir = 2;
											} else if (blockedRight) {
												dir = tick % 4;
											}
										} else if (tankDirection[z] == 2) {
											if (blockedDown) {
												dir = tick % 4;
											}
										} else if (tankDirection[z] == 3) {
											if (!blockedDown) {
												dir = 2;
											} else if (blockedLeft) {
												dir = tick % 4;
											}
										}
										setTankDirection(dir, z);
										// Resets to 25. The tank whose decrement brings the shared
										// timer to 15 fires.
										this.reloadTimer = 5 * 5;
									} else {
										--this.reloadTimer;
									}
									if (this.reloadTimer == 3*5 ) {
										this.fireBullet(z);										
									}
									break;

								// case fast
								case 2:						
									
									int mx = tanks[z].getX();
									int my = tanks[z].getY();
									// Wall-following: when the cooldown is 0 the tank prefers a
									// turn to its left-hand side (up→left, left→down, down→left,
									// right→up) and turns the other way when both that side and
									// straight ahead are blocked.
									if (this.fireCooldown == 0) {										
										
										boolean blockedRight = map.collidesWithArea(mx + tileWidth, my, tankSpeeds[2], tileHeight);
										boolean blockedDown = map.collidesWithArea(mx, my + tileHeight, tileWidth, tankSpeeds[2]);
										boolean blockedLeft = map.collidesWithArea(mx - tankSpeeds[2], my, tankSpeeds[2], tileHeight);										
										boolean blockedUp = map.collidesWithArea(mx, my - tankSpeeds[2], tileWidth, tankSpeeds[2]);
														
										// AI
										if (tankDirection[z] == 0) { // moving up
											if (!blockedLeft) { // left free, go left
												dir = 3;
											} else if (blockedUp) { // left and up blocked, go right
												dir = 1;
											}
										} else if (tankDirection[z] == 3) { // moving left
											if (!blockedDown) { // down free, go down
												dir = 2;
											} else if (blockedLeft) { // down and left blocked, go up
												dir = 0;
											}
										} else if (tankDirection[z] == 2) { // moving down
											if (!blockedLeft) { // left free, go left
												dir = 3;
											} else if (blockedDown) { // left and down blocked, go right
												dir = 1;
											}
										} else if (tankDirection[z] == 1) { // moving right
											if (!blockedUp) { // up free, go up
												dir = 0;
											} else if (blockedRight) { // up and right blocked, go down
												dir = 2;
											}
										}
										if (tick%20 == 0) {
											System.out.println("random: ___________");
											dir = tick % 4;
										}
										if (dir != -1) setTankDirection(dir, z);
										
										// Shared cooldown of 15; the tank whose decrement makes it
										// 10 fires.
										this.fireCooldown = 15;
									} else {
										this.fireCooldown--;
										if (this.fireCooldown == 2*5 ) {
											this.fireBullet(z);										
										}										
									}
									
									// Independent of the cooldown, on every frame the tank also
									// fires if the player is in its line of fire. fireBullet
									// ignores the request while this tank's bullet slot is busy.
									int mdir= tankDirection[z];
									boolean shouldFire = false;
	
									// fire when the player is in the line of sight
									int dx=0, dy=0;
									if (mdir == 0) { // moving up
										dy = -5;
									} else if (mdir == 2) { // moving down
										dy = 5;
									} else if (mdir == 1) { // moving right
										dx = 5;
									} else if (mdir == 3) { // moving left
										dx = -5;
									} else {
										break;
									}
									int bx = tanks[z].getRefPixelX();
									int by = tanks[z].getRefPixelY();
									// The map is 21 tiles square: 189 pixels at scale 0, 231 at
									// scale 2.
									int mapW = 21 * (9 + scale);
									int mapH = 21 * (9 + scale);
									int playerX = tanks[0].getRefPixelX();
									int playerY = tanks[0].getRefPixelY();
									
									// Steps 5 pixels at a time from the enemy's reference pixel
									// along its facing. It stops at the map edge or where
									// map.hitCell, called with 0 damage, reports a cell. A point
									// within 5 pixels of the player's reference pixel on both axes
									// counts as a sighting.
									while (bx > 0 && bx < mapW && by > 0 && by < mapH && !map.hitCell(bx, by, 0)) {
										if (bx > playerX-5 && bx < playerX+5 && by > playerY-5 && by < playerY+5) {
											shouldFire = true;
											break;
										}
										bx = bx + dx;
										by = by + dy;
									}
									if (shouldFire) {
										fireBullet(z);										
									}									
									break;
								case 4 : // lay
								
									mx = tanks[z].getX();
									my = tanks[z].getY();
									// Going down, the tank keeps going while the bottom is free
									// and otherwise turns right, or left if right is blocked.
									// Going up, it turns right, then left, else keeps going. Going
									// right or left, it turns down when possible, or away from a
									// blocked side. The early breaks leave the switch with
									// layCooldown still 0, so the test repeats next frame.
									if (layCooldown == 0) {
										if (tankDirection[z] == 2) {
											if (!map.collidesWithArea(mx,my + tileHeight, tileWidth, tankSpeeds[4])) {
												break;
											} else if (!map.collidesWithArea(mx + tileWidth,my, tankSpeeds[4], tileHeight)) {
												dir = 1;
											} else {
												dir = 3;
											}
										} else if (tankDirection[z] == 0) {
											if (!map.collidesWithArea(mx + tileWidth,my, tankSpeeds[4], tileHeight)) {
												dir = 1;
											} else if (!map.collidesWithArea(mx - tankSpeeds[4], my, tankSpeeds[4], tileHeight)) {
												dir = 3;
											} else {
												break;
											}
										} else if (tankDirection[z] == 1) {
											if (!map.collidesWithArea(mx,my + tileHeight, tileWidth, tankSpeeds[4])) {
												dir = 2;
											} else if (map.collidesWithArea(mx + tileWidth,my, tankSpeeds[4], tileHeight)) {
												if (map.collidesWithArea(mx - tankSpeeds[4], my, tankSpeeds[4], tileHeight)) {
													dir = 0;
												} else {
													dir = 3;
												}
											}
										} else if (tankDirection[z] == 3) {
											if (!map.collidesWithArea(mx,my + tileHeight, tileWidth, tankSpeeds[4])) {
												dir = 2;
											} else if (map.collidesWithArea(mx - tankSpeeds[4], my, tankSpeeds[4], tileHeight)) {
												if (map.collidesWithArea(mx + tileWidth,my, tankSpeeds[4], tileHeight)) {
													dir = 0;
												} else {
													dir = 1;
												}
											}
										}
										setTankDirection(dir, z);
										
										// Shoots only when the decision frame falls on a tick that
										// is a multiple of 5.
										if (tick % 5 == 0) fireBullet(z); // fire every 5 ticks
										layCooldown = 10;
									} else layCooldown--;
									break;
								default: break;
								}
								
								// Runs after every AI branch, including the early breaks out of
								// the switch.
								moveTank(z);							
							}
						}
						
					}
					bulletLoop:
					for (int z = 0; z < 8; z++) {
						if (this.bullets[z].isVisible()) {
							// The shooter's type sets how much terrain damage the bullet does:
							// slots 0 and 1 use the player's type 0, and slot z uses enemy z-1, so
							// slot 4 uses tank 3's type.
							int tankType = 0;
							if (z != 0 && z != 1) {
								tankType = tankTypes[z-1];
							}
							this.bullets[z].move(this.bulletDx[z], this.bulletDy[z]);
							int bx = this.bullets[z].getRefPixelX();
							int by = this.bullets[z].getRefPixelY();
							// A bullet leaving the map explodes with frame 0 at the exit point.
							if (bx < 0 || bx >= map.getWidth() || by < 0 || by >= map.getHeight()) {
								this.explode(bx, by, 0);
								this.bullets[z].setVisible(false);
								// The other bullets still move this frame.
								continue;
							}
							if (map.hitCell(bx,by, this.damage[tankType])) {
								this.explode(bx, by, 0);
								this.bullets[z].setVisible(false);
								continue;
							}
							// Player bullets test the enemies first, then enemy bullets.
							// Sprite.collidesWith reports nothing for a hidden sprite, so
							// destroyed tanks and spent bullets are skipped.
							if (z == 0 || z == 1) {								
								// did the bullet hit somebody?
								for (int j = 1; j < tankCount; j++) {
									if (this.tanks[j].isVisible() && this.tanks[j].collidesWith(this.bullets[z], true)) {
										// A tank still in its spawn blink (frame 4 or 5) takes no
										// damage, but the bullet is still spent and the hit still
										// scores.
										if (this.tanks[j].getFrame() != 4 && this.tanks[j].getFrame() != 5) {
											this.tankHealth[j] = tankHealth[j] - damage[0];
											if (this.tankHealth[j] < 1) {
												this.tanks[j].setVisible(false);
												this.tankRespawnTimer[j] = 1;
												this.enemiesLeft--;
											}
										}							
										int dropX = tanks[j].getX();
										int dropY = tanks[j].getY();
										boolean cellOccupied = true;
										int cellX = 0;
										int cellY = 0;
										// 20 of the 50 values pass, a 40% chance per hit, and only
										// when no powerup is on the board. The frame 0..5 picks
										// the effect that moveTank applies on pickup.
										if (random.nextInt(50) >= 30 && !powerup.isVisible()) {
											int frame = random.nextInt(6);
											powerup.setFrame(frame);
											powerup.setVisible(true);
											// look for a free cell, else drop at the destroyed tank
											int tries = 70;
											// Up to 70 random tiles on the 21x21 grid are tried,
											// looking for one where getCell returns 0.
											while (cellOccupied && tries > 0) {
												tries--;
												cellX = BattleTankMIDlet.randomInt(21);
												cellY = BattleTankMIDlet.randomInt(21);
												cellOccupied = map.getCell(cellX, cellY) != 0;
											}
											if (!cellOccupied) {
												powerup.setPosition(cellX * (9 + scale), cellY * (9 + scale));
											} else {
												powerup.setPosition(dropX, dropY);
											}
										}
										
										this.score += this.scoreValues[this.tankTypes[j]];
										this.explode(bx, by, 3);
										this.bullets[z].setVisible(false);
										// Leaving the labeled loop ends bullet processing for this
										// frame, so bullets in later slots neither move nor check
										// hits until the next frame.
										break bulletLoop;
									}
								}
								// did the bullet hit another bullet?
								for (int j = 2; j < 8; j++) {
									if (this.bullets[j].isVisible() && this.bullets[z].collidesWith(this.bullets[j], true)) {
										this.explode(bx, by, 1);
										this.bullets[z].setVisible(false);
										this.bullets[j].setVisible(false);
										break bulletLoop;
									}
								}
							} else {
								// did the bullet hit our tank?
								if (this.tanks[0].collidesWith(this.bullets[z], true) ) {
									// The shield absorbs the damage, but the bullet still
									// explodes. Damage comes from the shooter's type, so a type 3
									// enemy takes 2 health.
									if (!this.shield.isVisible()) {
										int dam = this.damage[tankTypes[z-1]];
										// Our tank takes damage
										this.tankHealth[0] -= dam;
										if (this.tankHealth[0] < 1) {
											this.tanks[0].setVisible(false);
											this.tankRespawnTimer[0] = 1;
											--this.lives;
											this.damage[0] = 1;
											// Reaching zero lives hands over to
											// BattleTankMIDlet.gameOver; otherwise the spawn phase
											// revives the player next frame.
											if (this.lives == 0) {
												BattleTankMIDlet.gameOver();
											}
										}
									}
									this.explode(bx, by, 3);
									this.bullets[z].setVisible(false);
									// A plain break here also leaves the bullet loop, with the
									// same effect as break bulletLoop.
									break;
								}
							}
						}
					}
					// Every sixth frame all explosions are hidden together, so one stays on screen
					// for 1 to 6 frames depending on when it started.
					if (++this.explosionTimer > 5) {
						for (int j = 0; j < 14; j++) {
							if (this.explosions[j].isVisible()) {
								this.explosions[j].setVisible(false);
							}
						}
						this.explosionTimer = 0;
					}
					
				}
				++this.tick;
				if (this.tick > 100) this.tick = 0;		
				
				// Pads each frame to at least 30 ms: 12 ms of work leads to an 18 ms sleep. Slower
				// frames only yield.
				this.frameTime = System.currentTimeMillis() - currentTimeMillis;
				if (this.frameTime < 30L) {
					Thread.sleep(30L- this.frameTime);
				} else {
					Thread.yield();
				}
				this.repaint();
			}
		} catch (final InterruptedException ex) {
		}
	}

	/**
	 * Bullets start at the tank's center: tile 9 gives an offset of 4, and tile 11 gives 5. The
	 * player may have two bullets in flight; an enemy only one.
	 */
	private void fireBullet(int z) {		
		int bx = tanks[z].getX() + tileWidth/2;
		int by = tanks[z].getY() + tileHeight/2;
		System.out.println(new StringBuffer().append("X: ").append(this.tanks[z].getX()).append("  Y: ").append(this.tanks[z].getY()).toString());
		System.out.println(new StringBuffer().append("bulletX: ").append(bx).append("  BulletY: ").append(by).toString());		

		if (z == 0) {
			if (this.bullets[0].isVisible() && this.bullets[1].isVisible()) {
				return;
			}
			if (!this.bullets[0].isVisible()) {
				// Passing shooter -1 makes launchBullet use slot 0 and the player's direction.
				// Passing shooter 0 uses slot 1.
				this.launchBullet(bx, by, -1, 4);
				return;
			}
			// The player's second bullet, in slot 1, flies at 6 pixels per frame against 4 for the
			// first.
			this.launchBullet(bx, by, 0, 6);
			return;
		}

		if (!this.bullets[z + 1].isVisible()) {
			this.launchBullet(bx, by, z, 4);
		}
	}

	/**
	 * Paints the layers inside a clip of the map's size, placed by centerOffset around the
	 * player's center. The HUD and any banner are drawn over the full screen afterwards.
	 */
	public final void paint(final Graphics g){
		int w = getWidth();
		int h = getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		
		int mapX = centerOffset(tanks[0].getX() + tanks[0].getWidth()/2, map.getWidth(), w);
		int mapY = centerOffset(tanks[0].getY() + tanks[0].getHeight()/2, map.getHeight(), h);
	
		g.setClip(mapX, mapY, map.getWidth(), map.getHeight());
		g.translate(mapX, mapY);
		layers.paint(g, 0, 0);
		g.translate(-mapX, -mapY);
		
		int playerX = tanks[0].getX();
		int playerY = tanks[0].getY();	
		
		g.setClip(0, 0, w, h);
		// mapImage is drawn at a fixed offset from the screen center, independent of where the map
		// layer was placed.
		g.drawImage(mapImage, w/2 - 125, h/2 - 160, Graphics.TOP|Graphics.LEFT);		

		// draw score
		g.setColor(0xffffff);
		g.drawString(Integer.toString(this.score), this.getWidth()-2, 1, Graphics.TOP|Graphics.RIGHT);
		g.drawString(this.softKeyLabels[0], 1, h-5, Graphics.BASELINE|Graphics.LEFT);
		g.drawString(this.softKeyLabels[1], w-1, h-5, Graphics.BASELINE|Graphics.RIGHT);
		
		// Each banner is drawn four times, one pixel off diagonally in the current color, to form
		// an outline, then once in the banner color on top.
		if (this.gameOver) {
			// draw game over
			g.setFont(font);
			
			int x = this.getWidth()/2;
			int y = this.getHeight()/2;
			int fontHeight = g.getFont().getHeight();
			g.drawString("GAME OVER", x-1, y-1, Graphics.BASELINE|Graphics.HCENTER);
			g.drawString("GAME OVER", x+1, y-1, Graphics.BASELINE|Graphics.HCENTER);
			g.drawString("GAME OVER", x-1, y+1, Graphics.BASELINE|Graphics.HCENTER);
			g.drawString("GAME OVER", x+1, y+1, Graphics.BASELINE|Graphics.HCENTER);
			g.drawString("Press 5 To Continue", x-1, y+fontHeight*3-1, Graphics.BASELINE|Graphics.HCENTER);
			g.drawString("Press 5 To Continue", x+1, y+fontHeight*3-1, Graphics.BASELINE|Graphics.HCENTER);
			g.drawString("Press 5 To Continue", x-1, y+fontHeight*3+1, Graphics.BASELINE|Graphics.HCENTER);
			g.drawString("Press 5 To Continue", x+1, y+fontHeight*3+1, Graphics.BASELINE|Graphics.HCENTER);
			
			g.setColor(0xff0000);
			g.drawString("GAME OVER", x, y, Graphics.BASELINE|Graphics.HCENTER);
			g.drawString("Press 5 To Continue", x, y+fontHeight*3, Graphics.BASELINE|Graphics.HCENTER);
			g.setFont(Font.getDefaultFont());
		} else if (this.showingLevel) {
			// draw level
			g.setFont(font);
			
			int x = this.getWidth()/2;
			int y = this.getHeight()/2;
			int fontHeight = g.getFont().getHeight();
			String txt = new StringBuffer().append("LEVEL ").append(GameCanvas.level).toString();
			g.drawString(txt, x-1, y-1, Graphics.BASELINE|Graphics.HCENTER);
			g.drawString(txt, x+1, y-1, Graphics.BASELINE|Graphics.HCENTER);
			g.drawString(txt, x-1, y+1, Graphics.BASELINE|Graphics.HCENTER);
			g.drawString(txt, x+1, y+1, Graphics.BASELINE|Graphics.HCENTER);
			
			g.setColor(0x0000ff);
			g.drawString(txt, x, y, Graphics.BASELINE|Graphics.HCENTER);
			
		} else {
			g.setColor(0xffffff);
			g.drawString(String.valueOf(this.lives), 0, 0, Graphics.TOP|Graphics.LEFT);
			g.drawString(String.valueOf(this.enemiesLeft), getWidth()-2, 15 + g.getFont().getHeight(), Graphics.BASELINE|Graphics.RIGHT);
		}
	}	
	
	/**
	 * Screen offset of the map on one axis. A map that fits is centered: screen 240, map 189 gives
	 * 25. Otherwise the offset follows p and clamps at the edges: with map 231 and screen 200, p =
	 * 50 gives 0, p = 200 gives -31 and p = 120 gives -20.
	 */
	private static int centerOffset(int p, int mapSize, int screenSize) {
		int rl = 0;
		if (screenSize >= mapSize) {
			rl = (screenSize - mapSize)/2;
		} else {
			if (p <= screenSize/2) {
				rl = 0;
			} else if (p >= mapSize - screenSize/2) {
				rl = screenSize - mapSize;
			} else {
				rl = screenSize/2 - p;
			}
		}
		return rl;
	}
	
	/**
	 * Keys go through KeyMapper first, and each direction and fire action answers to two codes.
	 * While a banner is waiting, any key past the countdown acts on the banner and is not used as
	 * input.
	 */
	protected final void keyPressed(final int n) {
		final int keyCode = KeyMapper.getInstance().getKeyAction(n);
		if (this.gameOver && this.countdown < 0) {
			// The game loop is stopped and waited for while the level is reset, then started
			// again, so that the two threads never change the board at once.
			final Thread loop = this.thread;
			stop();
			try {
				loop.join();
			} catch (final InterruptedException ex) {
			}
			restartGame();
			start();
			return;
		}
		if (this.showingLevel && this.countdown < 0) {
			this.showingLevel = false;
			return;
		}
		if (keyCode == 221 || keyCode == 202) {
			this.moveDirection = 0;
		} else if (keyCode == 224 || keyCode == 206) {
			this.moveDirection = 1;
		} else if (keyCode == 223 || keyCode == 204) {
			this.moveDirection = 3;
		} else if (keyCode == 222 || keyCode == 208) {
			this.moveDirection = 2;
		} else if (keyCode == 225 || keyCode == 205) {
			this.firePressed[0] = true;
		} else if (keyCode == -201) { // Mapview
			// The map view lists the player as type 0, then each visible enemy with its type,
			// using 1-based tile coordinates: at scale 2, x = 88 becomes column 9. The list stays
			// empty when the player is hidden.
			Vector vector = new Vector();
			if (tanks[0].isVisible()) {
				int x1 = tanks[0].getX() / (9 + scale);
				int y1 = tanks[0].getY() / (9 + scale);
				vector.addElement(new GridCell(x1+1, y1+1, 0));
				for (int i=1; i<7; i++) {
					if (tanks[i].isVisible()) {
						x1 = tanks[i].getX() / (9 + scale);
						y1 = tanks[i].getY() / (9 + scale);
						vector.addElement(new GridCell(x1+1,y1+1,tankTypes[i]));
					}
				}
			}			
			Displayable pCanvas = midlet.getDisplay().getCurrent();
			Display display = SplashCanvas.midlet.getDisplay();
			// GridCanvas gets the current screen so it can return to this game.
			display.setCurrent(new GridCanvas(display, pCanvas, vector));
		} else if (keyCode == -202) { // back to menu
			if (this.menu != null) {
				this.menu = null;
			}
			// A fresh menu is built each time, flagged to resume. The game loop idles because
			// running is false, but its thread keeps going.
			this.menu = new MainMenuCanvas(SplashCanvas.midlet);			
			this.menu.resumeGame = true;
			this.menu.running = true;
			SplashCanvas.midlet.getDisplay().setCurrent(menu);
			this.running = false;
		}
	}

	protected final void keyReleased(int n) {
		n = KeyMapper.getInstance().getKeyAction(n);
		// Releasing a direction key stops the tank only when it is the current direction, and
		// only the fire key clears firePressed.
		switch (n) {
		case 202:
		case 221: {
			if (this.moveDirection == 0) {
				this.moveDirection = -1;
				return;
			}
			break;
		}
		case 208:
		case 222: {
			if (this.moveDirection == 2) {
				this.moveDirection = -1;
				return;
			}
			break;
		}
		case 204:
		case 223: {
			if (this.moveDirection == 3) {
				this.moveDirection = -1;
				return;
			}
			break;
		}
		case 206:
		case 224: {
			if (this.moveDirection == 1) {
				this.moveDirection = -1;
				return;
			}
			break;
		}
		case 205:
		case 225: {
			this.firePressed[0] = false;
		}
		default: {
		}
		}
	}

	/**
	 * After the score and level are recorded, paint shows the game-over text, and keyPressed
	 * restarts the level once the countdown passes below 0. The level is stored as decimal text in
	 * record 3.
	 */
	public final void saveGame() {
		midlet.rc.addScore(new StringBuffer().append("").append(this.score).toString()); // save score
		midlet.rc.writeRecord(3, Integer.toString(level).getBytes()); // save level
		this.gameOver = true;
		this.countdown = 10;
	}

	/**
	 * For example, setLevel(1) stores 0, and the first nextLevel then loads /Levels/1.txt.
	 */
	public static void setLevel(final int level) {
		GameCanvas.level = level - 1;
	}

	/**
	 * Consumes the next letter in levelData and places the enemy at a random free spawn point.
	 * When the queue is used up and no enemy in slots 1..tankCount-1 is visible, the level is
	 * finished and nextLevel runs.
	 */
	private void spawnTank(final int n) {
		boolean placed = false;
		if (this.dataIndex < levelDataLength) {
			// Letters 'H', 'S', 'f' and 's' pick enemy types 3, 2, 4 and 1. Any other character uses
			// a queue entry but leaves the slot unchanged.
			final int letter = GameCanvas.levelData.charAt(this.dataIndex++);
			switch (letter) {
			default: break;
			case 'H':
				this.tanks[n].setFrameSequence(this.frameSequences[3]);
				this.tankTypes[n] = 3;
				this.tankDirection[n] = -1;
				this.tanks[n].setVisible(true);
				this.tankHealth[n] = 3;
				break;
			case 'S':
				this.tanks[n].setFrameSequence(this.frameSequences[2]);
				this.tankTypes[n] = 2;
				this.tankDirection[n] = -1;
				this.tanks[n].setVisible(true);
				this.tankHealth[n] = 2;
				break;
			case 'f':
				this.tanks[n].setFrameSequence(this.frameSequences[4]);
				this.tankTypes[n] = 4;
				this.tankDirection[n] = -1;
				this.tanks[n].setVisible(true);
				this.tankHealth[n] = 1;
				break;
			case 's':
				this.tanks[n].setFrameSequence(this.frameSequences[1]);
				this.tankTypes[n] = 1;
				this.tankDirection[n] = -1;
				this.tanks[n].setVisible(true);
				this.tankHealth[n] = 1;
				break;
			}
			// Up to 70 random enemy spawn points 1..tankCount-1 are tried; tankCount must be at
			// least 2 for nextInt. Only a free spot sets the tank facing up. Otherwise it stays at
			// the last point tried, with the direction the letter left.
			for (int j = 70; !placed && j > 0; --j) {
				final int spawnPoint = this.random.nextInt(this.tankCount - 1) + 1;
				this.tanks[n].setPosition(spawnX[spawnPoint], spawnY[spawnPoint]);
				if (!this.collidesWithTank(n)) {
					placed = true;
					this.tankDirection[n] = 0;
				} else {
					System.out.println("tank overlapped, trying to place again");
				}
			}
			if (placed) {
				System.out.println("Tank is placed");
			}
		} else {
			System.out.println("All enermies spawn");
			int z = 1;
			while (z < this.tankCount) {
				if (this.tanks[z].isVisible()) return;
				++z;
			}
			System.out.println(new StringBuffer().append("current LEVEL").append(level).toString());
			this.nextLevel();
		}
	}

	/**
	 * Tests the given tank against every other slot below tankCount by bounding rectangle; hidden
	 * sprites never collide.
	 */
	private boolean collidesWithTank(final int tank) {
		for (int i = 0; i < this.tankCount; i++) {
			if (this.tanks[i] != null && tank != i) {
				if (this.tanks[tank].collidesWith(this.tanks[i], false)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Turning snaps the tank onto the tile grid across its new travel axis, so it fits between
	 * walls. At tile 9, x = 13 snaps to 9 and x = 14 to 18. A repeated direction or -1 changes
	 * nothing.
	 */
	private void setTankDirection(final int direction, final int tank) {
		int x = tanks[tank].getX();
		int y = tanks[tank].getY();
		if (this.tankDirection[tank] == direction) {
			return;
		}
		if (direction == -1) {
			return;
		}
		this.tankDirection[tank] = direction;
		if (direction == 0 || direction == 2) {

			this.tanks[tank].setPosition((x+4)/(9 + scale)*(9 + scale), y);
		} else {
			this.tanks[tank].setPosition(x, (y+4)/(9 + scale)*(9 + scale));
		}
		// Row 0 holds 0..3, so the frame index equals the direction.
		this.tanks[tank].setFrame(this.frameSequences[0][direction]);
	}	

	/**
	 * Moves one step in the current direction when the strip just ahead is inside the map and free
	 * of walls; tryMove then undoes steps into other tanks. Every call, for any tank, then checks
	 * the player against the powerup.
	 */
	private void moveTank(final int tank) {
		int x = tanks[tank].getX();
		int y = tanks[tank].getY();
		int type = this.tankTypes[tank];
		
		switch (this.tankDirection[tank]) {
		
		case 0:
			if (y > 0) {
				if (!this.map.collidesWithArea(x, y - tankSpeeds[type], tileWidth, tankSpeeds[type])) {
					tryMove(0, -tankSpeeds[type], tank);
				}
			}
			break;
		case 1:
			if (x < this.map.getWidth() - tileWidth) {
				if (!this.map.collidesWithArea(x + tileWidth, y, tankSpeeds[type], tileHeight)) {
					tryMove(tankSpeeds[type], 0, tank);
				}
			}
			break;
		case 2:
			if (y < this.map.getHeight() - tileHeight) {
				if (!this.map.collidesWithArea(x, y + tileHeight, tileWidth, tankSpeeds[type])) {
					tryMove(0, tankSpeeds[type], tank);
				}
			}
			break;
		case 3:
			if (x > 0) {
				if (!this.map.collidesWithArea(x - tankSpeeds[type], y, tankSpeeds[type], tileHeight)) {
					tryMove(-tankSpeeds[type], 0, tank);
				}
			}
			break;
		default:
			break;
		}
		 
		if (tanks[0].collidesWith(powerup, true)) {
			switch (powerup.getFrame()) {
				// Frames 0 and 3 go to the two-pickup combo store. Frame 1 destroys every visible
				// enemy, frame 2 freezes enemies for about 250 frames, frame 4 shields the player
				// for 500 frames, and frame 5 adds a life.
				case 0 : {
					System.out.println("START : ");
					this.applyPowerup(0);
					break;
				}
				case 1 : {
					System.out.println("BOMB : ");
					for (int i = 1 ; i < 7; i++) {
						if (tanks[i].isVisible()) {
							tanks[i].setVisible(false);
							this.explode(tanks[i].getX(), tanks[i].getY(), 2);
							// A timer of 0 sends each destroyed enemy back through spawnTank on
							// the next frame.
							this.tankRespawnTimer[i] = 0;						
							this.enemiesLeft--;
						}
					}
					break;
				}
				case 2 : {
					System.out.println("CLOCK : ");
					freezeTimer = 1;
					break;
				}
				case 3 : {
					System.out.println("SHOVEL : ");
					applyPowerup(3);
					break;
				}
				case 4 : {
					System.out.println("INVI : ");
					shield.setVisible(true);
					shield.setFrame(33);
					shield.setPosition(tanks[0].getX(), tanks[0].getY());
					shieldTimer = 1;
					break;
				}
				case 5 : {
					lives++;
					break;
				}
				default:
					break;
			}
			powerup.setVisible(false);			
		}
		
	}
	
	/**
	 * An enemy blocked by another tank steps back and turns in a random direction; the player just
	 * stays put.
	 */
	private void tryMove(int dx, int dy, int z) {
		tanks[z].move(dx, dy);
		if (this.collidesWithTank(z)) {
			tanks[z].move(-dx, -dy);
			if (z != 0) {
				this.setTankDirection(random.nextInt(4), z);
			}
		}
	}

	/**
	 * shooter is the shooting tank, or -1 for the player's first slot. The bullet goes in slot
	 * shooter+1.
	 */
	private void launchBullet(final int x, final int y, final int shooter, final int speed) {
		int direction = tankDirection[0];
		if (shooter != -1) {
			direction = tankDirection[shooter];
		}
		switch (direction) {
		// With direction -1 the slot keeps the velocity and rotation of its previous shot.
		default:
			break;
		case 0:
			this.bulletDx[shooter + 1] = 0;
			this.bulletDy[shooter + 1] = -speed;
			this.bullets[shooter + 1].setTransform(Sprite.TRANS_NONE);
			break;
		case 2:
			this.bulletDx[shooter + 1] = 0;
			this.bulletDy[shooter + 1] = speed;
			this.bullets[shooter + 1].setTransform(Sprite.TRANS_ROT180);
			break;
		case 3:
			this.bulletDx[shooter + 1] = -speed;
			this.bulletDy[shooter + 1] = 0;
			this.bullets[shooter + 1].setTransform(Sprite.TRANS_ROT270);
			break;
		case 1:
			this.bulletDx[shooter + 1] = speed;
			this.bulletDy[shooter + 1] = 0;
			this.bullets[shooter + 1].setTransform(Sprite.TRANS_ROT90);
			break;
		}
		// The x - 1 centers the 2-pixel-wide bullet on the requested point.
		this.bullets[shooter + 1].setPosition(x-1, y);
		this.bullets[shooter + 1].setVisible(true);
	}

	/**
	 * The frame picks the effect: callers use 0 for walls and the map edge, 1 for bullet against
	 * bullet, 2 for the bomb and 3 for tank hits.
	 */
	private void explode(final int x, final int y, final int frame) {
		int nextWritableExplosion = -1;
		for (int i = 0; i < 14; i++) {
			if (!this.explosions[i].isVisible()) {
				nextWritableExplosion = i;
				break;
			}
		}
		if (nextWritableExplosion == -1) {
			System.out.println("INDEX explode out of bound");
			return;
		}
		// The top-left corner goes 9 pixels up and left of the point at any scale.
		this.explosions[nextWritableExplosion].setPosition(x - 9, y - 9);
		this.explosions[nextWritableExplosion].setVisible(true);
		this.explosions[nextWritableExplosion].setFrame(frame);
	}

	/**
	 * Star and shovel pickups pair up: the first is stored, and the second picks a reward by the
	 * pair. Star then star raises player damage, star then shovel adds a life, shovel then star
	 * adds 2 health, and shovel then shovel rebuilds the base walls.
	 */
	private void applyPowerup(int frame) {
		if (storedPowerup == -1 ) {
			storedPowerup = frame;
			System.out.println("add to store");
		} else {
			if (storedPowerup == 0) {
				if (frame == 0) {
					damage[0]++;
				} else {
					lives++;
				}
			} else {
				if (frame == 0) {
					System.out.println("prize for shovel and Star:");
					tankHealth[0] += 2;
				} else {
					System.out.println("prize for shovel and shovel ");					
					map.resetBaseWalls();
				}
			}			
			storedPowerup = -1;
		}
	}

	/**
	 * Steps the static level back by one so that nextLevel reloads the same level, with the score
	 * cleared and lives restored to the starting count.
	 */
	public final void restartGame() {
		System.out.println("Restart game");
		this.gameOver = false;		
		moveDirection = -1;
		tankDirection[0] = 0;
		firePressed[0] = false;		
		level = level - 1;
		tanks[0].setVisible(true);
		shield.setVisible(false);
		dataIndex = 0;
		score = 0;
		lives = startLives;
		enemiesLeft = levelDataLength;
		nextLevel();
	}
}
