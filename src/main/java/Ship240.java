/*
 * Builds every part once, on the first startApp, shows the menu canvas and starts ScreenManager on
 * its own thread. The parts find one another through this MIDlet's fields.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. It creates every part, shows the menu canvas and starts the screen loop.
 */
public final class Ship240 extends MIDlet
{
    Display display;
    MenuCanvas menuCanvas;
    GameCanvas gameCanvas;
    ScreenManager screenManager;
    ScoreStore scoreStore;
    PlayerForm playerForm;
    SubmitScreen submitScreen;
    MultiplayerScreen multiplayerScreen;
    TextRenderer selectedFont = TextRenderer.accentFont;
    TextRenderer labelFont = TextRenderer.darkFont;
    int networkMode;

    protected void startApp()
    {
        // startApp runs again after pauseApp; the parts are made once.
        if(display != null)
        {
            return;
        }
        display = Display.getDisplay(this);
        scoreStore = new ScoreStore();
        gameCanvas = new GameCanvas(this);
        playerForm = new PlayerForm(this);
        submitScreen = new SubmitScreen(this);
        multiplayerScreen = new MultiplayerScreen(this);
        menuCanvas = new MenuCanvas(this);
        screenManager = new ScreenManager(this);
        display.setCurrent(menuCanvas);
        // Started last, since its loop reads gameCanvas and menuCanvas at once.
        new Thread(screenManager).start();
    }

    protected void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        // Stops the screen loop after its current pass.
        screenManager.running = false;
    }
}
