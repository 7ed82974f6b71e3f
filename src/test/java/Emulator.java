/*
 * Launches the game inside MicroEmulator's headless runner in this JVM. Gives the tests helpers to
 * wait, press keys, place ships, fire and paint offscreen, and starts a separate score server
 * process.
 */
import java.io.File;
import java.net.Socket;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game under MicroEmulator in the test's JVM, and the score server stand-in.
 */
final class Emulator
{
    /**
     * Named codes fed straight to keyPressed; GameCanvas checks -6 and -7 itself and maps the rest
     * through getGameAction.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition
    {
        boolean holds();
    }

    static Ship240 start()
    {
        // The system class loader lets the test see the same Ship240 class and statics as the
        // game; --rms memory keeps records in memory for this run only.
        Headless.main(new String[] { "--device", "device/device.xml", "--appclassloader", "system", "--rms", "memory", "Ship240" });
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Ship240);
        return (Ship240) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the game and answers the sound prompt and the intro, up to the main menu. */
    static Ship240 startToMenu()
    {
        Ship240 game = start();
        // Waits for the first prompt state, then answers it with the left soft key and the intro
        // with FIRE.
        waitFor(() -> game.menuCanvas.state == 1111);
        game.menuCanvas.keyPressed(LEFT_SOFT);
        game.menuCanvas.keyPressed(FIRE);
        waitFor(() -> game.menuCanvas.state == 2);
        return game;
    }

    static void waitFor(Condition condition)
    {
        // Polls every 20 ms and fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while(!condition.holds())
        {
            if(System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            try
            {
                Thread.sleep(20);
            }
            catch(InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** From the main menu, Start Game and fire on the location select. */
    static void startBattle(Ship240 game)
    {
        game.menuCanvas.selection = 0;
        game.menuCanvas.keyPressed(FIRE);
        waitFor(() -> game.menuCanvas.state == 31);
        game.menuCanvas.keyPressed(FIRE);
        waitFor(() -> game.display.getCurrent() == game.gameCanvas);
    }

    /** Moves the cursor to the top left corner, then to cell, and fires. */
    static void fireAt(GameCanvas battle, int cell)
    {
        // Nine moves up and left reach the corner from anywhere, since the cursor stops at 0.
        for(int i = 0; i < 9; i++)
        {
            battle.keyPressed(UP);
            battle.keyPressed(LEFT);
        }
        // Then it steps right by the column and down by the row: cell 34 takes 4 RIGHTs and 3
        // DOWNs.
        for(int i = 0; i < cell % 10; i++)
        {
            battle.keyPressed(RIGHT);
        }
        for(int i = 0; i < cell / 10; i++)
        {
            battle.keyPressed(DOWN);
        }
        battle.keyPressed(FIRE);
    }

    /** Places the five ships across, on rows 0 to 4 from the left edge. */
    static void placeFleet(GameCanvas battle)
    {
        for(int row = 0; row < 5; row++)
        {
            // Works only while the battle is placing ships, with direction across.
            fireAt(battle, row * 10);
        }
    }

    static int[] paint(MenuCanvas canvas)
    {
        // A 240 by 320 offscreen image; the pixels come back as ARGB ints, row by row.
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /** Starts stubs/ScoreServer.java on the port that the tests use as their HTTP proxy. */
    static Process startScoreServer() throws Exception
    {
        String port = System.getProperty("http.proxyPort");
        // Runs the server as a single source file with this JVM's java, passing the port, with its
        // output mixed into the test's.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/ScoreServer.java", port).inheritIO().start();
        // The server is ready once a TCP connection to the port succeeds.
        waitFor(() -> {
            try(Socket socket = new Socket("127.0.0.1", Integer.parseInt(port)))
            {
                return true;
            }
            catch(Exception e)
            {
                return false;
            }
        });
        return server;
    }
}
