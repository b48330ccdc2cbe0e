/*
 * Runs one level of a side-scrolling race. loadLevelData turns the level's layers into fixed-point
 * world data, scatters 30 pickups over empty cells at or past the ground row, and builds
 * collectible actors and eight collision regions. step then drives fixed 33 ms frames through a
 * state machine: 99 reset, 100 title, 0 intro pan, 1 start, 2 running, 3 finishing and 101
 * results. While running, updatePhysics moves the player by velocity times a momentum factor, and
 * checkTileCollisions fills collisionInfo and the hit fields that updatePhysics then uses to
 * bounce; a chaser advancing from the left clamps the player and can catch it. World y grows as
 * tile row indices shrink, and screen and camera positions are derived from it through ViewUtil.
 * prepare(1) must run before step or paint reach gameplay, since it creates the player, level data
 * and first state, and unload drops them again.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Game screen: scrolling level, player movement, collisions and HUD.
public final class GameScene extends BaseScreen implements Scene {
	/**
	 * Divisor that turns object-group positions into world units: a position of 250 becomes 5.0.
	 */
	private static final int OBJECT_TILE_SIZE = MathUtil.toFixed(50);
	/**
	 * Fixed-point zero, used as the top bound when clamping the camera and as the base height of
	 * the front building row.
	 */
	private static final int MAP_OFFSET = MathUtil.toFixed(0);

	private Actor player;
	private Sprite playerSprite;
	/**
	 * True while player.y is at or below groundY; in that zone velocity is steered by tilt instead
	 * of being pulled by gravity.
	 */
	private boolean onGround;
	/**
	 * onGround from the previous physics frame; a change between the two triggers the landing or
	 * takeoff effect and the launch boost.
	 */
	private boolean wasOnGround;
	/**
	 * Degrees covered by each frame of the rotating player sprite, 360 divided by its frame count,
	 * so 8 frames give 45.
	 */
	private int angleStep;
	/**
	 * Position before this frame's move, handed to Collision.resolve together with the new one.
	 */
	private int prevX;
	private int prevY;
	/**
	 * Fixed-point factor applied to velocity each frame; floored at 1.0 (MIN_HAZARD_SPEED while on
	 * a hazard) and capped at MAX_SPEED.
	 */
	private int momentum;
	/**
	 * Set when the chaser touches the player; it hides the player sprite, swaps the goal sprite
	 * and makes the result score -1.
	 */
	private boolean caught;
	/**
	 * Milliseconds since the last push boost; a held direction adds PUSH_BOOST at most once per
	 * 200 ms.
	 */
	private int stepTimer;
	/**
	 * updateSprite reads [0][0][0] for player states 0, 2 and 4, and [0][1][0] for states 1 and 3.
	 */
	public int[][][] spriteIds = { { { 65736 }, { 65745 } }, { { 65737 }, { 65740 } } };
	/**
	 * World y of the ground row, mapHeight minus groundRow; cells in rows at or past groundRow lie
	 * at or below it.
	 */
	private int groundY;
	private int startX;
	private int startY;
	/**
	 * World x of tile column 0; loadLevelData sets it to 0.
	 */
	private int mapOffsetX;
	/**
	 * World y of the map's bottom edge, equal to mapHeight; tile rows are placed by subtracting
	 * multiples of the tile height from it.
	 */
	private int mapBaseY;
	// Grid cells without tiles (cached per level).
	private int[] gapX;
	private int[] gapY;
	/**
	 * Subset of the empty cells that lie in rows at or past groundRow; pickups are drawn from this
	 * pool.
	 */
	private int[] gapFreeX;
	private int[] gapFreeY;
	// Sprites placed at random in empty cells.
	private Actor[] pickups;
	/**
	 * World x of the finish; passing it ends the run, and the water column and finishing camera
	 * are placed on it.
	 */
	private int finishX;
	/**
	 * Tile size in world units, converted from the reference image's pixel size in sizeChanged.
	 */
	private int tileW;
	private int tileH;
	/**
	 * Pixel width of the reference image, passed to ViewUtil.setScale.
	 */
	private int pixelsPerUnit;
	// World-space quadrants of the map used to narrow collision tests.
	public int[][] regions = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
	/**
	 * Collision result: [0] is 1 when a tile hit counts, [1] picks the neighbour offset for the
	 * hit point, and [2] the direction the player is pushed out (0 up, 1 left, 2 right, 3 down).
	 */
	public int[] collisionInfo;
	/**
	 * Centre of the tile last hit, shifted by one tile according to collisionInfo[1];
	 * updatePhysics places the player one tile away from it.
	 */
	public int hitX;
	public int hitY;
	/**
	 * hitX/hitY of the last bounce, or -1 when there is none; a new bounce needs both coordinates
	 * to differ, so resting against one tile does not flip velocity every frame.
	 */
	public int lastHitX;
	public int lastHitY;
	/**
	 * Set while the player's sprite overlaps any object-layer cell in its region; makes
	 * updatePhysics drain momentum.
	 */
	public boolean hazardTouched;
	/**
	 * Collectible actors from the object group: state 0 is waiting, 1 is playing the collected
	 * animation, 2 is gone.
	 */
	private Actor[] obstacles;
	/**
	 * Actors collected this run; shown in the HUD and subtracted, times 100, from the score in
	 * mode 1.
	 */
	private int collectedCount;
	/**
	 * Hitbox offset and size in pixels, relative to each obstacle's screen position.
	 */
	private int hitboxX;
	private int hitboxY;
	private int hitboxW;
	private int hitboxH;
	/**
	 * Landing or takeoff animation in progress, or null when none is playing.
	 */
	private Sprite effectSprite;
	private int effectX;
	private int effectStart;
	private int effectId;
	/**
	 * World position of the chaser. It advances at CHASER_SPEED, the player is never left of
	 * chaserX, and touching its box in state 2 catches the player.
	 */
	private int chaserX;
	private int chaserY;
	/**
	 * Milliseconds spent in state 2, which becomes the score.
	 */
	private int runTime;
	// Seeded generator for the level layout; unseeded one for runtime use.
	private Random random;
	private Random runtimeRandom;
	/**
	 * Set after 2000 ms in the intro, switching the camera from following the chaser to panning at
	 * PAN_SPEED.
	 */
	private boolean fastScroll;
	private GameMidlet midlet;
	/**
	 * Count of physics frames, incremented once per updatePhysics call.
	 */
	public int frameCount;

	/**
	 * Only stores the midlet; level data is built later by prepare(1), so loaded starts false.
	 */
	public GameScene(GameMidlet midlet) {
		this.midlet = midlet;
		this.loaded = false;
	}

	/**
	 * Draws from back to front, so each call covers the ones before it; the title state and the
	 * loading splash return before any level data is touched.
	 */
	public final void paint(Graphics g) {
		// Paint current state: title, loading splash, or gameplay scene.
		if (this.state == 100) {
			paintTitle(g);
			return;
		}
		g.setColor(4704492);
		g.fillRect(this.clipX, this.clipY, this.screenWidth, this.screenHeight);
		if (!this.loaded) {
			paintLoading(g);
			return;
		}
		paintBackground(g);
		paintPickups(g);
		// Water column at finishX, repeated one sprite height at a time from the map bottom to
		// half a sprite past the screen's lower edge.
		Sprite waterPlatform = BaseScreen.loadSprite(65664);
		for (int y = ViewUtil.screenY(this.mapBaseY); y <= this.screenHeight
				+ (waterPlatform.getHeight() >> 1); y += waterPlatform.getHeight()) {
			waterPlatform.setTime(this.gameTime);
			waterPlatform.draw(g, ViewUtil.screenX(this.finishX), y);
		}
		paintFlag(g);
		paintPlayerSprite(g);
		paintHazards(g);
		g.setClip(0, ViewUtil.screenY(this.mapBaseY), this.screenWidth,
				ViewUtil.toPixels(this.mapBaseY - this.groundY));
		g.setClip(0, ViewUtil.screenY(this.groundY), this.screenWidth,
				this.screenHeight - ViewUtil.screenY(this.groundY));
		// Restores the full-screen clip for the layers drawn after it.
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		paintEffect(g);
		paintObstacles(g);
		paintGoal(g);
		paintHud(g);
	}

	private void paintTitle(Graphics g) {
		String title = TextBank.getString(111);
		TextBank.getString(116);
		drawText(g, title, this.midlet);
	}

	/**
	 * Drawn at effectX on the ground line, and skipped while fully transparent.
	 */
	private void paintEffect(Graphics g) {
		if (this.effectSprite == null) {
			return;
		}
		if (this.effectSprite.getOpacity() > 0) {
			this.effectSprite.draw(g, ViewUtil.screenX(this.effectX), ViewUtil.screenY(this.groundY));
		}
	}

	/**
	 * Skips actors in state 2 and culls by the shared hitbox, so an actor is drawn whenever its
	 * hitbox overlaps the screen.
	 */
	private void paintObstacles(Graphics g) {
		if (this.obstacles == null) {
			return;
		}
		for (int i = 0; i < this.obstacles.length; i++) {
			if (this.obstacles[i].state == 2) {
				continue;
			}
			int ax = ViewUtil.screenX(this.obstacles[i].x);
			int ay = ViewUtil.screenY(this.obstacles[i].y);
			if (Collision.intersects(ax + this.hitboxX, ay + this.hitboxY, this.hitboxW, this.hitboxH, 0, 0,
					this.screenWidth, this.screenHeight)) {
				// Animation time since the actor's last state change.
				BaseScreen.drawSprite(g, this.obstacles[i].spriteId, ax, ay, elapsedSince(this.obstacles[i]));
			}
		}
	}

	/**
	 * Cell (x, y) starts at world x mapOffsetX + x*tileW, with its lower edge at mapBaseY -
	 * (y+1)*tileH; with 20 rows of height 1.0, row 0's lower edge is 19.0. The screen test uses
	 * the box one tile height above that point, and cells with sprite id -1 are not drawn.
	 */
	private void paintTiles(Graphics g, Tile[] tiles, int w, int h) {
		// Draw only tiles that are on screen.
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				Tile t = tiles[y * w + x];
				if (t != null) {
					int id = t.spriteId;
					int tw = this.tileW;
					int th = this.tileH;
					int tx = this.mapOffsetX + MathUtil.mul(MathUtil.toFixed(x), tw);
					int ty = this.mapBaseY - MathUtil.mul(MathUtil.toFixed(y + 1), th);
					if (Collision.intersects(ViewUtil.screenX(tx), ViewUtil.screenY(ty) - ViewUtil.toPixels(th),
							ViewUtil.toPixels(tw), ViewUtil.toPixels(th), 0, 0, this.screenWidth,
							this.screenHeight) && id != -1) {
						BaseScreen.drawSprite(g, id, ViewUtil.screenX(tx), ViewUtil.screenY(ty), this.gameTime);
					}
				}
			}
		}
	}

	/**
	 * Paints every object layer (type 7) in reverse layer order, with the same cell placement as
	 * the tile layers.
	 */
	private void paintHazards(Graphics g) {
		if (this.level == null) {
			return;
		}
		MapLayer[] layers = this.level.layers;
		for (int i = layers.length - 1; i >= 0; i--) {
			MapLayer layer = layers[i];
			switch (layer.type) {
			case 7: {
				ObjectLayer objectLayer = layer.getObjectLayer();
				paintTiles(g, objectLayer.tiles, objectLayer.width, objectLayer.height);
				break;
			}
			}
		}
	}

	/**
	 * Paints every tile layer in reverse order, then the pickups; w and h end as the size of the
	 * last tile layer visited, the lowest-indexed one.
	 */
	private void paintPickups(Graphics g) {
		if (this.level == null) {
			return;
		}
		MapLayer[] layers = this.level.layers;
		int w = 0;
		int h = 0;
		for (int i = layers.length - 1; i >= 0; i--) {
			MapLayer layer = layers[i];
			switch (layer.type) {
			case 6: {
				TileLayer tileLayer = layer.getTileLayer();
				Tile[] tiles = tileLayer.tiles;
				w = tileLayer.width;
				h = tileLayer.height;
				paintTiles(g, tiles, w, h);
				break;
			}
			}
		}
		for (int i = 0; i < this.pickups.length; i++) {
			// Cell size in world units; mapWidth is the column count in fixed point, so for the
			// layer that set it tw is 1.0.
			int tw = MathUtil.div(this.mapWidth, MathUtil.toFixed(w));
			int th = MathUtil.div(this.mapHeight, MathUtil.toFixed(h));
			int tx = this.mapOffsetX + MathUtil.mul(MathUtil.toFixed(this.pickups[i].x), tw);
			int ty = this.mapBaseY - MathUtil.mul(MathUtil.toFixed(this.pickups[i].y + 1), th);
			if (Collision.intersects(ViewUtil.screenX(tx) + (ViewUtil.toPixels(tw) >> 1),
					ViewUtil.screenY(ty) - ViewUtil.toPixels(th), ViewUtil.toPixels(tw), ViewUtil.toPixels(th), 0, 0,
					this.screenWidth, this.screenHeight) && this.pickups[i].spriteId != -1) {
				// Drawn half a cell to the right; the position-based time offset keeps pickups
				// from animating in step.
				BaseScreen.drawSprite(g, this.pickups[i].spriteId, ViewUtil.screenX(tx) + (ViewUtil.toPixels(tw) >> 1),
						ViewUtil.screenY(ty), this.gameTime + (tx << 4) + (ty << 4));
			}
		}
	}

	/**
	 * Time is always drawn. The counter appears in every state but results, where the result menu
	 * is instead rebuilt and painted each frame.
	 */
	private void paintHud(Graphics g) {
		ViewUtil.drawTime(g, this.runTime);
		// Results show -1 for values left out: the score when caught, the rank in mode 1.
		if (this.state != 101) {
			ViewUtil.drawCounter(g, this.collectedCount);
		}
		if (this.state == 101) {
			if (this.caught) {
				switch (this.mode) {
				case 1:
					ViewUtil.buildResultMenu(this.midlet, -1, -1, true);
					ViewUtil.resultScreen.paint(g);
					break;
				default:
					ViewUtil.buildResultMenu(this.midlet, -1, this.result.rank, false);
					ViewUtil.resultScreen.paint(g);
					break;
				}
			} else {
				switch (this.mode) {
				case 1:
					ViewUtil.buildResultMenu(this.midlet, this.result.score, -1, true);
					ViewUtil.resultScreen.paint(g);
					break;
				default:
					ViewUtil.buildResultMenu(this.midlet, this.result.score, this.result.rank, false);
					ViewUtil.resultScreen.paint(g);
					break;
				}
			}
		}
	}

	/**
	 * The back row starts a screen width left of world x 0 and shifts by half the camera x for
	 * parallax, repeating one image width at a time to the right edge. The front row tiles from x
	 * 0 at a fixed height two thirds of a unit above MAP_OFFSET.
	 */
	private void paintBackground(Graphics g) {
		Sprite backBuildings = BaseScreen.loadSprite(65594);
		for (int i = ViewUtil.screenX(0) - this.screenWidth
				+ MathUtil.toInt(MathUtil.mul(MathUtil.toFixed(Camera.getX()),
						MathUtil.ratio(5, 10))); i < this.screenWidth; i += backBuildings.getWidth()) {
			backBuildings.draw(g, i, ViewUtil.screenY(this.groundY));
		}
		Sprite frontBuildings = BaseScreen.loadSprite(65595);
		frontBuildings.setTime(this.gameTime);
		for (int j = 0; j < this.screenWidth; j += frontBuildings.getWidth()) {
			frontBuildings.draw(g, j, ViewUtil.screenY(MAP_OFFSET + MathUtil.ratio(2, 3)));
		}
	}

	/**
	 * Hidden once caught, and skipped while the sprite's opacity is 0.
	 */
	private void paintPlayerSprite(Graphics g) {
		if (!this.caught) {
			int sx = ViewUtil.screenX(this.player.x);
			int sy = ViewUtil.screenY(this.player.y);
			if (this.playerSprite.getOpacity() > 0) {
				this.playerSprite.draw(g, sx, sy);
			}
		}
	}

	private void paintFlag(Graphics g) {
		BaseScreen.drawSprite(g, 65702, ViewUtil.screenX(this.chaserX), ViewUtil.screenY(this.chaserY), this.gameTime);
	}

	/**
	 * Drawn at the chaser's position; the sprite switches after a catch.
	 */
	private void paintGoal(Graphics g) {
		int flagId = 65685;
		if (this.caught) {
			flagId = 65684;
		}
		BaseScreen.drawSprite(g, flagId, ViewUtil.screenX(this.chaserX), ViewUtil.screenY(this.chaserY), this.gameTime);
	}

	/**
	 * The scale must be set from the reference image's width before the fromPixels calls, so that
	 * tileW and tileH are converted with the new scale.
	 */
	public final void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		int tileWidth = ResourceManager.getInstance().getImage(65581).getWidth();
		int tileHeight = ResourceManager.getInstance().getImage(65581).getHeight();
		this.pixelsPerUnit = ResourceManager.getInstance().getImage(65581).getWidth();
		ViewUtil.setScale(this.pixelsPerUnit, true);
		this.tileW = ViewUtil.fromPixels(tileWidth);
		this.tileH = ViewUtil.fromPixels(tileHeight);
	}

	/**
	 * Seeding with difficulty makes the pickup layout and the obstacle animation offsets repeat
	 * for a given difficulty. this.level must already be set, because loadLevelData reads it.
	 */
	private void initLevel() {
		new Preloader();
		this.random = new Random(this.difficulty);
		this.runtimeRandom = new Random();
		loadText(this.midlet, 116);
		loadLevelData();
		this.player = new Actor();
		this.collisionInfo = new int[3];
		this.angleStep = 360 / ResourceManager.getInstance().getSprite(65736, false).getFrameCount();
	}

	/**
	 * Needs obstacles from loadLevelData, so the level must have an object group layer. Puts the
	 * player at the start with START_VELOCITY and momentum 1.0, and the chaser at the map's left
	 * edge at the player's height. State 99 passes to the title on the next frame.
	 */
	private void resetLevel() {
		this.result.score = 0;
		this.runTime = 0;
		this.collectedCount = 0;
		for (int i = 0; i < this.obstacles.length; i++) {
			setActorState(this.obstacles[i], 0);
		}
		this.onGround = true;
		this.wasOnGround = true;
		this.player.x = this.startX;
		this.player.y = this.startY;
		this.player.vx = Tuning.START_VELOCITY;
		this.player.vy = 0;
		setActorState(this.player, 2);
		this.momentum = MathUtil.UNIT;
		this.caught = false;
		this.stepTimer = 0;
		updateSprite();
		this.hitX = -1;
		this.hitY = -1;
		this.lastHitX = -1;
		this.lastHitY = -1;
		this.hazardTouched = false;
		this.chaserX = this.mapOffsetX;
		this.chaserY = this.player.y;
		setState(99);
		Camera.setPosition(ViewUtil.toPixels(this.chaserX), ViewUtil.toPixels(this.chaserY));
		Camera.setSpeed(MathUtil.ratio(1, 7), Camera.easing);
		this.needsRedraw = true;
		this.fastScroll = false;
	}

	/**
	 * Plays a sound picked by difficulty; any value outside 0 to 4 plays none.
	 */
	private void loadLevelData() {
		switch (this.difficulty) {
		case 0:
			playSound(196690);
			break;
		case 1:
			playSound(196694);
			break;
		case 2:
			playSound(196698);
			break;
		case 3:
			playSound(196702);
			break;
		case 4:
			playSound(196709);
			break;
		}
		this.finishX = MathUtil.toFixed(this.level.finish);
		MapLayer[] layers = this.level.layers;
		// The first tile layer sets the map size, start and ground line, and the loop stops there.
		// Example: 20 rows, groundRow 15 and start (3, 4) give groundY 5.0, startX 3.0 and startY
		// 16.0.
		for (int i = 0; i < layers.length; i++) {
			MapLayer layer = layers[i];
			if (layer.type != 6) {
				continue;
			}
			TileLayer tileLayer = layer.getTileLayer();
			this.mapWidth = MathUtil.toFixed(tileLayer.width);
			this.mapHeight = MathUtil.toFixed(tileLayer.height);
			this.startX = MathUtil.toFixed(this.level.start[0]);
			this.startY = this.mapHeight - MathUtil.toFixed(this.level.start[1]);
			this.groundY = this.mapHeight - MathUtil.toFixed(this.level.groundRow);
			this.mapOffsetX = 0;
			this.mapBaseY = this.mapHeight;
			break;
		}
		for (int j = 0; j < layers.length; j++) {
			MapLayer layer = layers[j];
			switch (layer.type) {
			case 6: {
				TileLayer tileLayer = layer.getTileLayer();
				Tile[] tiles = tileLayer.tiles;
				// A counting pass first, so the arrays can be sized exactly before the second pass
				// fills them.
				int gapCount = 0;
				int freeCount = 0;
				for (int y = 0; y < tileLayer.height; y++) {
					for (int x = 0; x < tileLayer.width; x++) {
						Tile t = tiles[y * tileLayer.width + x];
						if (t == null) {
							gapCount++;
							if (y >= this.level.groundRow) {
								freeCount++;
							}
						}
					}
				}
				this.gapX = new int[gapCount];
				this.gapY = new int[gapCount];
				this.gapFreeX = new int[freeCount];
				this.gapFreeY = new int[freeCount];
				int gi = 0;
				int fi = 0;
				for (int y = 0; y < tileLayer.height; y++) {
					for (int x = 0; x < tileLayer.width; x++) {
						Tile t = tiles[y * tileLayer.width + x];
						if (t == null) {
							this.gapX[gi] = x;
							this.gapY[gi++] = y;
							if (y >= this.level.groundRow) {
								this.gapFreeX[fi] = x;
								this.gapFreeY[fi++] = y;
							}
						}
					}
				}
				// The working copies shrink by one per pick, so no cell is chosen twice;
				// randomInt(length - 1) yields 0 to length - 1. Example: with 50 free cells the
				// first pick is 0 to 49, the next 0 to 48.
				int[] freeX = new int[this.gapFreeX.length];
				int[] freeY = new int[this.gapFreeY.length];
				for (int k = 0; k < this.gapFreeX.length; k++) {
					freeX[k] = this.gapFreeX[k];
					freeY[k] = this.gapFreeY[k];
				}
				// Pickup x and y hold cell indices rather than world positions; paintPickups
				// converts them.
				this.pickups = new Actor[30];
				for (int p = 0; p < 30; p++) {
					int idx = randomInt(freeX.length - 1);
					this.pickups[p] = new Actor();
					this.pickups[p].x = freeX[idx];
					this.pickups[p].y = freeY[idx];
					this.pickups[p].spriteId = 65596;
					freeX = ViewUtil.removeAt(freeX, idx);
					freeY = ViewUtil.removeAt(freeY, idx);
				}
				break;
			}
			case 8: {
				ObjectGroup objectGroup = layer.getObjectGroup();
				int count = objectGroup.objects.length;
				this.obstacles = new Actor[count];
				int obstacleId = 65552;
				if (this.mode == 1) {
					obstacleId = 65710;
				}
				for (int e = 0; e < count; e++) {
					Sprite sprite = BaseScreen.loadSprite(obstacleId);
					sprite.setTime(0);
					int frames = sprite.getDuration();
					// The hitbox comes from rect 0 of the obstacle sprite and is shared by every
					// obstacle.
					this.hitboxX = sprite.getRect(0).x;
					this.hitboxY = sprite.getRect(0).y;
					this.hitboxW = sprite.getRect(0).width;
					this.hitboxH = sprite.getRect(0).height;
					ObjectDef objectDef = objectGroup.objects[e].getDef();
					this.obstacles[e] = new Actor();
					this.obstacles[e].spriteId = obstacleId;
					setActorState(this.obstacles[e], 0);
					// Pushing stateTime ahead by up to one animation length delays each actor's
					// animation; elapsedSince clamps the negative difference to 0 until the delay
					// has passed.
					this.obstacles[e].stateTime = this.obstacles[e].stateTime + randomInt(frames);
					// Example: object position (250, 100) on a 20-row map gives x 5.0 and y 20.0 -
					// 2.0 = 18.0.
					int vx = MathUtil.div(MathUtil.toFixed(objectDef.position[0]), OBJECT_TILE_SIZE);
					int vy = this.mapHeight - MathUtil.div(MathUtil.toFixed(objectDef.position[1]), OBJECT_TILE_SIZE);
					this.obstacles[e].x = vx;
					this.obstacles[e].y = vy;
				}
				break;
			}
			}
		}
		// Eight regions in a 4×2 grid of quarter-width, half-height boxes. A 40×20 map gives 10×10
		// boxes, with regions 0 to 3 covering the first half of the rows and 4 to 7 the second.
		int quarterW = this.mapWidth >> 2;
		int halfH = this.mapHeight >> 1;
		this.regions[0][0] = 0;
		this.regions[0][1] = 0;
		this.regions[0][2] = quarterW;
		this.regions[0][3] = halfH;
		this.regions[1][0] = quarterW;
		this.regions[1][1] = 0;
		this.regions[1][2] = quarterW;
		this.regions[1][3] = halfH;
		this.regions[2][0] = quarterW * 2;
		this.regions[2][1] = 0;
		this.regions[2][2] = quarterW;
		this.regions[2][3] = halfH;
		this.regions[3][0] = quarterW * 3;
		this.regions[3][1] = 0;
		this.regions[3][2] = quarterW;
		this.regions[3][3] = halfH;
		this.regions[4][0] = 0;
		this.regions[4][1] = halfH;
		this.regions[4][2] = quarterW;
		this.regions[4][3] = halfH;
		this.regions[5][0] = quarterW;
		this.regions[5][1] = halfH;
		this.regions[5][2] = quarterW;
		this.regions[5][3] = halfH;
		this.regions[6][0] = quarterW * 2;
		this.regions[6][1] = halfH;
		this.regions[6][2] = quarterW;
		this.regions[6][3] = halfH;
		this.regions[7][0] = quarterW * 3;
		this.regions[7][1] = halfH;
		this.regions[7][2] = quarterW;
		this.regions[7][3] = halfH;
	}

	/**
	 * Clears the one-shot bit 0x20 once frames have captured it, then turns a command key (50, 53
	 * or 14) into that bit. Key 9 returns 1 at once without running frames. Otherwise returns the
	 * first event other than -1 from updateFrame, or -1.
	 */
	public final int step(int elapsed) {
		int event = -1;
		if ((this.pressedKeys & 0x20) != 0) {
			this.heldKeys &= ~0x20;
		}
		if (this.lastKey != -1) {
			int key = this.lastKey;
			consumeKey();
			if (key == 9) {
				return 1;
			}
			if (key == 50 || key == 53 || key == 14) {
				this.heldKeys |= 0x20;
			}
		}
		// The result screen advances on real elapsed time, outside the fixed-frame loop.
		if (ViewUtil.resultScreen != null) {
			ViewUtil.resultScreen.update(elapsed);
		}
		advanceTime(elapsed);
		// Runs fixed 33 ms frames for as long as frameDue() reports true, stopping early when a
		// frame returns an event.
		while (frameDue() && (event = updateFrame()) == -1) {
		}
		// Soft commands are rebuilt only after a state change has asked for it.
		if (this.needsRedraw) {
			updateCommands();
			this.needsRedraw = false;
		}
		return event;
	}

	public final void onPointer(int x, int y) {
		super.onPointer(x, y);
		if (ViewUtil.resultScreen != null) {
			ViewUtil.resultScreen.onPointer(x, y);
		}
	}

	/**
	 * One 33 ms frame. The game clock advances even while paused, but sound ticks only when not
	 * paused.
	 */
	private int updateFrame() {
		this.gameTime += 33;
		if (!this.paused) {
			tickSound(33);
		}
		switch (this.state) {
		case 0:
			captureInput();
			readKeys();
			advanceScroll(33);
			if (elapsed() > 2000) {
				this.fastScroll = true;
			}
			// The intro ends when the camera reaches the player's x or left or jump is held, and
			// the chaser then starts CHASER_LEAD behind the player.
			if (Camera.getX() >= ViewUtil.toPixels(this.player.x) || this.leftHeld || this.jumpHeld) {
				setState(1);
				this.chaserX = this.player.x - Tuning.CHASER_LEAD;
			}
			if (!this.paused) {
				updateCamera(33);
			}
			break;
		case 1:
			beginRun();
			if (!this.paused) {
				updateCamera(33);
			}
			break;
		case 2:
			this.runTime += 33;
			captureInput();
			readKeys();
			advanceScroll(33);
			updatePhysics(33);
			if (!this.paused) {
				updateObstacles();
				updateCamera(33);
				maybeSpawnSound();
				updateEffect();
			}
			// Crossing finishX enters state 3 with caught still false, which points the camera at
			// the finish.
			if (this.player.x > this.finishX) {
				setState(3);
				if (!this.paused && Readiness.isReady()) {
				}
			}
			break;
		case 3:
			if (!this.caught) {
				updatePhysics(33);
			}
			if (!this.paused) {
				updateCamera(33);
				maybeSpawnSound();
				updateEffect();
			}
			// After 3000 ms in state 3 the result is filled in: the score is runTime, clamped at
			// 0, or -1 when caught.
			if (elapsed() >= 3000) {
				int score = this.runTime;
				if (score < 0) {
					score = 0;
				}
				if (!this.paused) {
					this.result.collected = this.collectedCount;
					if (this.caught) {
						this.result.score = -1;
						ViewUtil.saveBest(0, 100);
					} else {
						this.result.score = score;
						ViewUtil.saveBest(this.collectedCount, 100);
					}
				}
				if (this.mode == 1 && !this.paused && !this.caught) {
					// Example in mode 1: runTime 45000 and 12 collected give 45000 - 1200 = 43800.
					this.result.score = this.result.score - (this.collectedCount * 100);
				}
				setState(101);
				this.needsRedraw = true;
			}
			break;
		case 99:
			stopMusic();
			setState(100);
			this.needsRedraw = true;
			break;
		// The title waits for left or jump before starting the intro.
		case 100:
			captureInput();
			readKeys();
			if (!this.leftHeld && !this.jumpHeld) {
				break;
			}
			setState(0);
			this.needsRedraw = true;
			break;
		case 101:
			captureInput();
			readKeys();
			// Results return exitCode to the caller on left or jump.
			if (!this.paused && (this.leftHeld || this.jumpHeld)) {
				return this.exitCode;
			}
			break;
		}
		return -1;
	}

	/**
	 * State 1 lasts a single frame; it only switches to running and restamps the player's state.
	 */
	private void beginRun() {
		setState(2);
		setActorState(this.player, 2);
	}

	/**
	 * Snapshots held keys so every key read within a frame sees the same bits.
	 */
	private void captureInput() {
		this.pressedKeys = this.heldKeys;
	}

	/**
	 * step is 33/1000 in fixed point, so the chaser moves CHASER_SPEED times 0.033 per frame.
	 * chaserY follows the player but never rises above groundY.
	 */
	private void advanceScroll(int deltaMs) {
		int step = MathUtil.ratio(deltaMs, 1000);
		this.chaserX += MathUtil.mul(Tuning.CHASER_SPEED, step);
		this.chaserY = this.player.y;
		if (this.chaserY > this.groundY) {
			this.chaserY = this.groundY;
		}
	}

	private void updatePhysics(int deltaMs) {
		int step = MathUtil.ratio(deltaMs, 1000);
		this.frameCount++;
		this.onGround = this.player.y <= this.groundY;
		this.stepTimer += deltaMs;
		// Right gives states 0 or 2 and left gives 1 or 3; holding the opposite key while in 3 or
		// 0 swaps directly to the other member of that pair.
		if (this.rightHeld) {
			if (this.player.state == 3) {
				setActorState(this.player, 0);
			} else {
				setActorState(this.player, 2);
			}
		} else if (this.leftHeld) {
			if (this.player.state == 0) {
				setActorState(this.player, 3);
			} else {
				setActorState(this.player, 1);
			}
		}
		int newVx;
		int newVy;
		// At or below the ground line: a held direction boosts momentum, drag reduces it every
		// frame, and velocity is rotated 3 degrees per frame, with the sign set by the facing
		// state.
		if (this.onGround) {
			if (!this.wasOnGround && !this.paused) {
				spawnEffect(false);
			}
			if ((this.leftHeld || this.rightHeld) && this.stepTimer > 200) {
				this.stepTimer = 0;
				this.momentum += Tuning.PUSH_BOOST;
			}
			this.momentum -= Tuning.GROUND_DRAG;
			int tilt;
			if (this.player.state == 1 || this.player.state == 3) {
				tilt = MathUtil.toFixed(3);
			} else {
				tilt = MathUtil.toFixed(-3);
			}
			newVx = AngleUtil.rotateX(this.player.vx, this.player.vy, tilt);
			newVy = AngleUtil.rotateY(this.player.vx, this.player.vy, tilt);
			if (!this.paused && this.momentum > Tuning.FAST_SPEED || this.paused || this.momentum > Tuning.FAST_SPEED
					|| !Readiness.isReady()) {
			}
		} else {
			// Leaving the ground plays the takeoff effect and adds LAUNCH_BOOST once; while
			// airborne only gravity changes vy.
			if (this.wasOnGround) {
				if (!this.paused) {
					spawnEffect(true);
				}
				this.momentum += Tuning.LAUNCH_BOOST;
			}
			newVx = this.player.vx;
			newVy = this.player.vy - MathUtil.mul(Tuning.GRAVITY, step);
		}
		this.player.vx = newVx;
		this.player.vy = newVy;
		if (this.momentum > Tuning.MAX_SPEED) {
			this.momentum = Tuning.MAX_SPEED;
		}
		// Momentum is floored at MIN_HAZARD_SPEED while on a hazard and at 1.0 otherwise.
		if (this.hazardTouched) {
			this.momentum -= Tuning.HAZARD_DRAG;
			if (this.momentum < Tuning.MIN_HAZARD_SPEED) {
				this.momentum = Tuning.MIN_HAZARD_SPEED;
			}
		} else {
			if (this.momentum < MathUtil.UNIT) {
				this.momentum = MathUtil.UNIT;
			}
		}
		// Example: newVx 2.0, momentum 1.5 and step 0.033 move the player about 0.099 units right.
		int vx = MathUtil.mul(newVx, this.momentum);
		int vy = MathUtil.mul(newVy, this.momentum);
		int dx = MathUtil.mul(vx, step);
		int dy = MathUtil.mul(vy, step);
		this.prevX = this.player.x;
		this.prevY = this.player.y;
		this.player.x += dx;
		this.player.y += dy;
		// Runs after the move, so collisions are tested at the new position against prevX and
		// prevY.
		checkTileCollisions();
		// The player cannot fall behind the chaser; any leftward velocity is turned rightward.
		if (this.player.x < this.chaserX) {
			this.player.x = this.chaserX;
			this.player.vx = Math.abs(this.player.vx);
		}
		int chaserLeft = ViewUtil.screenX(this.chaserX);
		int chaserTop = ViewUtil.screenY(this.chaserY) - ViewUtil.toPixels(Tuning.CHASER_HEIGHT >> 1);
		if (!this.paused && this.state == 2 && Collision.hitsSprite(chaserLeft, chaserTop,
				ViewUtil.toPixels(Tuning.CHASER_WIDTH), ViewUtil.toPixels(Tuning.CHASER_HEIGHT), this.playerSprite,
				ViewUtil.screenX(this.player.x), ViewUtil.screenY(this.player.y))) {
			this.caught = true;
			if (this.state != 3) {
				setState(3);
			}
		}
		// Bounces off the face given by collisionInfo[2], reversing that velocity component and
		// placing the player one tile from the hit point.
		if (this.collisionInfo[0] == 1) {
			if (this.lastHitX != this.hitX && this.lastHitY != this.hitY) {
				switch (this.collisionInfo[2]) {
				case 0:
					this.player.vy = -this.player.vy;
					this.player.y = this.hitY + this.tileH;
					break;
				case 1:
					this.player.vx = -this.player.vx;
					this.player.x = this.hitX - this.tileW;
					break;
				case 2:
					this.player.vx = -this.player.vx;
					this.player.x = this.hitX + this.tileW;
					break;
				case 3:
					this.player.vy = -this.player.vy;
					this.player.y = this.hitY - this.tileH;
					break;
				}
				this.lastHitX = this.hitX;
				this.lastHitY = this.hitY;
			}
		} else {
			this.lastHitX = -1;
			this.lastHitY = -1;
		}
		this.wasOnGround = this.onGround;
		updateSprite();
	}

	/**
	 * Tests only the first region that contains the player's screen point. A tile hit returns at
	 * once, so later layers are not checked that frame, and hazardTouched is reset only when an
	 * object layer is reached. If no region contains the player, only the hit flag changes.
	 */
	private void checkTileCollisions() {
		// Cleared on every call, so a frame with no hit leaves no stale flag.
		this.collisionInfo[0] = 0;
		MapLayer[] layers = this.level.layers;
		for (int i = 0; i < this.regions.length; i++) {
			int rx = ViewUtil.screenX(this.mapOffsetX + this.regions[i][0]);
			int ry = ViewUtil.screenY(this.mapBaseY - this.regions[i][1]);
			int rw = ViewUtil.toPixels(this.regions[i][2]);
			int rh = ViewUtil.toPixels(this.regions[i][3]);
			if (Collision.containsPoint(ViewUtil.screenX(this.player.x), ViewUtil.screenY(this.player.y), rx, ry, rw,
					rh) == 1) {
				// Region bounds are converted to whole cell indices, used as column and row
				// ranges.
				int regionX = MathUtil.toInt(this.regions[i][0]);
				int regionY = MathUtil.toInt(this.regions[i][1]);
				int maxX = regionX + MathUtil.toInt(this.regions[i][2]);
				int maxY = regionY + MathUtil.toInt(this.regions[i][3]);
				for (int li = 0; li < layers.length; li++) {
					MapLayer layer = layers[li];
					switch (layer.type) {
					case 6: {
						TileLayer tileLayer = layer.getTileLayer();
						int columns = tileLayer.width;
						int rows = tileLayer.height;
						Tile[] t = tileLayer.tiles;
						for (int y = regionY; y < maxY; y++) {
							for (int x = regionX; x < maxX; x++) {
								Tile tl = t[y * columns + x];
								if (tl != null) {
									int wx = this.mapOffsetX + MathUtil.mul(MathUtil.toFixed(x), this.tileW);
									int wy = this.mapBaseY - MathUtil.mul(MathUtil.toFixed(y), this.tileH);
									if (Collision.hitsSprite(ViewUtil.screenX(wx), ViewUtil.screenY(wy),
											ViewUtil.toPixels(this.tileW), ViewUtil.toPixels(this.tileH),
											this.playerSprite, ViewUtil.screenX(this.player.x),
											ViewUtil.screenY(this.player.y))) {
										this.collisionInfo = Collision.resolve(ViewUtil.screenX(wx),
												ViewUtil.screenY(wy), ViewUtil.toPixels(this.tileW),
												ViewUtil.toPixels(this.tileH), ViewUtil.screenX(this.player.x),
												ViewUtil.screenY(this.player.y), ViewUtil.screenX(this.prevX),
												ViewUtil.screenY(this.prevY), t, x, y, columns, rows,
												this.collisionInfo);
										// A hit is dropped when the player is already moving in
										// the push-out direction, such as rising when it would be
										// pushed up.
										switch (this.collisionInfo[2]) {
										case 0:
											if (this.player.vy > 0) {
												this.collisionInfo[0] = 0;
												break;
											}
											break;
										case 1:
											if (this.player.vx < 0) {
												this.collisionInfo[0] = 0;
												break;
											}
											break;
										case 2:
											if (this.player.vx > 0) {
												this.collisionInfo[0] = 0;
												break;
											}
											break;
										case 3:
											if (this.player.vy < 0) {
												this.collisionInfo[0] = 0;
												break;
											}
											break;
										}
										// The hit point is the tile centre, moved one tile by
										// collisionInfo[1] (1 up, 2 left, 3 right, 4 down).
										this.hitX = wx + (this.tileW >> 1);
										this.hitY = wy - (this.tileH >> 1);
										switch (this.collisionInfo[1]) {
										case 1:
											this.hitY += this.tileH;
											break;
										case 2:
											this.hitX -= this.tileW;
											break;
										case 3:
											this.hitX += this.tileW;
											break;
										case 4:
											this.hitY -= this.tileH;
											break;
										}
										return;
									}
								}
							}
						}
						break;
					}
					case 7: {
						ObjectLayer objectLayer = layer.getObjectLayer();
						int columns = objectLayer.width;
						int rows = objectLayer.height;
						int ow = MathUtil.div(this.mapWidth, MathUtil.toFixed(columns));
						int oh = MathUtil.div(this.mapHeight, MathUtil.toFixed(rows));
						Tile[] hazards = objectLayer.tiles;
						this.hazardTouched = false;
						for (int y = regionY; y < maxY; y++) {
							for (int x = regionX; x < maxX; x++) {
								Tile tl = hazards[y * columns + x];
								if (tl != null) {
									int wx = this.mapOffsetX + MathUtil.mul(MathUtil.toFixed(x), ow);
									int wy = this.mapBaseY - MathUtil.mul(MathUtil.toFixed(y), oh);
									if (Collision.hitsSprite(ViewUtil.screenX(wx), ViewUtil.screenY(wy),
											ViewUtil.toPixels(ow), ViewUtil.toPixels(oh), this.playerSprite,
											ViewUtil.screenX(this.player.x), ViewUtil.screenY(this.player.y))) {
										this.hazardTouched = true;
									}
								}
							}
						}
						break;
					}
					}
				}
				return;
			}
		}
	}

	/**
	 * An untouched actor whose hitbox meets the player's sprite switches to the collected
	 * animation, counts once and plays a tone; when that animation ends, the actor moves to state
	 * 2 and is no longer drawn.
	 */
	private void updateObstacles() {
		if (this.obstacles == null) {
			return;
		}
		for (int i = 0; i < this.obstacles.length; i++) {
			Actor actor = this.obstacles[i];
			int ax = ViewUtil.screenX(actor.x) + this.hitboxX;
			int ay = ViewUtil.screenY(actor.y) + this.hitboxY;
			if (actor.state == 0 && Collision.hitsSprite(ax, ay, this.hitboxW, this.hitboxH, this.playerSprite,
					ViewUtil.screenX(this.player.x), ViewUtil.screenY(this.player.y))) {
				actor.spriteId = 65599;
				setActorState(actor, 1);
				this.collectedCount++;
				BaseScreen.playScoreTone();
			} else if (actor.state == 1) {
				Sprite collectedSprite = ResourceManager.getInstance().getSprite(65599, false);
				collectedSprite.setTime(elapsedSince(actor));
				if (ViewUtil.isAtEnd(collectedSprite)) {
					actor.state = 2;
				}
			}
		}
	}

	private static void tickSound(int deltaMs) {
		BaseScreen.tick(deltaMs);
	}

	/**
	 * Plays the effect from effectStart and drops it once its animation has ended.
	 */
	private void updateEffect() {
		if (this.effectSprite == null) {
			return;
		}
		this.effectSprite.setTime(this.gameTime - this.effectStart);
		if (ViewUtil.isAtEnd(this.effectSprite)) {
			this.effectId = -1;
			this.effectSprite = null;
		}

	}

	/**
	 * Picks a target, then applies the clamps in order, so later ones win. Camera y is negated
	 * world pixel y, and the final check keeps the camera at least half a screen right of the
	 * chaser.
	 */
	private void updateCamera(int deltaMs) {
		int step = MathUtil.ratio(deltaMs, 1000);
		Camera.update(deltaMs);
		if (this.state == 0) {
			if (this.fastScroll) {
				Camera.setTargetX(Camera.getX() + MathUtil.mul(Tuning.PAN_SPEED, step));
			} else {
				Camera.setTargetX(ViewUtil.toPixels(this.chaserX) + (this.screenWidth >> 1));
				Camera.setTargetY(-ViewUtil.toPixels(this.chaserY));
			}
		} else if (this.state == 3 && !this.caught) {
			Camera.setTargetX(ViewUtil.toPixels(this.finishX));
		} else {
			// Looks ahead by 0.75 of the velocity from the player's position.
			Camera.setTarget(ViewUtil.toPixels(this.player.x + MathUtil.mul(this.player.vx, MathUtil.ratio(6, 8))),
					-ViewUtil.toPixels(this.player.y + MathUtil.mul(this.player.vy, MathUtil.ratio(6, 8))));
		}

		if (Camera.getY() < -(ViewUtil.toPixels(this.mapHeight) - (this.screenHeight >> 1))) {
			Camera.setTargetY(-(ViewUtil.toPixels(this.mapHeight) - (this.screenHeight >> 1)));
		}

		if (Camera.getY() > ViewUtil.toPixels(MAP_OFFSET) - (this.screenHeight >> 1)) {
			Camera.setTargetY(ViewUtil.toPixels(MAP_OFFSET) - (this.screenHeight >> 1));
		}

		if (Camera.getX() < ViewUtil.toPixels(0) + (this.screenWidth >> 1)) {
			Camera.setTargetX(ViewUtil.toPixels(0) + (this.screenWidth >> 1));
		}

		if (Camera.getX() > ViewUtil.toPixels(this.mapWidth) - (this.screenWidth >> 1)) {
			Camera.setTargetX(ViewUtil.toPixels(this.mapWidth) - (this.screenWidth >> 1));
		}

		if (Camera.getX() < ViewUtil.toPixels(this.chaserX) + (this.screenWidth >> 1)) {
			Camera.setTarget(ViewUtil.toPixels(this.player.x + MathUtil.mul(this.player.vx, MathUtil.ratio(6, 8))),
					-ViewUtil.toPixels(this.player.y + MathUtil.mul(this.player.vy, MathUtil.ratio(6, 8))));
			Camera.setTargetX(ViewUtil.toPixels(this.chaserX) + (this.screenWidth >> 1));
		}
	}

	/**
	 * Draws only from runtimeRandom, so the seeded layout sequence is not advanced.
	 */
	private void maybeSpawnSound() {
		if (!Readiness.isReady()) {
			nextRandomIndex(10);
		}
		if (!Readiness.isReady()) {
			nextRandomIndex(10);
		}
	}

	/**
	 * Leaves the sprite unchanged while result.selection is -1; otherwise picks the sprite for the
	 * player's state and sets its frame from the heading.
	 */
	private void updateSprite() {
		if (this.result.selection == -1) {
			return;
		}
		switch (this.player.state) {
		case 0:
		case 2:
		case 4:
			this.playerSprite = BaseScreen.loadSprite(this.spriteIds[0][0][0]);
			break;
		case 1:
		case 3:
			this.playerSprite = BaseScreen.loadSprite(this.spriteIds[0][1][0]);
			break;
		}
		updateSpriteFrame();
	}

	/**
	 * Frames run backwards as the heading grows. Example with 8 frames (angleStep 45) and heading
	 * 100: the test fails at 45 and 90 and passes at 135, so frame 5 is set.
	 */
	private void updateSpriteFrame() {
		int heading = AngleUtil.normalize(MathUtil.toFixed(90) - AngleUtil.angleOf(this.player.vx,
				this.player.vy, true, true));
		if (this.player.state == 1 || this.player.state == 3) {
			heading = AngleUtil.normalize(heading + MathUtil.toFixed(180));
		}
		int frame = this.playerSprite.getFrameCount() - 1;
		for (int angle = this.angleStep; angle <= 360; angle += this.angleStep) {
			if (MathUtil.toInt(heading) <= angle) {
				this.playerSprite.setFrame(frame);
				return;
			}
			frame--;
		}

	}

	/**
	 * The landing (false) or takeoff (true) animation starts at the player's x and is timed from
	 * the current gameTime.
	 */
	private void spawnEffect(boolean takeoff) {
		this.effectX = this.player.x;
		if (takeoff) {
			this.effectId = 65603;
		} else {
			this.effectId = 65602;
		}
		this.effectSprite = ResourceManager.getInstance().getSprite(this.effectId,
				false);
		this.effectSprite.setTime(0);
		this.effectStart = this.gameTime;
	}

	/**
	 * 100 until prepare(1) has built the level, then 0.
	 */
	public final int remainingLoad() {
		if (!this.loaded) {
			return 100;
		}
		return 0;
	}

	/**
	 * Step 1 builds and resets the level once, step 2 requests and loads the resource list, and
	 * any other step loads that part.
	 */
	public final void prepare(int step) {
		switch (step) {
		case 1:
			if (!this.loaded) {
				initLevel();
				resetLevel();
				this.loaded = true;
				return;
			}
			break;
		case 2:
			ResourceManager.getInstance().request(new int[] { 65736, -1, -1, -1, 65745, -1, -1, -1, 65737, -1, -1,
					-1, 65740, -1, -1, -1, 65664, 65647, 65649, -1, -1, -1, -1, -1, 65594, 65595, -1, -1, -1, -1,
					65702, 65685, 65684, 65581, 65596, 65552, 65710, 65599, 65603, 65602, 65648, -1, -1, -1, -1, -1,
					-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 65576, 65593, 65577, 65575, 65580,
					65583, 65574, 65584, 65665, 65669, -1, -1, -1, -1, 65591, 65592, 65588, 65589, 65587, 65579, 65582,
					65590, 65578, 65586, -1 });
			ResourceManager.getInstance().loadRequested();
			return;
		default:
			ResourceManager.getInstance().loadPart(step);
			break;
		}
	}

	/**
	 * Returns a value from 0 to max inclusive from the seeded generator; a max below 0 gives 0.
	 */
	private int randomInt(int max) {
		if (++max <= 0) {
			return 0;
		}
		return Math.abs(this.random.nextInt()) % max;
	}

	/**
	 * Resets the frame of resource 65648 to 0.
	 */
	private static void stopMusic() {
		Sprite stop = ResourceManager.getInstance().getSprite(65648,
				false);
		stop.setFrame(0);
	}

	/**
	 * Same range as randomInt, but drawn from the unseeded generator.
	 */
	private int nextRandomIndex(int max) {
		if (++max <= 0) {
			return 0;
		}
		return Math.abs(this.runtimeRandom.nextInt()) % max;
	}

	/**
	 * Timestamps the change so elapsedSince can time the actor's animation from it.
	 */
	private void setActorState(Actor entry, int newState) {
		entry.state = newState;
		entry.stateTime = this.gameTime;
	}

	/**
	 * Clamped at 0 so that a stateTime pushed into the future holds the animation at its start.
	 */
	private int elapsedSince(Actor actor) {
		int delta = this.gameTime - actor.stateTime;
		if (delta < 0) {
			delta = 0;
		}
		return delta;
	}

	/**
	 * State 0 offers command 14 and then 9; title and results offer only 53 and 50; every other
	 * state offers only 9.
	 */
	private void updateCommands() {
		TextBank.clearCommands();
		switch (this.state) {
		case 0:
			TextBank.addCommand(14, 1);
			break;
		case 100:
			TextBank.addCommand(53, 1);
			return;
		case 101:
			TextBank.addCommand(50, 1);
			return;
		}
		TextBank.addCommand(9, 0);
	}

	/**
	 * Drops level data and the result screen and releases resources; clearing loaded makes the
	 * next prepare(1) rebuild everything.
	 */
	public final void unload() {
		this.loaded = false;
		this.random = null;
		this.player = null;
		this.obstacles = null;
		this.runtimeRandom = null;
		ViewUtil.resultScreen = null;
		this.pickups = null;
		this.gapX = null;
		this.gapY = null;
		this.gapFreeX = null;
		this.gapFreeY = null;
		ResourceManager.getInstance().releaseAll();
	}
}
