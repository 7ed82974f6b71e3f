/*
 * Runs one battle on two 10 by 10 grids stored as 100-cell arrays indexed row * 10 + column: board
 * holds the player's ships and the phone's shots, fleet the phone's hidden ships and the player's
 * misses. Keys move one cursor shared by both grids. FIRE first places the five ships in LENGTHS
 * order through fits and put, then calls fire, which scores the shot, lets the phone answer and
 * calls end once either fleet is gone. end updates the score store and hands the display to the
 * menu canvas. init only fills empty fleet cells of the current array, so a new battle needs reset
 * before it.
 */
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The battle. The player places five ships on his waters, then fires at the phone's hidden fleet
 * while the phone fires back. The hit flags (one per fleet cell) and hit counts (one per ship)
 * are the record of the player's hits on the phone's fleet.
 */
final class GameCanvas extends Canvas
{
    /** Ship lengths. The phone's fleet cells are numbered 1 to 20, ship after ship. */
    private static final int[] LENGTHS = { 6, 5, 4, 3, 2 };
    /** Added to a cell of board where the phone fired. */
    private static final int SHOT = 10;
    /** A cell of the phone's waters where the player missed. */
    private static final int MISS = -1;
    /**
     * Pixels per grid cell, so each grid is 110 pixels square.
     */
    private static final int CELL = 11;

    boolean paused;
    /**
     * Polled by ScreenManager while the battle shows; within this class only reset clears it.
     */
    boolean menuRequested;
    boolean hitFlag1, hitFlag2, hitFlag3, hitFlag4, hitFlag5, hitFlag6, hitFlag7, hitFlag8, hitFlag9, hitFlag10;
    boolean hitFlag11, hitFlag12, hitFlag13, hitFlag14, hitFlag15, hitFlag16, hitFlag17, hitFlag18, hitFlag19, hitFlag20;
    /**
     * hitCount1 counts hits on the length-6 ship and hitCount5 on the length-2 one; a ship is sunk
     * when its count reaches its length.
     */
    int hitCount1, hitCount2, hitCount3, hitCount4, hitCount5;
    int shotsFired;
    int hits;
    int score;
    int turn;
    /** The player's waters: 0 water or 1 to 5 a ship, plus SHOT where the phone fired. */
    int[] board = new int[100];
    /** The player's moves since the battle began; each hand-off reads those made since the last. */
    Enumeration moves;
    /** The phone's waters: 0 water, MISS, or a fleet cell. */
    int[] fleet = new int[100];
    /**
     * Each accepted shot as text such as "34,", in firing order.
     */
    private Vector played;
    /** Ships placed so far; firing begins at five. */
    private int placed;
    private int cursorX;
    private int cursorY;
    private boolean across = true;
    private Random random = new Random();
    private Ship240 midlet;

    GameCanvas(Ship240 midlet)
    {
        this.midlet = midlet;
    }

    void reset()
    {
        board = new int[100];
        fleet = new int[100];
        shotsFired = 0;
        hits = 0;
        score = 0;
        turn = 0;
        played = new Vector();
        moves = played.elements();
        placed = 0;
        menuRequested = false;
    }

    /**
     * Hides the phone's fleet at random.
     */
    void init()
    {
        // cell is the fleet number of each ship's first cell, 1, 7, 12, 16 and 19, since each step
        // adds the length just used.
        for(int ship = 0, cell = 1; ship < LENGTHS.length; cell += LENGTHS[ship++])
        {
            int x, y;
            boolean shipAcross;
            do
            {
                x = random.nextInt(10);
                y = random.nextInt(10);
                shipAcross = random.nextInt(2) == 0;
            } while(!fits(fleet, x, y, shipAcross, LENGTHS[ship]));
            // Step 1 numbers the cells consecutively, so ship 0 holds 1 to 6 and ship 4 holds 19
            // and 20.
            put(fleet, x, y, shipAcross, LENGTHS[ship], cell, 1);
        }
    }

