/*
 * Checks the top-five list, the player form with score submission, and the global scorecard on one
 * emulated game and one score server process, both set up once. The tests run in name order and
 * share state. t1 seeds topScores, t2 reads them back through a fresh ScoreStore, and t3 makes the
 * server's first submission. t5 kills the server and waits for it to exit before t6 listens on the
 * proxy port itself. submitPrompt skips the battle by setting a score and forcing menu state 29.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The top five, the player form and score submission, and the global scorecard, on one run of
 * the game with the score server stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest
{
    private static Process server;
    private static Ship240 game;
    private static MenuCanvas menu;

    @BeforeClass
    public static void start() throws Exception
    {
        server = Emulator.startScoreServer();
        game = Emulator.startToMenu();
        menu = game.menuCanvas;
    }

    @AfterClass
    public static void stop()
    {
        server.destroy();
    }

    /** The submit prompt after a battle that scored score. */
    private static void submitPrompt(int score)
    {
        game.gameCanvas.score = score;
        menu.state = 29;
    }

    private static void select(int item)
    {
        // Sets the selection directly instead of stepping to it with DOWN, then presses FIRE.
        menu.selection = item;
        menu.keyPressed(Emulator.FIRE);
    }

    /** Whether the picture leaves everything right of x 128 and below y 160 as the background. */
    private static boolean insideTheLayout(int[] pixels)
    {
        // Takes the last, bottom-right pixel as the background and fails on the first pixel that
        // differs from it in a column from 128 on or a row from 160 on. With 240-pixel rows, index
        // 160 * 240 is column 0 of row 160.
        for(int i = 0; i < pixels.length; i++)
        {
            if((i % 240 >= 128 || i / 240 >= 160) && pixels[i] != pixels[pixels.length - 1])
            {
                return false;
            }
        }
        return true;
    }

    @Test
    public void t1NoKeepsAScoreOnlyWhenItBeatsOneOfTheTopFive()
    {
        System.arraycopy(new int[] { 50, 40, 30, 20, 10 }, 0, game.scoreStore.topScores, 0, 5);
        submitPrompt(25);
        menu.keyPressed(Emulator.RIGHT_SOFT);
        assertEquals(2, menu.state);
        // Declining still keeps a score that beats one of the five: 25 goes in after 30, and 10
        // drops off the end.
        assertArrayEquals(new int[] { 50, 40, 30, 25, 20 }, game.scoreStore.topScores);
        submitPrompt(20);
        menu.keyPressed(Emulator.RIGHT_SOFT);
        // 20 only ties the lowest kept score, so the list stays as it was.
        assertArrayEquals(new int[] { 50, 40, 30, 25, 20 }, game.scoreStore.topScores);
    }

    @Test
    public void t2TopScoreShowsTheFiveKeptAcrossRuns()
    {
        select(3);
        assertEquals(13, menu.state);
        Emulator.paint(menu);
        // A fresh ScoreStore reads the same five, which shows that t1's changes were stored and
        // not only held in memory.
        assertArrayEquals(game.scoreStore.topScores, new ScoreStore().topScores);
        menu.keyPressed(Emulator.FIRE);
        assertEquals(2, menu.state);
    }

    @Test
    public void t3YesFillsTheFormThenFireStoresAndSubmitsTheScore()
    {
        submitPrompt(120);
        menu.keyPressed(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> game.display.getCurrent() == game.playerForm);
        ((TextField) game.playerForm.get(0)).setString("Ann");
        ((TextField) game.playerForm.get(1)).setString("ann@mail.example");
        ((TextField) game.playerForm.get(2)).setString("Malta");
        game.playerForm.commandAction(new Command("OK", Command.OK, 1), game.playerForm);
        assertEquals(60, menu.state);
        Emulator.waitFor(() -> game.display.getCurrent() == menu);
        menu.keyPressed(Emulator.FIRE);
        assertEquals("Ann::ann@mail.example::null::", new ScoreStore().entry);
        assertEquals(120, game.scoreStore.topScores[0]);
        assertEquals(3, game.screenManager.currentScreen);
        Emulator.waitFor(() -> game.display.getCurrent() == game.submitScreen);
        // Rank 1 of 1 depends on this being the first submission to the server process started for
        // this class.
        assertEquals("Rank 1 of 1", ((StringItem) game.submitScreen.get(0)).getText());
        game.submitScreen.commandAction(null, game.submitScreen);
        assertEquals(2, menu.state);
    }

    @Test
    public void t4GlobalScorecardListsTheSubmittedScoresAndScrolls()
    {
        select(4);
        assertEquals(14, menu.state);
        menu.keyPressed(Emulator.RIGHT_SOFT);
        assertEquals(2, menu.state);
        select(4);
        menu.keyPressed(Emulator.LEFT_SOFT);
        // The fetch finishes after the key handler returns, so the test polls for state 28.
        Emulator.waitFor(() -> menu.state == 28);
        int[] top = Emulator.paint(menu);
        assertTrue(insideTheLayout(top));
        menu.keyPressed(Emulator.DOWN);
        int[] scrolled = Emulator.paint(menu);
        assertFalse(Arrays.equals(top, scrolled));
        assertTrue(insideTheLayout(scrolled));
        menu.keyPressed(Emulator.UP);
        assertTrue(Arrays.equals(top, Emulator.paint(menu)));
        menu.keyPressed(Emulator.FIRE);
        assertEquals(2, menu.state);
    }

    @Test
    public void t5AFailedFetchReturnsToTheMenu() throws Exception
    {
        server.destroy();
        // waitFor blocks until the process has exited, so the fetch cannot reach a server that is
        // still shutting down.
        server.waitFor();
        select(4);
        menu.keyPressed(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> menu.state == 2);
    }

    @Test(timeout = 10000)
    public void t6TheFetchLeavesTheKeysFreeAndSendsTheNameEncoded() throws Exception
    {
        game.playerForm.name = "Ann Lee";
        try(ServerSocket backend = new ServerSocket(Integer.parseInt(System.getProperty("http.proxyPort"))))
        {
            select(4);
            // The listener accepts only after keyPressed returns. If the fetch ran inside the key
            // handler, the test would hang until its 10-second timeout.
            menu.keyPressed(Emulator.LEFT_SOFT);
            try(Socket request = backend.accept())
            {
                // Only the request line is read, and the name query parameter must appear there
                // with its space encoded as %20.
                String line = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine();
                assertTrue(line, line.contains("&name=Ann%20Lee&"));
                // A bare HTTP/1.0 reply: ten entries, each ended by "~~", then "{10", a shape on
                // which the menu reaches state 28.
                request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n0~~1~~2~~3~~4~~5~~6~~7~~8~~9~~{10".getBytes());
            }
        }
        Emulator.waitFor(() -> menu.state == 28);
    }
}
