/*
 * MIDlet entry point that publishes itself in the static instance field and, on each start or
 * resume, shows the static gameCanvas when one has been set and otherwise the startCanvas screen
 * created along with the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KTMobileMain extends MIDlet {

    //  初始化MIDlet的对象	
    private Display display;
    public Resources startCanvas = new Resources(this);
    public static ScoreCanvas gameCanvas;
    public static KTMobileMain instance;

    public KTMobileMain() {
        super();
        instance = this;
    }

    //	游戏的开始
    public void startApp() {

        //游戏流程
        if (gameCanvas != null) { // 已有ScoreCanvas时显示它
            display = Display.getDisplay(this);
            display.setCurrent(gameCanvas);
        } else {
            display = Display.getDisplay(this);
            display.setCurrent(startCanvas);
        }
    }

    //	游戏的暂停
    public void pauseApp() {
    }

    //	游戏的结束
    public void destroyApp(boolean con) {
        notifyDestroyed();
    }
}
