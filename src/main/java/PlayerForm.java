/*
 * Collects name, e-mail and country for score submission. commandAction only moves the menu to its
 * next state; commit copies the fields and inserts the battle's score into the top scores.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The player's details for the scores. OK leads to the menu's state 60, Back to the submit
 * prompt (29).
 */
final class PlayerForm extends Form implements CommandListener
{
    String name;
    String email;
    String country;
    boolean submitScore;
    private Ship240 midlet;
    private TextField nameField = new TextField("Name", "", 20, TextField.ANY);
    private TextField emailField = new TextField("E-mail", "", 40, TextField.EMAILADDR);
    private TextField countryField = new TextField("Country", "", 20, TextField.ANY);

    PlayerForm(Ship240 midlet)
    {
        super("Player");
        this.midlet = midlet;
        append(nameField);
        append(emailField);
        append(countryField);
        addCommand(new Command("OK", Command.OK, 1));
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // Any command other than OK counts as Back.
        midlet.menuCanvas.state = command.getCommandType() == Command.OK ? 60 : 29;
        midlet.display.setCurrent(midlet.menuCanvas);
    }

    /**
     * Takes the fields, and puts the battle's score among the top scores, best first, when it
     * beats one of them; the lowest drops out.
     */
    void commit()
    {
        name = nameField.getString();
        email = emailField.getString();
        country = countryField.getString();
        // This is the score store's own array, changed in place; nothing is saved here.
        int[] topScores = midlet.scoreStore.topScores;
        int score = midlet.gameCanvas.score;
        for(int i = 0; i < topScores.length; i++)
        {
            // Carries the displaced score down the list: with 300, 200, 100, 0, 0 and score 250,
            // slots 1 to 3 take 250, 200 and 100, and the last 0 drops out. A tie does not
            // displace.
            if(score > topScores[i])
            {
                int lower = topScores[i];
                topScores[i] = score;
                score = lower;
            }
        }
    }
}
