/*
 * Reports whether the last post through client got an answer. paint shows the failure text when
 * answer is null, and otherwise the server's reply below a heading. The one command returns the
 * display to the battle canvas.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The network screen: shows that the turn was handed to the multiplayer server, with its answer
 * or the failure. Its command takes the player back to the battle.
 */
final class MultiplayerScreen extends Canvas implements CommandListener
{
    String data;
    Hashtable params = new Hashtable();
    NetClient client = new NetClient("http://www.pebblegames.example/backend/multiplayer.asp");
    private Ship240 midlet;

    MultiplayerScreen(Ship240 midlet)
    {
        this.midlet = midlet;
        addCommand(new Command("Battle", Command.BACK, 1));
        setCommandListener(this);
    }

    protected void paint(Graphics g)
    {
        g.setColor(0, 64, 136);
        g.fillRect(0, 0, getWidth(), getHeight());
        int x = getWidth() / 2;
        // answer is null both before any send and after a failed or non-OK post.
        TextRenderer.drawText(g, client.answer == null ? "The turn was not sent." : "Turn sent. Server:", x, 40, 20, TextRenderer.lightFont);
        if(client.answer != null)
        {
            TextRenderer.drawText(g, client.answer, x, 60, 20, TextRenderer.lightFont);
        }
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // currentScreen 1 makes ScreenManager resume repainting the battle.
        midlet.screenManager.currentScreen = 1;
        midlet.display.setCurrent(midlet.gameCanvas);
    }
}
