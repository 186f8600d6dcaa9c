/*
 * A full-screen MIDP canvas that keeps a five-entry local high-score table in a record store, lets
 * the player enter a name when a new score earns a place, and posts scores to an HTTP score
 * service and fetches its chart. The constructor loads the stored table or creates it. showScore
 * picks the starting state and starts a background thread. The run loop then checks the last key
 * or tap every 100 ms, moves the state held in rlevel, and repaints. keyPressed and pointerPressed
 * only record input for run to use, paint draws whichever screen rlevel selects, and commandAction
 * handles the name form. States are 0 local table, 1 name entry, 2 upload, 3 chart query, 4
 * network result.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class ScoreCanvas extends Canvas implements Runnable,CommandListener
{
	public int lineHeight = 40; //菜单项之间的间距
	public int KEY_SOFT1 = -6, KEY_SOFT2 = -7;

	public String uploadPath="/scoreuppost/recvGS.aspx";
	public String signupPath="/scoreuppost/signup.aspx";
	public String chartPath="/scoreuppost/chart.aspx";

	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);//字体，一般为小号字体
	public boolean isGetScore = false;

	public InputStream inputStream;
	public HttpConnection connection;

	public Display display;
	public Displayable DParent;

	public TextField name;
	/**
	 * Index of the last chart row to draw, not a count: run sets it from the parsed tokens, and
	 * paint draws rows 0 through scores.
	 */
	public int scores = 5;
	public String myName;
	public String myPass = "123456";
	public int gid;
	public int score;
	public String requestData;
	public boolean running = true;//进程是否还在运行
	public int screenWidth;
	public int screenHeight;
	/**
	 * 1-based table position that the new score takes; length + 1 (6) means the score does not
	 * earn a place.
	 */
	public int insertPos;
	public int offsetX = 0;
	public int highlightColor = 13359346;
	public int localCount = 5;
	public int topCount = 5;
	public String myNames[] = new String[localCount];
	public String myScores[] = new String[localCount];
	public Command save = new Command("确定", Command.BACK, 1);
	public Command back = new Command("取消", Command.BACK, 1);
	public Form nameForm;
	/**
	 * Parsed chart tokens, three per row, or three message lines when a request failed.
	 */
	public String[] dataString;
	/**
	 * State that confirming the network result returns to; run always sets it to 0.
	 */
	public int returnState = 0;
	public boolean canUpload = true;
	/**
	 * Last game action and key, written by keyPressed and cleared by run after each tick.
	 */
	public int gaction;
	public int keyCode;
	public int rowNumber = 0;
	public int drawIndex = 0;
	/**
	 * Current page of the shown table; paint draws rows from pi*rowNumber up to the next page.
	 */
	public int pi = 0;
	public int flashCount = 0;
	public int rlevel = 0;//游戏的状态
	/**
	 * Last tap position; -1 means no tap is pending, and contains resets it to -1 once a button
	 * uses it.
	 */
	public int pX = -1, pY = -1;

	public ScoreCanvas(final Display d, Displayable p) 
	{
		this.display = d;
		this.DParent = p;
		KTMobileMain.gameCanvas = this;
		setFullScreenMode(true);
		// The layout uses a fixed 240x320 size, so rowNumber is (320 - 60) / 40 = 6 and the five
		// local entries fit on one page.
		screenWidth = 240;
		screenHeight = 320;
		rowNumber = (screenHeight - 60) / lineHeight;
		RecordStore rs = null;
		try {
			// Record IDs start at 1, so the layout is: 1 name, 2 password, 3 to 12 name/score
			// pairs, and 13 the length table.
			rs = RecordStore.openRecordStore("score_send", true);

			int count = rs.getNumRecords();

			// 记录1为姓名，2为密码，之后依次为各名次的姓名和分数，最后一条保存各字符串的长度
			if(count <= 0)
			{
				this.myName = "YourName";
				byte b[] = myName.getBytes();
				rs.addRecord(b, 0, b.length);
				byte cc[] = myPass.getBytes();
				rs.addRecord(cc, 0, cc.length);

				for(int i = 0; i < this.myNames.length; i++)
				{
					this.myNames[i] = "empty";
				}

				for(int j = 0; j < this.myScores.length; j++)
				{
					this.myScores[j] = "0";
				}

				for(int j = 0; j < this.myNames.length; j++)
				{
					byte nb[] = this.myNames[j].getBytes();
					rs.addRecord(nb, 0, nb.length);
					byte e[] = this.myScores[j].getBytes();
					rs.addRecord(e, 0, e.length);

				}

				// Length table: byte 0 is the name length, byte 1 the password length, then a name
				// length and a score length for each entry; reading trims each string to these
				// lengths.
				byte f[] = new byte[2 + this.myNames.length * 2];

				f[0] = (byte) this.myName.length();
				f[1] = (byte) this.myPass.length();

				for(int i = 0; i < this.myNames.length; i++)
				{
					f[2 + i * 2] = (byte) this.myNames[i].length();
					f[2 + i * 2 + 1] = (byte) this.myScores[i].length();
				}

				rs.addRecord(f, 0, f.length);

			}
			else
			{
				// 3 + 5 * 2 = 13 is the length-table record that the other records are trimmed
				// against.
				byte f[] = rs.getRecord(3 + this.myNames.length * 2);
				byte g[] = rs.getRecord(1);
				this.myName = new String(g);
				this.myName = this.myName.substring(0, f[0]);

				// The stored password is fetched but not kept, so myPass keeps its initial value.
				rs.getRecord(2);

				for(int i = 0; i < this.myNames.length; i++)
				{
					byte j[] = rs.getRecord(3 + i * 2);
					this.myNames[i] = new String(j);
					this.myNames[i] = this.myNames[i].substring(0, f[2 + i * 2]);
					byte l[] = rs.getRecord(3 + i * 2 + 1);
					this.myScores[i] = new String(l);
					this.myScores[i] = this.myScores[i].substring(0, f[2+i*2+1]);

				}
			}
			rs.closeRecordStore();
		}
		catch(Exception r)
		{
			try { rs.closeRecordStore(); } catch(Exception e) {}
			// 记录不全或无法读取时，读不到的项取初始值
			if(this.myName == null)
			{
				this.myName = "YourName";
			}
			for(int i = 0; i < this.myNames.length; i++)
			{
				if(this.myNames[i] == null)
				{
					this.myNames[i] = "empty";
				}
				if(this.myScores[i] == null)
				{
					this.myScores[i] = "0";
				}
			}
		}

	}
	
  	/**
  	 * Called when a game ends: resets paging and animation, stores the game id and score, and
  	 * starts the run thread. It then picks state 1 if the score earns a table place or state 0
  	 * otherwise, and shows this canvas.
  	 */
  	public final void showScore(int gameId,int xScore)
  	{
		drawIndex = 0;
		pi = 0;
		flashCount = 0;
		rlevel = 0;
   		gid=gameId;
		score=xScore;
		running=true;
		new Thread(this).start();
	  	insertPos = this.myNames.length + 1;
	  	// Scans from the bottom up and keeps the smallest position whose score is beaten. With
	  	// stored scores 100, 80, 60, 40, 20 and a new score of 70, positions 5, 4 and 3 are
	  	// beaten, so insertPos ends at 3; a tie does not beat an entry.
	  	for (int s = this.myNames.length; s > 0; s--)
	  	{
	   		if(xScore > Integer.parseInt(this.myScores[s-1]))
	   		{
	   	 		insertPos = s;
	   		}
	      }
		
		if(insertPos != this.myNames.length + 1)
		{
			rlevel = 1;
			pi = 0;
			canUpload = true;
		}
		else
		{
			rlevel = 0;
		}
		display.setCurrent(this);
  	}
  	
  	/**
  	 * Fills the background, draws the screen for the current rlevel, then draws a double border.
  	 */
  	public final void paint(Graphics g) 
	{	
		g.setColor(8623811);
		g.setFont(font);
		g.fillRect(0,0,screenWidth, screenHeight+20);
		g.setColor(0);
		switch (rlevel) 
		{
 		case 0:
		{
			//排行榜
			g.setColor(highlightColor);
			g.drawString("本地积分榜",screenWidth / 2, 4, Graphics.TOP|Graphics.HCENTER);
			// Draws the rows of page pi, capped at the five entries; each row is a boxed bar with
			// the rank at the left and the name above the score in the middle.
			for(int i = pi*rowNumber; i<5 && i<pi*rowNumber+rowNumber; i++)
			{	
  				g.setColor(highlightColor);
  				g.fillRect(5, 32+(i-pi*rowNumber)*lineHeight, screenWidth-10, lineHeight-4);
  				g.setColor(1191025);
  				g.drawRect(5, 32+(i-pi*rowNumber)*lineHeight, screenWidth-10, lineHeight-4);
  				g.setColor(0);
  				g.drawString((i+1)+"", 8, 39+(i-pi*rowNumber)*lineHeight, Graphics.TOP | Graphics.LEFT);
  				g.setColor(0);
  				g.drawString(this.myNames[i], screenWidth/2+7, 31+(i-pi*rowNumber)*lineHeight, Graphics.TOP | Graphics.HCENTER);
  				g.drawString(this.myScores[i],screenWidth/2+7,29+lineHeight/2+(i-pi*rowNumber)*lineHeight,Graphics.TOP | Graphics.HCENTER);
			}
			// 绘制上下箭头
			if(pi>0){
				// flashCount % 3 moves the arrow by 0, 1 or 2 pixels on successive ticks, so it
				// bobs.
				drawArrow(screenWidth/2, 23+flashCount%3, g, true);
			}

			// 4 / rowNumber is the last page index for five entries; with six rows per page it is
			// 0, so the down arrow stays hidden.
			if(pi < 4/rowNumber ){
				drawArrow(screenWidth/2 , 20+rowNumber*lineHeight+16-flashCount%3, g, false);
			}
			// The left button offers upload until a chart has been fetched, and after that only
			// viewing.
			if (canUpload)
			{
				drawButton(20, screenHeight-22, "上传", g);
			}
			else
			{
				drawButton(20, screenHeight-22, "查看", g);
			}
			
			drawButton( screenWidth-20, screenHeight-22, "返回", g);
		}
		break;
		case 1:
		{
			//高分模式
			g.drawString("高分！", 20, 10, Graphics.TOP | Graphics.LEFT);
			g.drawString("请输入姓名:", 20, 30, Graphics.TOP | Graphics.LEFT);
			// drawIndex (0 or 1, toggled by left/right in run) picks the name box colour.
			if(drawIndex==0)
			{
				g.setColor(16316664);
			}
			else
			{
			    g.setColor(highlightColor);
			}
			g.fillRect(5, 50, screenWidth - 10, 20);
			drawButton(20, screenHeight-22, "确定", g);
			drawButton( screenWidth-20, screenHeight-22, "取消", g);
			g.setColor(0);
			g.drawString(myName,screenWidth/2 ,50,Graphics.TOP | Graphics.HCENTER);
		}
		break;
		case 2:
		{
			//网络连接
			g.drawString("正在上传成绩",screenWidth/2 ,screenHeight/2-30,Graphics.TOP | Graphics.HCENTER);
			g.drawString("请稍候.....",screenWidth/2 ,screenHeight/2,Graphics.TOP | Graphics.HCENTER);
		}
		break;
		case 3:
		{
			//网络连接
			g.drawString("正在查询高分",screenWidth/2 ,screenHeight/2-30,Graphics.TOP | Graphics.HCENTER);
			g.drawString("请稍候.....",screenWidth/2 ,screenHeight/2,Graphics.TOP | Graphics.HCENTER);
		}
		break;
		case 4:
		{
			// After a failed request, dataString holds three error lines drawn centred; otherwise
			// it holds chart rows.
			if (!isGetScore)
			{
				for(int i=0; i<dataString.length; i++)
				{
					g.drawString(dataString[i],screenWidth/2+offsetX, screenHeight/2-50+i*20,Graphics.TOP | Graphics.HCENTER);
				}
			} 
			else
			{
				//绘制网络排行榜
				g.setColor(highlightColor);
				g.drawString("网络积分榜",screenWidth / 2 , 4,  Graphics.TOP | Graphics.HCENTER);
				// Rows run from 0 through scores because scores is the last row index; row i uses
				// tokens 3*i, 3*i+1 and 3*i+2.
				for(int i = pi*rowNumber; i<scores+1 && i<pi*rowNumber+rowNumber; i++)
				{
					g.setColor(highlightColor);
					g.fillRect(5, 32+(i-pi*rowNumber)*lineHeight, screenWidth-10, lineHeight-4);
					g.setColor(1191025);
					g.drawRect(5, 32+(i-pi*rowNumber)*lineHeight, screenWidth-10, lineHeight-4);
					g.setColor(0);
					g.drawString(dataString[3*i],8+offsetX,(39+(i-pi*rowNumber)*lineHeight),Graphics.TOP | Graphics.LEFT);
					g.setColor(0);
					g.drawString(dataString[3*i+1], screenWidth/2+offsetX,  35+(i-pi*rowNumber)*lineHeight, Graphics.TOP | Graphics.HCENTER);
					g.drawString(dataString[3*i+2],screenWidth/2+offsetX,(33+lineHeight/2+(i-pi*rowNumber)*lineHeight),Graphics.TOP | Graphics.HCENTER);
				}
				
				if(pi>0){
					drawArrow(screenWidth/2, 23+flashCount%3, g, true);
				}
				 // scores / rowNumber is the last page index of the chart.
				 if(pi < scores/rowNumber ){
					drawArrow(screenWidth/2 , 20+rowNumber*lineHeight+16-flashCount%3, g, false);
				}
			}
			drawButton( screenWidth/2, screenHeight-22, "确定", g);
			break;
		}
		default:
		break;
		}
		g.setColor(1191025);
		g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
		g.drawRect(1, 1, screenWidth-3, screenHeight-3);
	}
 	
 	/**
 	 * Draws a 34x20 box centred on x, with the label top-centred at y.
 	 */
 	private static void drawButton( int x, int y, String title, Graphics g)
 	{
		g.setColor(1191025);	
		g.fillRect(x-17, y-1, 34, 20);
		g.setColor(0xffffff);
		g.drawRect(x-17, y-2, 34, 20);
		g.drawString(title,x, y, Graphics.TOP | Graphics.HCENTER);
 	}

  	/**
  	 * Only records the key; run acts on it at its next tick, and a later press before then
  	 * replaces it.
  	 */
  	public final void keyPressed(int keyCode) 
  	{
   		this.keyCode = keyCode;
    	gaction = getGameAction(keyCode);
	}

	public final void pointerPressed(int x, int y)
	{
		pX = x;
		pY = y;
	}

	/**
	 * Hit test for the pending tap, with inclusive edges; a hit clears pX and pY so the same tap
	 * cannot trigger another button or act again on the next tick.
	 */
	private boolean contains(int x, int y,int width, int height)
	{
		if(  pX >= x&&   pX <= (x+width)  && pY >= y &&  pY <= (y+height))
		{
			pX = -1;
			pY = -1;
			return true;
		}
		return false;
	}
  
	/**
	 * Loops until running is false: each 100 ms tick repaints, handles the recorded input for the
	 * current state, then clears that input.
	 */
	public final void run() 
	{
		int lastState = 0;
		while (running) 
		{
			flashCount++;
			// On entering a new state, paging and the highlight start from zero.
			if (lastState != rlevel) 
			{
				drawIndex=0;
				pi = 0;
			}
			repaint();
			// serviceRepaints waits for paint to finish, so the frame shows the state as it was
			// before this tick changes it.
			serviceRepaints();
			lastState = rlevel;
	   		switch(rlevel)
	   		{
	 			case 0:
	 			{
					if(gaction==UP && pi>0)
					{
						pi--;
					}
					if(gaction==DOWN && pi < 4/rowNumber)
					{
						pi++;
					}
					// Back ends the loop and returns to the parent screen.
					if(this.keyCode == this.KEY_SOFT2 || this.keyCode == -22 || contains(screenWidth-40, screenHeight-25, 40, font.getHeight()))
					{
						running = false;
						KTMobileMain.gameCanvas = null;
						display.setCurrent(this.DParent);
					}
					// Confirm goes to upload (2) or, once a chart has been fetched, straight to
					// the chart query (3).
					if(gaction==FIRE|| keyCode==KEY_SOFT1||keyCode==-21|| contains( 0, screenHeight -25, 40, font.getHeight()))
					{
					 	if(canUpload)
						{
							rlevel = 2;
						}
						else
						{
							rlevel = 3;
						}
					}
				}
				break;
	    		case 1:
	    		{
					if (gaction==RIGHT)
					{
						// Both directions toggle between the two values 0 and 1.
						drawIndex=(drawIndex+1)%2;
					}
					if(gaction==LEFT)
					{
						drawIndex=(drawIndex+1)%2;
					}
					if(this.keyCode == this.KEY_SOFT2 || this.keyCode == -22 || contains(screenWidth-40, screenHeight-25, 40, font.getHeight()))
					{
						// Cancel returns to the local table without storing the score.
						rlevel = 0;
					}
					if( keyCode==KEY_SOFT1 || this.keyCode == -21 || contains(0, screenHeight-25, 40, font.getHeight()))
					{
						 // Moves the entries at and below insertPos down one place and drops the
						 // last. With insertPos 3, slots 4 and 3 (0-based) take slots 3 and 2, and
						 // slot 2 gets the new name and score.
						 for(int i = myNames.length-1; i >= insertPos; i--)
						 {
							 myNames[i] = myNames[i-1];
							 myScores[i] =  myScores[i-1];
						 }
						 myNames[insertPos-1] = myName;
						 myScores[insertPos-1] = score+"";
						 RecordStore rs = null;
						 try {
							// Rewrites all 13 records in the layout the constructor created,
							// ending with the length table at 2 + 10 + 1 = 13.
							rs = RecordStore.openRecordStore("score_send", true);
							byte b[] = myName.getBytes();
							rs.setRecord(1, b, 0, b.length);
							byte c[] = myPass.getBytes();
							rs.setRecord(2, c, 0, c.length);
							for(int j = 0; j < myNames.length; j++)
							{
								byte d[] = myNames[j].getBytes();
								rs.setRecord(3+j * 2, d, 0, d.length);
								byte e[] = myScores[j].getBytes();
								rs.setRecord(3 + j * 2 + 1, e, 0, e.length);
							}
							byte f[] = new byte[2 + this.myNames.length * 2];
							f[0] = (byte) this.myName.length();
							f[1] = (byte) this.myPass.length();
							for(int k = 0; k < this.myNames.length; k++)
							{
								f[2 + k * 2] = (byte) this.myNames[k].length();
								f[2 + k * 2 + 1] = (byte) this.myScores[k].length();
							}
							rs.setRecord(2 + this.myNames.length * 2 + 1, f, 0, f.length);
							rs.closeRecordStore();
						 } 
						 catch(Exception ex)
						 {
							try { rs.closeRecordStore(); } catch(Exception e) {}
							Alert a = new Alert("错误！", "成绩保存失败！", null, null);
							a.setTimeout(2000);
							display.setCurrent(a);
						}
						// The table is shown again whether or not saving worked; the in-memory
						// table already holds the new entry.
						rlevel = 0;
					}
					// FIRE opens the name form; commandAction brings this canvas back afterwards.
					if (gaction == FIRE) 
					{
						//输入用户名
						name = new TextField("姓名:", myName, 8, TextField.ANY);
						nameForm = new Form("输入姓名");
						nameForm.append(name);
						nameForm.append("姓名是由英文字符和数字组成，不超过8个字符。\n");
						nameForm.addCommand(back);
						nameForm.addCommand(save);
						display.setCurrent(nameForm);
						//显示输入用户名界面
						nameForm.setCommandListener(this);
					}
					break;
	   		 	}
		    	case 2:
				case 3:
				{
					// States 2 and 3 do their network work inline on this thread, so no input is
					// handled and the wait screen stays until the requests end; both lead to state
					// 4.
					try {
						String data = "";
						if(rlevel == 2)
						{
							// Upload sends a signup and then the score; the reply to the score
							// request is kept as the player's rank.
							requestData = "userName=" + myName + "&userPass=" + myPass;
							request(this.signupPath, requestData);
							requestData = "gameId=" + gid + "&userName=" + myName + "&userPass=" + myPass + "&userScore=" + score;
							data = request(this.uploadPath, requestData);
						}
						requestData = "gameId=" + gid + "&top=" + topCount;
						String sData = request(this.chartPath, requestData);
						// Throws unless the reply starts with a digit, which sends an empty or
						// unexpected reply to the error branch.
						Integer.parseInt(sData.substring(0,1));
						// Room for up to five rows of three tokens plus the extra rank row.
						dataString = new String[topCount*4];
						int dotIndex = sData.indexOf(' ');
						
						if (sData.length() >= 3) 
						{
							int i = 0;
							// 返回的数据以空格分隔，每三项为一条记录
							while (dotIndex  <= sData.length() - 1)
							{
								dataString[i] = sData.substring(0,dotIndex);
								sData = sData.substring(dotIndex+1);
								dotIndex = sData.indexOf(' ');
								if (dotIndex == -1 || i >= topCount * 3 - 1) 
								{
									break;
								}
								i++;
							}
							
							canUpload = false;
							
							// i is the index of the last stored token, so i / 3 is the last row
							// index: 5 / 3 = 1 for the two rows above.
							scores = i/3;
							
							if(rlevel == 2)
							{
								// Adds the rank row after the chart rows, for example at tokens 6
								// to 8 when scores becomes 2.
								scores++;
								dataString[scores*3] ="";
								dataString[scores*3+1] = "您的排名：";
								dataString[scores*3+2] = "第 "+data;
							}
						}
						else 
						{
							// A reply of one or two characters shows a single message row instead.
							scores=0;
							dataString[0] = " ";
							dataString[1] = "目前没有玩家";
							dataString[2] = "上传过成绩.";
						}
						// request already closes these on success; this covers any that are still
						// open.
						if (inputStream != null) 
						{
							inputStream.close();
							inputStream = null;
						}
						if (connection != null)
						{
							connection.close();
							connection = null;
						}	
						isGetScore = true;		
					}
					catch (Exception e) 
					{
						// A failure inside request leaves the stream and connection fields set, so
						// they are closed here.
						try {
							if (inputStream != null) {
								inputStream.close();
							}
							if (connection != null) {
								connection.close();
							}
						} catch (Exception c) {
						}
						inputStream = null;
						connection = null;
						dataString = new String[3];
						dataString[0] = "网络连接失败";
						dataString[1] = "请检查手机设";
						dataString[2] = "置，然后再试！";
						isGetScore = false;
						System.out.println(e);
					}
					// Both outcomes show state 4, whose confirm returns to the local table because
					// returnState is 0.
					rlevel = 4;
					returnState = 0;
				}
				break;
		    	case 4:
	    		{
	    	 	//网络排行榜
					if( gaction==FIRE  || keyCode == this.KEY_SOFT1 || keyCode == -21||contains((screenWidth/2)-20,screenHeight-25,40,font.getHeight()))
					{
						rlevel = returnState;
					}
					if (gaction==UP && pi>0) 
					{
						pi--;
					}
					// Pages down only while further chart rows remain.
					if(gaction==DOWN && pi < scores/rowNumber)
					{
						pi++;
					}
	    		}
				break;
				default:
				break;
	   		}  
	   		// Clearing the input here makes each key press or tap act on one tick only.
	   		gaction = 0;
	   		keyCode = 0;
			
			try {
				Thread.sleep(100L);
			} catch (Exception e) {
			}
		}
		running = true;
	}
		
	/**
	 * Posts dataString as a form-encoded body to the given path on the score server and returns at
	 * most the first 1000 bytes of the reply as a string. The connection and stream are kept in
	 * fields so that run can close them if an exception escapes.
	 */
	private String request(String url,String dataString) throws Exception
	{	
		final String path = "http://www.scores.example:80"+url;
		XConnection smsConnection = new XConnection();
		Connection conn;
		// 以sms开头的地址使用XConnection
		if(path.startsWith("sms"))
		{
			conn = smsConnection;
		} else {
			conn = Connector.open(path);
		}
		this.connection = (HttpConnection)conn;
		this.connection.setRequestMethod(HttpConnection.POST);
		this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		this.connection.setRequestProperty("Connection", "close");
		this.connection.setRequestProperty("Pragma", "no-cache");
		
		OutputStream outputStream = ((OutputConnection)this.connection).openOutputStream();
		
		try {
			outputStream.write(dataString.getBytes());
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
		this.inputStream = ((InputConnection)this.connection).openInputStream();
		byte[] data = new byte[1000];
		int size = 0;
		int ch;
		// Reads one byte at a time until the stream ends or the 1000-byte buffer is full, then
		// copies the filled part into an exact-size array.
		while (size < data.length && (ch = this.inputStream.read()) != -1) 
		{
			data[size++] = (byte)ch;
		}
		byte[] realData = new byte[size];
		for(int i = 0;i<realData.length;i++)
		{
			realData[i] = data[i];
		}
		String result = new String(realData);
		result = result.substring(0, size);	
		if (this.connection != null) {
			this.connection.close();
			this.connection = null;
		}
		if (this.inputStream != null) {
			this.inputStream.close();
			this.inputStream = null;
		}
		return result;
	}
  
  	/**
  	 * Accepts a non-empty name made only of ASCII letters and digits; otherwise it shows a
  	 * two-second alert and returns false, so commandAction keeps the form up.
  	 */
  	private boolean verifyName() 
  	{
    	String string = name.getString();
    	boolean isCorrect = true;

    	if(string.length() == 0)
    	{
    		isCorrect = false;
    	}

    	for(int i=0;i<string.length();i++)
    	{
      		char c = string.charAt(i);
      		if(   !(c>='0' && c<='9')
	    		&&!(c>='a' && c<='z') 
	    		&&!(c>='A' && c<='Z'))
	    		{
				isCorrect = false;
      		}
    	}

    	if(!isCorrect)
    	{
      		String errorMessage = "用户名只能由英文字母和数字组成，请正确输入您的用户名，然后再试！";
      		Alert a = new Alert("错误！", errorMessage, null, null);
      		a.setTimeout(2000);
      		display.setCurrent(a);
    	}

    	return isCorrect;
   	}

   	/**
   	 * Save stores the validated name and back discards the edit; both return to this canvas, where
   	 * state 1 still waits for confirm. Other commands are ignored.
   	 */
   	public final void commandAction(Command c, Displayable d) 
   	{
    	if( c == save)
    	{
      		if(!verifyName())
      		{
				return;
      		}
      		else
      		{
				myName = name.getString();
      		}
    	}
    	else if(c == back)
    	{}
    	else
    	{
      		return;
    	}

    	display.setCurrent(this);
    	nameForm = null;

   	}

	// 画上下翻页箭头
	private static void drawArrow(int centerX, int centerY, Graphics g, boolean up){
		// Draws a four-row triangle with its tip at centerY, widening to five pixels downwards for
		// up and upwards for down.
		if(up)
		{
			g.fillRect(centerX, centerY, 1, 1);
			g.fillRect(centerX-1, centerY+1, 3, 1);
			g.fillRect(centerX-1, centerY+2, 3, 1);
			g.fillRect(centerX-2, centerY+3, 5, 1);
		}else{
			g.fillRect(centerX, centerY, 1, 1);
			g.fillRect(centerX-1, centerY-1, 3, 1);
			g.fillRect(centerX-1, centerY-2, 3, 1);
			g.fillRect(centerX-2, centerY-3, 5, 1);
		}
	}
}