    protected void keyPressed(int keyCode)
    {
        // Key -7 only raises the request; ScreenManager makes the switch on its next pass.
        if(keyCode == -7)
        {
            paused = true;
            menuRequested = true;
        } else
        if(keyCode == -6)
        {
            // The turn is handed over from the intro picture (state 18).
            showMenu(18);
        } else
        if(keyCode == 48)
        {
            across = !across;
        } else
        {
            switch(getGameAction(keyCode))
            {
            case UP:
                cursorY = Math.max(cursorY - 1, 0);
                break;
            case DOWN:
                cursorY = Math.min(cursorY + 1, 9);
                break;
            case LEFT:
                cursorX = Math.max(cursorX - 1, 0);
                break;
            case RIGHT:
                cursorX = Math.min(cursorX + 1, 9);
                break;
            case FIRE:
                // A spot that does not fit is ignored, and the same ship stays pending.
                if(placed < LENGTHS.length)
                {
                    if(fits(board, cursorX, cursorY, across, LENGTHS[placed]))
                    {
                        // Step 0 writes the ship number 1 to 5 into each of its cells.
                        put(board, cursorX, cursorY, across, LENGTHS[placed], placed + 1, 0);
                        placed++;
                    }
                } else
                {
                    fire(cursorY * 10 + cursorX);
                }
                break;
            default:
                break;
            }
        }
        repaint();
    }

    /**
     * The player fires at a cell of the phone's waters not fired at before; then the phone fires
     * back.
     */
    private void fire(int cell)
    {
        int target = fleet[cell];
        // A repeat shot, on a MISS cell or a fleet cell already flagged, returns before shotsFired
        // changes and before the phone fires.
        if(target == MISS || (target > 0 && hitFlag(target, false)))
        {
            return;
        }
        shotsFired++;
        played.addElement(cell + ",");
        if(target == 0)
        {
            fleet[cell] = MISS;
        } else
        {
            hits++;
            score += 10;
            hitFlag(target, true);
            // The ship that holds fleet cell target.
            int ship = 0;
            // Finds the ship by its running end cell: for target 7, last starts at 6, so ship
            // becomes 1 and last 11, and the loop stops.
            for(int last = LENGTHS[0]; target > last; last += LENGTHS[++ship])
            {
            }
            hitCount(ship, 1);
            boolean sunk = true;
            // All counts at their lengths means all 20 fleet cells are hit; the repeat check keeps
            // counts from passing their lengths.
            for(ship = 0; ship < LENGTHS.length; ship++)
            {
                sunk &= hitCount(ship, 0) == LENGTHS[ship];
            }
            if(sunk)
            {
                end(true);
                return;
            }
        }
        do
        {
            cell = random.nextInt(100);
        } while(board[cell] >= SHOT);
        // Adding SHOT keeps the old value: water 0 becomes 10, ship 3 becomes 13.
        board[cell] += SHOT;
        int phoneHits = 0;
        for(int i = 0; i < 100; i++)
        {
            phoneHits += board[i] > SHOT ? 1 : 0;
        }
        // 20 is the sum of LENGTHS, so every cell of the player's ships has been fired at.
        if(phoneHits == 20)
        {
            end(false);
        }
    }

    private void end(boolean won)
    {
        // Every finished battle counts, and the figures are saved at once.
        midlet.scoreStore.battles++;
        if(won)
        {
            midlet.scoreStore.wins++;
        }
        midlet.scoreStore.save();
        showMenu(25);
    }

    private void showMenu(int state)
    {
        midlet.menuCanvas.state = state;
        midlet.screenManager.currentScreen = 0;
        midlet.display.setCurrent(midlet.menuCanvas);
    }

    private static boolean fits(int[] waters, int x, int y, boolean across, int length)
    {
        // Refuses a ship that runs off the grid: length 6 across at x = 5 would need column 10.
        if((across ? x : y) + length > 10)
        {
            return false;
        }
        for(int i = 0; i < length; i++)
        {
            if(waters[y * 10 + x + i * (across ? 1 : 10)] != 0)
            {
                return false;
            }
        }
        return true;
    }

    private static void put(int[] waters, int x, int y, boolean across, int length, int value, int step)
    {
        for(int i = 0; i < length; i++)
        {
            waters[y * 10 + x + i * (across ? 1 : 10)] = value + i * step;
        }
    }

