/*
 * Runs one battle against a score server process that is started for the class and destroyed after
 * it. The test hands off to the multiplayer screen twice and checks the posted Data string and the
 * server's answer each time. handOff presses the soft key, checks menu state 18 and presses FIRE,
 * waiting for each screen to become current before asserting.
 */
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The network hand-off from the battle, with the score server stand-in.
 */
public class NetworkTest
{
    private static Process server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = Emulator.startScoreServer();
    }

    @AfterClass
    public static void stop()
    {
        server.destroy();
    }

    private static void handOff(Ship240 game)
    {
        game.gameCanvas.keyPressed(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> game.display.getCurrent() == game.menuCanvas);
        assertEquals(18, game.menuCanvas.state);
        game.menuCanvas.keyPressed(Emulator.FIRE);
        Emulator.waitFor(() -> game.display.getCurrent() == game.multiplayerScreen);
        assertEquals(4, game.screenManager.currentScreen);
    }

    @Test
    public void handOffSendsBoardNewMovesAndTurnThenTheBattleGoesOn()
    {
        Ship240 game = Emulator.startToMenu();
        Emulator.startBattle(game);
        Emulator.placeFleet(game.gameCanvas);
        Emulator.fireAt(game.gameCanvas, 99);
        Emulator.fireAt(game.gameCanvas, 98);
        handOff(game);
        StringBuffer board = new StringBuffer();
        for(int cell = 0; cell < 100; cell++)
        {
            board.append(game.gameCanvas.board[cell]).append(':');
        }
        // Data is "a", then the 100 cells each ended by ':', then "b" and each move since the last
        // hand-off ended by ','. It closes with "c", the side and "d". The server counts commas,
        // so "99,98," gives 2 moves.
        assertEquals("a" + board + "b99,98,c1d", game.multiplayerScreen.data);
        assertEquals("Turn 1: side 1, 2 moves", game.multiplayerScreen.client.answer);
        game.multiplayerScreen.commandAction(null, game.multiplayerScreen);
        Emulator.waitFor(() -> game.display.getCurrent() == game.gameCanvas);
        assertEquals(1, game.screenManager.currentScreen);
        Emulator.fireAt(game.gameCanvas, 97);
        assertEquals(3, game.gameCanvas.shotsFired);
        handOff(game);
        // Only the shot made since the first hand-off, 97, is sent. The server keeps a turn list
        // per client address, which makes this turn 2.
        assertEquals("b97,c0d", game.multiplayerScreen.data.substring(game.multiplayerScreen.data.indexOf('b')));
        assertEquals("Turn 2: side 0, 1 moves", game.multiplayerScreen.client.answer);
    }
}
