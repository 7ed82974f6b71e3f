/*
 * Posts name, country and score to the score server through its own NetClient, and replaces the
 * form's contents with the reply or a failure line.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Sends the battle's score to the score server and shows its answer. Its command returns to the
 * main menu.
 */
final class SubmitScreen extends Form implements CommandListener
{
    private Ship240 midlet;
    private NetClient client = new NetClient("http://www.pebblegames.example/backend/submitscore.asp");

    SubmitScreen(Ship240 midlet)
    {
        super("Submit Score");
        this.midlet = midlet;
        addCommand(new Command("Menu", Command.BACK, 1));
        setCommandListener(this);
    }

    /**
     * Runs the post on the caller's thread, so it returns only when the request is done; the
     * parameters come country first, then name.
     */
    void submit(String country, String name)
    {
        Hashtable params = new Hashtable();
        params.put("name", name);
        params.put("country", country);
        params.put("score", String.valueOf(midlet.gameCanvas.score));
        String answer = client.send(params, client.open(client.address));
        deleteAll();
        append(answer == null ? "The submission failed." : answer);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // Goes to main menu state 2, with currentScreen 0 so that ScreenManager repaints it.
        midlet.menuCanvas.state = 2;
        midlet.screenManager.currentScreen = 0;
        midlet.display.setCurrent(midlet.menuCanvas);
    }
}
