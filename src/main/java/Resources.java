/*
 * Shows the start menu and, from it, the help pages and the rolling about text, with state
 * choosing which one paint and keyPressed handle. Each showNotify starts a thread that repaints
 * every 40 ms until hideNotify, and that thread returns from about to the menu once the layout
 * reports its end. A menu item opens by FIRE on the highlight or by a tap on its row, both through
 * open.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The start canvas: the menu, the help pages and the rolling about text. Its own thread repaints
 * it while it is shown.
 */
public final class Resources extends Canvas implements Runnable
{
	public static final String items[] = {"开始游戏", "游戏帮助", "关于", "积分榜", "退出游戏"};
	public int KEY_SOFT2 = -7;
	public int state = 0; // 0菜单，1帮助，2关于
	public int selected = 0;
	public int page = 1;
	public boolean running;
	public KTMobileMain midlet;
	public TextLayout layout;
	public ElementLookup lookup = new ElementLookup(items.length);
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public Resources(KTMobileMain midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
		// 每个菜单项占一行，点击该行即打开该项
		for(int i = 0; i < items.length; i++)
		{
			// Row i covers x 40..200 and y 80+40i..112+40i, the same box paint draws; item 2, for
			// example, spans y 160..192.
			lookup.add(new ClickArea(new Bounds(40, 80 + i * 40, 160, 32), 120, 88 + i * 40, i));
		}
	}

	protected final void showNotify()
	{
		running = true;
		// A new thread starts on each show; clearing running on hide lets the old one finish its
		// loop.
		new Thread(this).start();
	}

	protected final void hideNotify()
	{
		running = false;
	}

	public final void run()
	{
		while(running)
		{
			if(state == 2 && layout.isAtEnd())
			{
				state = 0;
			}
			repaint();
			try {
				Thread.sleep(40L);
			} catch (Exception e) {
			}
		}
	}

	public final void paint(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(8623811);
		g.fillRect(0, 0, 240, 320);
		g.setFont(font);
		g.setColor(0);
		if(state == 0)
		{
			for(int i = 0; i < items.length; i++)
			{
				g.setColor(i == selected ? 16316664 : 13359346);
				g.fillRect(40, 80 + i * 40, 160, 32);
				g.setColor(1191025);
				g.drawRect(40, 80 + i * 40, 160, 32);
				g.setColor(0);
				g.drawString(items[i], 120, 88 + i * 40, Graphics.TOP | Graphics.HCENTER);
			}
		}
		else if(state == 1)
		{
			layout.paintLines(g, page, 10, 10);
			g.setClip(0, 0, 240, 320);
			g.drawString(page + "/" + layout.pageCount, 120, 300, Graphics.TOP | Graphics.HCENTER);
		}
		else
		{
			layout.paintLines(g, 1, 10, 10);
		}
	}

	public final void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		if(state == 0)
		{
			if(action == UP)
			{
				// Adding items.length - 1 keeps the modulo non-negative, so UP from item 0 wraps
				// to item 4.
				selected = (selected + items.length - 1) % items.length;
			}
			else if(action == DOWN)
			{
				selected = (selected + 1) % items.length;
			}
			else if(action == FIRE)
			{
				open(selected);
			}
		}
		else if(state == 1)
		{
			if(action == FIRE || keyCode == KEY_SOFT2)
			{
				state = 0;
			}
			else if((action == UP || action == LEFT) && page > 1)
			{
				page--;
			}
			else if((action == DOWN || action == RIGHT) && page < layout.pageCount)
			{
				page++;
			}
		}
		else if(action == FIRE)
		{
			// FIRE jumps to the end of the text, and the run loop then returns to the menu.
			layout.scrollToEnd();
		}
		repaint();
	}

	public final void pointerPressed(int x, int y)
	{
		if(state == 0 && lookup.find(x, y))
		{
			selected = lookup.resultId;
			open(selected);
		}
	}

	private void open(int item)
	{
		Display display = Display.getDisplay(midlet);
		switch(item)
		{
		case 0:
			display.setCurrent(new GameCanvas(display, this));
			break;
		case 1:
		case 2:
			// 帮助为text.dat的H段（分页），关于为A段（向上滚动）
			layout = new TextLayout(font.getHeight());
			// item - 1 picks section 0 for help and section 1 for about.
			layout.loadText("/text.dat", item - 1);
			layout.layoutText(font, item == 1 ? 0 : 4, 220, 280);
			page = 1;
			state = item;
			break;
		case 3:
			new ScoreCanvas(display, this).showScore(GameCanvas.GAME_ID, 0);
			break;
		default:
			// The remaining item, index 4, ends the midlet.
			midlet.destroyApp(true);
			break;
		}
	}
}