    protected void paint(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawWaters(g, 5, board, true);
        drawWaters(g, 125, fleet, false);
        g.setColor(255, 255, 0);
        if(placed < LENGTHS.length)
        {
            int length = LENGTHS[placed];
            // While placing, the frame spans the whole ship that FIRE would place, across or down.
            g.drawRect(5 + cursorX * CELL, 30 + cursorY * CELL, (across ? length : 1) * CELL, (across ? 1 : length) * CELL);
            TextRenderer.drawText(g, "Place ship " + (placed + 1) + " of 5, 0 turns it", 120, 150, 20, TextRenderer.lightFont);
        } else
        {
            g.drawRect(125 + cursorX * CELL, 30 + cursorY * CELL, CELL, CELL);
            TextRenderer.drawText(g, "Fire at the enemy's waters", 120, 150, 20, TextRenderer.lightFont);
        }
        TextRenderer.drawText(g, "Score: " + score, 120, 170, 20, TextRenderer.lightFont);
    }

    /**
     * Draws one side's waters over the picture of the place: ships on the player's own, hits in
     * red and misses in white.
     */
    private void drawWaters(Graphics g, int left, int[] waters, boolean own)
    {
        g.drawImage(midlet.menuCanvas.locationImages[midlet.menuCanvas.location], left, 30, Graphics.TOP | Graphics.LEFT);
        for(int i = 0; i < 100; i++)
        {
            int x = left + (i % 10) * CELL;
            int y = 30 + (i / 10) * CELL;
            int value = waters[i];
            // value % SHOT is the ship number whether fired at or not, e.g. 13 % 10 = 3, so own
            // ship cells show grey.
            if(own && value % SHOT > 0)
            {
                g.setColor(128, 128, 128);
                g.fillRect(x, y, CELL, CELL);
            }
            // On the phone's grid only flagged fleet cells count as hits, so unhit ships stay
            // hidden.
            boolean hit = own ? value > SHOT : value > 0 && hitFlag(value, false);
            if(hit || value == (own ? SHOT : MISS))
            {
                g.setColor(hit ? 0xff0000 : 0xffffff);
                g.fillRect(x + 3, y + 3, CELL - 6, CELL - 6);
            }
            g.setColor(128, 192, 255);
            g.drawRect(x, y, CELL, CELL);
        }
    }

    /**
     * Gives the hit flag of fleet cell 1 to 20, set first when mark is true.
     */
    private boolean hitFlag(int cell, boolean mark)
    {
        switch(cell)
        {
        // With mark false, |= only reads the flag; with mark true it sets the flag and gives true.
        // Any other value falls to hitFlag20.
        case 1: return hitFlag1 |= mark;
        case 2: return hitFlag2 |= mark;
        case 3: return hitFlag3 |= mark;
        case 4: return hitFlag4 |= mark;
        case 5: return hitFlag5 |= mark;
        case 6: return hitFlag6 |= mark;
        case 7: return hitFlag7 |= mark;
        case 8: return hitFlag8 |= mark;
        case 9: return hitFlag9 |= mark;
        case 10: return hitFlag10 |= mark;
        case 11: return hitFlag11 |= mark;
        case 12: return hitFlag12 |= mark;
        case 13: return hitFlag13 |= mark;
        case 14: return hitFlag14 |= mark;
        case 15: return hitFlag15 |= mark;
        case 16: return hitFlag16 |= mark;
        case 17: return hitFlag17 |= mark;
        case 18: return hitFlag18 |= mark;
        case 19: return hitFlag19 |= mark;
        default: return hitFlag20 |= mark;
        }
    }

    /**
     * Gives the hit count of ship 0 to 4 after adding add.
     */
    private int hitCount(int ship, int add)
    {
        switch(ship)
        {
        // An add of 0 just reads the count, as fire's sunk check does.
        case 0: return hitCount1 += add;
        case 1: return hitCount2 += add;
        case 2: return hitCount3 += add;
        case 3: return hitCount4 += add;
        default: return hitCount5 += add;
        }
    }
}
