/*
 * Runs one level of play on a full-screen canvas. The constructor reads images, tile sets, the
 * map, three animations, the player and the enemies from /level.dat in a fixed order, and then
 * starts a thread that calls tick every 80 ms unless paused and repaints each time. tick moves the
 * player in the held direction through Collision, gives each visible enemy its four passable flags
 * before its update, matches shots against enemies and scrolls the view vertically to follow the
 * player. The key handlers only set held and fire, which the next tick reads. Play ends in the
 * score table once energy reaches 0 or no enemy is visible.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play screen: one level read from /level.dat, the player and the enemies as walkers, the
 * shots in a sprite list. The game ends in the score table.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	public static final int GAME_ID = 1;
	/**
	 * Static so that hideNotify and showNotify reach the running thread; while it is true, tick is
	 * skipped but repainting goes on.
	 */
	public static boolean paused;
	public static Image images[];

	public Display display;
	public Displayable DParent;
	public Board board = new Board();
	public TileMap map;
	public Walker player;
	public Walker enemies[];
	public AnimationPlayer shotFrames;
	public SpriteList shots = new SpriteList();
	public int score;
	public int held; // 按住的方向，0为没有
	/**
	 * Set by keyPressed and cleared by tick when it spawns a shot, so each tick spawns at most one
	 * shot however many presses came in between.
	 */
	public boolean fire;
	public boolean running = true;

	public GameCanvas(Display d, Displayable p)
	{
		this.display = d;
		this.DParent = p;
		setFullScreenMode(true);
		// Energy starts full at 100; tick ends the game when it falls to 0 or below.
		board.energy = board.maxEnergy = 100;
		board.viewSize = 320;
		board.speed = 50;
		board.waitLimit = 10;
		try {
			// The fields carry no tags, so the read order must match the file exactly: image ids,
			// tile sets, map cells, three animations, the player, then the enemies.
			StreamReader in = new StreamReader(new DataInputStream(getClass().getResourceAsStream("/level.dat")));
			// 图片编号表：第i张图片为/img编号.png，前几张依次是各图块组的图片
			int ids[] = new int[in.readByte()];
			images = new Image[ids.length];
			for(int i = 0; i < ids.length; i++)
			{
				ids[i] = in.readShort();
				images[i] = Image.createImage("/img" + ids[i] + ".png");
			}
			Walker.setIndexTable(ids);
			TileSet sets[] = new TileSet[in.readByte()];
			for(int i = 0; i < sets.length; i++)
			{
				// Each set is a count byte followed by that many rows of four shorts, which
				// TileSet reads as x, y, width and height.
				sets[i] = new TileSet(readRows(in, in.readByte(), 4));
			}
			byte cols = in.readByte();
			byte rows = in.readByte();
			// The grid is indexed [row][col] with two bytes per cell; for example, 10 columns by
			// 20 rows means 200 cells and 400 bytes read.
			byte grid[][][] = new byte[rows][cols][2];
			for(int r = 0; r < rows; r++)
			{
				for(int c = 0; c < cols; c++)
				{
					grid[r][c][0] = in.readByte();
					grid[r][c][1] = in.readByte();
				}
			}
			map = new TileMap(images, sets, new SceneData(cols, rows, grid));
			AnimationPlayer playerFrames = readAnimation(in);
			AnimationPlayer enemyFrames = readAnimation(in);
			shotFrames = readAnimation(in);
			// The player reads two shorts and two bytes and passes 0 where each enemy reads a
			// fifth value; enemies also read a last byte for their final argument, and all walkers
			// share one board.
			player = new Walker(in.readShort(), in.readShort(), in.readByte(), in.readByte(), 0, new AnimationPlayer(playerFrames), board, 1, 0);
			enemies = new Walker[in.readByte()];
			for(int i = 0; i < enemies.length; i++)
			{
				enemies[i] = new Walker(in.readShort(), in.readShort(), in.readByte(), in.readByte(), in.readByte(), new AnimationPlayer(enemyFrames), board, 1, in.readByte());
			}
			in.close();
		} catch (IOException e) {
			// A read failure aborts construction, so the game thread is never started.
			throw new IllegalArgumentException();
		}
		// 最后一个Walker建好后再设边界
		Walker.setLimits(map.width, map.height);
		// The thread starts last, so tick never sees a half-built level.
		new Thread(this).start();
	}

	/**
	 * Reads count rows of length shorts each, row by row; a count of 0 gives an empty array.
	 */
	private static int[][] readRows(StreamReader in, int count, int length) throws IOException
	{
		int rows[][] = new int[count][length];
		for(int i = 0; i < count; i++)
		{
			for(int j = 0; j < length; j++)
			{
				rows[i][j] = in.readShort();
			}
		}
		return rows;
	}

	// 图片区域、部件表（每行{_, 图片编号, 区域, _, x偏移, y偏移}）、动画（每帧{x, y, _, _, 部件表}）
	private static AnimationPlayer readAnimation(StreamReader in) throws IOException
	{
		Bounds boxes[] = new Bounds[in.readByte()];
		for(int i = 0; i < boxes.length; i++)
		{
			boxes[i] = new Bounds(in.readShort(), in.readShort(), in.readShort(), in.readShort());
		}
		FrameTable tables[] = new FrameTable[in.readByte()];
		for(int i = 0; i < tables.length; i++)
		{
			int rows[][] = readRows(in, in.readByte(), 6);
			tables[i] = new FrameTable(rows.length, 0, 0, rows);
		}
		FrameAnimation animations[] = new FrameAnimation[in.readByte()];
		for(int i = 0; i < animations.length; i++)
		{
			int frames[][] = readRows(in, in.readByte(), 5);
			animations[i] = new FrameAnimation(frames.length, 0, frames);
		}
		return new AnimationPlayer(0, 0, animations, tables, boxes);
	}

	public final void run()
	{
		while(running)
		{
			if(!paused)
			{
				tick();
			}
			repaint();
			// serviceRepaints waits until paint has run, so each frame is drawn from one finished
			// tick before the 80 ms sleep.
			serviceRepaints();
			try {
				Thread.sleep(80L);
			} catch (Exception e) {
			}
		}
	}

	private void tick()
	{
		// 玩家：按住方向键每次走4像素，撞墙则不动
		int x = player.posX;
		int y = player.posY;
		// Direction codes match direction(): 1 down, 2 up, 3 left, 4 right, with y growing
		// downward; at y 100, held 2 tries y 96.
		switch(held)
		{
		case 1:
			y += 4;
			break;
		case 2:
			y -= 4;
			break;
		case 3:
			x -= 4;
			break;
		case 4:
			x += 4;
			break;
		}
		// The move is all or nothing: if the shifted box would leave the map or cover a wall cell,
		// the player stays where it was.
		if(held != 0 && Collision.canMove(x, y, held, player.width, player.height, false))
		{
			player.setPosition(x, y);
		}
		// With no key held, the walker keeps its current facing and is told it is not moving.
		player.applyMove(held != 0 ? held : player.direction, held != 0, false);
		if(fire)
		{
			fire = false;
			// Centres the 6x6 shot on the player; for a 16x16 player at (100, 50) it starts at
			// (105, 55) and travels in the player's facing.
			shots.add(new MovingSprite(player.posX + player.width / 2 - 3, player.posY + player.height / 2 - 3, 6, 6, 1, player.direction, 8, 160, new AnimationPlayer(shotFrames), 0, 0));
		}
		for(int i = 0; i < enemies.length; i++)
		{
			Walker enemy = enemies[i];
			if(enemy.visible)
			{
				// Index i holds direction code i + 1, each tested one 4-pixel step away.
				boolean passable[] = new boolean[4];
				passable[0] = Collision.canMove(enemy.posX, enemy.posY + 4, 1, enemy.width, enemy.height, false);
				passable[1] = Collision.canMove(enemy.posX, enemy.posY - 4, 2, enemy.width, enemy.height, false);
				passable[2] = Collision.canMove(enemy.posX - 4, enemy.posY, 3, enemy.width, enemy.height, false);
				passable[3] = Collision.canMove(enemy.posX + 4, enemy.posY, 4, enemy.width, enemy.height, false);
				enemy.setPassable(passable);
				enemy.update(player.posX, player.posY);
				// 碰到玩家时把玩家撞开，撞开的过程中不再受伤
				if(!player.animating && enemy.posX < player.posX + player.width && player.posX < enemy.posX + enemy.width
						&& enemy.posY < player.posY + player.height && player.posY < enemy.posY + enemy.height)
				{
					player.slide(10, enemy.direction);
				}
			}
		}
		// 子弹打中敌人时标志为false，子弹消失，敌人被打倒
		boolean flags[] = new boolean[shots.count];
		int n = 0;
		for(int i = 0; i < shots.count; i++)
		{
			MovingSprite shot = shots.get(i);
			if(shot.visible)
			{
				flags[n] = true;
				for(int j = 0; j < enemies.length; j++)
				{
					if(shot.collidesWith(enemies[j]))
					{
						enemies[j].visible = false;
						score += 100;
						flags[n] = false;
					}
				}
				n++;
			}
		}
		shots.updateAll(flags);
		// 画面随玩家上下滚动
		board.scrollPos = Math.max(0, Math.min(map.height - board.viewSize, player.posY + player.height / 2 - board.viewSize / 2));
		map.setPosition(0, -board.scrollPos);
		// Map, walkers and shots shift by the same offset so that they stay aligned on screen.
		Walker.setShift(0, -board.scrollPos);
		MovingSprite.setShift(0, -board.scrollPos);
		int left = 0;
		for(int i = 0; i < enemies.length; i++)
		{
			if(enemies[i].visible)
			{
				left++;
			}
		}
		if(board.energy <= 0 || left == 0)
		{
			// Clearing running makes this the last frame of the loop before the score table takes
			// the display.
			running = false;
			new ScoreCanvas(display, DParent).showScore(GAME_ID, score);
		}
	}

	public final void paint(Graphics g)
	{
		// Drawing assumes a 240x320 screen; the order map, player, enemies, shots, text puts the
		// status line on top.
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		map.drawMap(g);
		if(player.visible)
		{
			player.draw(g);
		}
		for(int i = 0; i < enemies.length; i++)
		{
			if(enemies[i].visible)
			{
				enemies[i].draw(g);
			}
		}
		shots.drawLayer(g, 1);
		// Resets the clip so the status line can use the whole screen, whatever clip the drawing
		// calls left behind.
		g.setClip(0, 0, 240, 320);
		g.setColor(0xffffff);
		g.drawString("能量 " + board.energy + "  分数 " + score, 4, 4, Graphics.TOP | Graphics.LEFT);
	}

	private int direction(int keyCode)
	{
		switch(getGameAction(keyCode))
		{
		case DOWN:
			return 1;
		case UP:
			return 2;
		case LEFT:
			return 3;
		case RIGHT:
			return 4;
		default:
			return 0;
		}
	}

	/**
	 * FIRE is checked first, so the fire key never changes held; the most recent direction key
	 * wins.
	 */
	public final void keyPressed(int keyCode)
	{
		int dir = direction(keyCode);
		if(getGameAction(keyCode) == FIRE)
		{
			fire = true;
		}
		else if(dir != 0)
		{
			held = dir;
		}
	}

	public final void keyReleased(int keyCode)
	{
		// Only releasing the held direction clears it; pressing right, then down, then releasing
		// right keeps moving down.
		if(direction(keyCode) == held)
		{
			held = 0;
		}
	}

	protected final void hideNotify()
	{
		paused = true;
	}

	protected final void showNotify()
	{
		paused = false;
	}
}
