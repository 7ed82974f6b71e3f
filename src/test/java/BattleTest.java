/*
 * Steps through one emulated run of the game in name order, t1 to t5. Each test continues from
 * where the last one stopped, since the menu, the score store and the battle arrays carry over.
 * Keys go straight to keyPressed on the test thread while ScreenManager works on its own, so
 * screen changes are awaited with waitFor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Start Game, the battle, the scorecard and the pause menu, on one run of the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest
{
    private static Ship240 game;
    private static MenuCanvas menu;

    @BeforeClass
    public static void start()
    {
        game = Emulator.startToMenu();
        menu = game.menuCanvas;
    }

    private static void key(int keyCode)
    {
        game.gameCanvas.keyPressed(keyCode);
    }

    private static int fleetCell(boolean ship, int skip)
    {
        for(int cell = 0; cell < 100; cell++)
        {
            // skip counts down over matching cells, so fleetCell(true, 0) is the first ship cell
            // in grid order. MISS is not above 0, so missed cells still count as water.
            if((game.gameCanvas.fleet[cell] > 0) == ship && skip-- == 0)
            {
                return cell;
            }
        }
        throw new AssertionError();
    }

    @Test
    public void t1StartGamePicksOneOfThreePlacesAndStartsABattle()
    {
        menu.keyPressed(Emulator.FIRE);
        Emulator.waitFor(() -> menu.state == 31);
        for(int i = 0; i < 3; i++)
        {
            menu.keyPressed(Emulator.RIGHT);
        }
        // Three presses to the right end at location 2, the last of three places.
        Emulator.waitFor(() -> menu.location == 2);
        menu.keyPressed(Emulator.LEFT);
        Emulator.waitFor(() -> menu.location == 1);
        menu.keyPressed(Emulator.FIRE);
        assertEquals(1, game.screenManager.currentScreen);
        Emulator.waitFor(() -> game.display.getCurrent() == game.gameCanvas);
    }

    @Test
    public void t2SinkingThePhonesFleetWinsTheBattle()
    {
        Emulator.placeFleet(game.gameCanvas);
        // placeFleet lays the ships across rows 0 to 4: cell 5 ends the length-6 ship 1, and cell
        // 41 ends the length-2 ship 5.
        assertEquals(1, game.gameCanvas.board[5]);
        assertEquals(5, game.gameCanvas.board[41]);
        // Two misses on the first two water cells come before the 20 hits.
        Emulator.fireAt(game.gameCanvas, fleetCell(false, 0));
        Emulator.fireAt(game.gameCanvas, fleetCell(false, 1));
        for(int i = 0; i < 20; i++)
        {
            // The battle must still be on before each hit, so it ends exactly on the 20th.
            assertEquals(1, game.screenManager.currentScreen);
            // Hits leave fleet values positive, so fleetCell(true, i) stays the same cell
            // throughout.
            Emulator.fireAt(game.gameCanvas, fleetCell(true, i));
        }
        assertEquals(25, menu.state);
        Emulator.waitFor(() -> game.display.getCurrent() == menu);
        assertEquals(0, game.screenManager.currentScreen);
        assertTrue(game.gameCanvas.hitFlag1 && game.gameCanvas.hitFlag20);
        assertEquals(6, game.gameCanvas.hitCount1);
        assertEquals(2, game.gameCanvas.hitCount5);
    }

    @Test
    public void t3ScorecardShowsTheBattlesFiguresThenTheSubmitPrompt()
    {
        // The 22 shots are the two misses and 20 hits; 200 is 10 points a hit.
        assertEquals(22, game.gameCanvas.shotsFired);
        assertEquals(20, game.gameCanvas.hits);
        assertEquals(200, game.gameCanvas.score);
        assertEquals(1, game.scoreStore.battles);
        assertEquals(1, game.scoreStore.wins);
        // A new ScoreStore reads the record back, so the win was saved.
        assertEquals(1, new ScoreStore().wins);
        Emulator.paint(menu);
        menu.keyPressed(Emulator.FIRE);
        assertEquals(29, menu.state);
        // By the submit prompt, the hit counts are back to zero.
        assertEquals(0, game.gameCanvas.hitCount1);
        menu.keyPressed(Emulator.RIGHT_SOFT);
        assertEquals(2, menu.state);
    }

    @Test
    public void t4RulesRefuseBadPlacementAndRepeatShotsAndLetThePhoneWin()
    {
        Emulator.startBattle(game);
        int[] board = game.gameCanvas.board;
        // While ships are being placed, fireAt's FIRE places one: ship 1 goes across cells 0 to 5.
        Emulator.fireAt(game.gameCanvas, 0);
        // The second ship overlaps the first, then leaves the waters across; turned down it fits.
        Emulator.fireAt(game.gameCanvas, 0);
        Emulator.fireAt(game.gameCanvas, 19);
        assertEquals(0, board[19]);
        key(48);
        key(Emulator.FIRE);
        assertEquals(2, board[19]);
        assertEquals(2, board[59]);
        key(48);
        // Ships 3 to 5 go across rows 2 to 4 from column 0, and the battle enters the firing
        // phase.
        Emulator.fireAt(game.gameCanvas, 20);
        Emulator.fireAt(game.gameCanvas, 30);
        Emulator.fireAt(game.gameCanvas, 40);
        int water = fleetCell(false, 0);
        Emulator.fireAt(game.gameCanvas, water);
        Emulator.fireAt(game.gameCanvas, water);
        // The second shot at the same water cell is refused, so only one shot counts.
        assertEquals(1, game.gameCanvas.shotsFired);
        // The phone has tried every cell but one of the player's ships: its next shot wins.
        for(int cell = 0; cell < 100; cell++)
        {
            // Every cell except 59 becomes fired at and keeps its ship number (value % 10 + 10);
            // 59 is set back to an unfired ship 2, even if the phone already hit it.
            board[cell] = cell == 59 ? 2 : board[cell] % 10 + 10;
        }
        // The player misses a fresh water cell, so the phone fires back and can only pick 59, its
        // 20th ship hit.
        Emulator.fireAt(game.gameCanvas, fleetCell(false, 1));
        assertEquals(25, menu.state);
        assertEquals(2, game.scoreStore.battles);
        assertEquals(1, game.scoreStore.wins);
        menu.keyPressed(Emulator.FIRE);
        menu.keyPressed(Emulator.RIGHT_SOFT);
        assertEquals(2, menu.state);
    }

    @Test
    public void t5PauseMenuContinuesStartsAfreshLeavesAndExits()
    {
        Emulator.startBattle(game);
        Emulator.placeFleet(game.gameCanvas);
        Emulator.fireAt(game.gameCanvas, fleetCell(false, 0));
        key(Emulator.RIGHT_SOFT);
        // The pause request reaches the menu through ScreenManager, hence the wait.
        Emulator.waitFor(() -> menu.state == 3 && game.display.getCurrent() == menu);
        assertEquals(0, menu.selection);
        // Continue
        menu.keyPressed(Emulator.FIRE);
        Emulator.waitFor(() -> game.display.getCurrent() == game.gameCanvas);
        assertEquals(1, game.gameCanvas.shotsFired);
        // New Game
        key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> menu.state == 3 && game.display.getCurrent() == menu);
        menu.keyPressed(Emulator.DOWN);
        menu.keyPressed(Emulator.FIRE);
        Emulator.waitFor(() -> menu.state == 31);
        menu.keyPressed(Emulator.FIRE);
        assertEquals(0, game.gameCanvas.shotsFired);
        assertEquals(0, game.gameCanvas.board[0]);
        // Main menu, then Start Game resumes the paused battle.
        Emulator.placeFleet(game.gameCanvas);
        key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> menu.state == 3 && game.display.getCurrent() == menu);
        menu.keyPressed(Emulator.DOWN);
        menu.keyPressed(Emulator.DOWN);
        menu.keyPressed(Emulator.FIRE);
        Emulator.waitFor(() -> menu.state == 2);
        menu.keyPressed(Emulator.FIRE);
        Emulator.waitFor(() -> game.display.getCurrent() == game.gameCanvas);
        // The ship placed before pausing is still there, so the battle resumed rather than
        // restarted.
        assertEquals(1, game.gameCanvas.board[0]);
        // Exit
        key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> menu.state == 3 && game.display.getCurrent() == menu);
        for(int i = 0; i < 3; i++)
        {
            menu.keyPressed(Emulator.DOWN);
        }
        menu.keyPressed(Emulator.FIRE);
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
