/*
 * Drives one emulated game's MenuCanvas through its key handler, checking state, selection, item
 * text, the music player and the painted volume bar. The game is started once into static fields.
 * The tests run in name order, and each starts where the last one stopped: t3 needs the volume
 * still at its top, and t6 ends the MIDlet, so it must come last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The menu's own jobs, in the order a player meets them, on one run of the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    private static Ship240 game;
    private static MenuCanvas menu;

    @BeforeClass
    public static void start()
    {
        game = Emulator.start();
        menu = game.menuCanvas;
    }

    /**
     * Presses DOWN until the selection matches, then FIRE. The item must be one the wrap can
     * reach, 0 to 6, or this loop never ends.
     */
    private static void select(int item)
    {
        while(menu.selection != item)
        {
            menu.keyPressed(Emulator.DOWN);
        }
        menu.keyPressed(Emulator.FIRE);
    }

    @Test
    public void t1StartUpShowsProgressSoundPromptIntroThenMenuWithMusic()
    {
        assertEquals(0, menu.state);
        // Start-up advances on its own, so the test polls for state 1111 instead of pressing the
        // soft key while still in state 0.
        Emulator.waitFor(() -> menu.state == 1111);
        menu.keyPressed(Emulator.LEFT_SOFT);
        assertEquals(1, menu.state);
        assertEquals("Sound ON", menu.menuItems[2]);
        menu.keyPressed(Emulator.FIRE);
        assertEquals(2, menu.state);
        // The music starts after keyPressed returns, so the player's state is polled rather than
        // asserted at once.
        Emulator.waitFor(() -> menu.player.getState() == Player.STARTED);
    }

    @Test
    public void t2UpAndDownWrapAtBothEnds()
    {
        menu.selection = 0;
        menu.keyPressed(Emulator.UP);
        // There are seven items, 0 to 6: UP from the first goes to the last, and DOWN from the
        // last goes back to 0.
        assertEquals(6, menu.selection);
        menu.keyPressed(Emulator.DOWN);
        assertEquals(0, menu.selection);
    }

    /** Length of the green "on" bar of the volume indicator. */
    private static int volumeBar()
    {
        int[] pixels = Emulator.paint(menu);
        int length = 0;
        // Scans row 88 of the 240-pixel-wide frame from x 99 to 129, drops the alpha byte, and
        // counts pixels of the green bar colour.
        for(int x = 99; x < 130; x++)
        {
            length += (pixels[88 * 240 + x] & 0xffffff) == 0x28c83c ? 1 : 0;
        }
        return length;
    }

    @Test
    public void t3LeftAndRightStepTheVolumeBetweenZeroAndFive()
    {
        menu.selection = 2;
        // The bar starts at 25 and RIGHT leaves it there, so 25 is the top. Six LEFT presses
        // against five steps check that it floors at 0, and one RIGHT then gives 5, so each step
        // is 5 pixels.
        assertEquals(25, volumeBar());
        menu.keyPressed(Emulator.RIGHT);
        assertEquals(25, volumeBar());
        for(int i = 0; i < 6; i++)
        {
            menu.keyPressed(Emulator.LEFT);
        }
        assertEquals(0, volumeBar());
        menu.keyPressed(Emulator.RIGHT);
        assertEquals(5, volumeBar());
    }

    @Test
    public void t4FireOnSoundFlipsItAndStopsOrStartsTheMusic()
    {
        select(2);
        Emulator.waitFor(() -> menu.state == 2 && menu.player.getState() == Player.PREFETCHED);
        assertEquals("Sound OFF", menu.menuItems[2]);
        select(2);
        Emulator.waitFor(() -> menu.state == 2 && menu.player.getState() == Player.STARTED);
        assertEquals("Sound ON", menu.menuItems[2]);
    }

    @Test
    public void t5InstructionsAndAboutReturnToTheMenu()
    {
        select(1);
        assertEquals(11, menu.state);
        menu.keyPressed(Emulator.FIRE);
        assertEquals(2, menu.state);
        select(5);
        assertEquals(15, menu.state);
        menu.keyPressed(Emulator.FIRE);
        assertEquals(2, menu.state);
    }

    @Test
    public void t6ExitEndsTheMidlet()
    {
        select(6);
        // Exit completes asynchronously, so the test waits until the bridge no longer reports this
        // game as the current MIDlet.
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
        assertFalse(game.screenManager.running);
    }
}
