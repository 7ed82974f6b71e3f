/*
 * Runs every screen outside actual play as one state machine on a fixed 128x160 layout: the int
 * state picks what paint draws and how keyPressed and handleFire react. Fire and key handling move
 * state from screen to screen. Some paint cases only change state, switch the display or exit, so
 * their effect appears on a later paint. The handlers read and write the midlet's gameCanvas,
 * scoreStore, playerForm and multiplayerScreen directly. The global scorecard is fetched on a
 * separate thread that fills globalScores and switches to state 28, and the intro MIDI player
 * built in the constructor is started and stopped according to soundOff.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MenuCanvas extends Canvas
{
    /**
     * Owning MIDlet; its gameCanvas, scoreStore, playerForm, screen manager and display are read
     * and written directly by the screen handlers below.
     */
    private Ship240 midlet;
    /**
     * Current screen code. paint switches on it, and handleFire and keyPressed change it.
     * Main-menu picks map to 10 to 16 and pause-menu picks to 20 to 23, so those cases must follow
     * the row order of menuItems and pauseItems.
     */
    int state;
    private int progress;
    /**
     * Highlighted row in whichever menu is shown. The main and pause menus share it, and the left
     * and right keys also test it against 2 for the volume.
     */
    int selection;
    /**
     * 0 means the intro music plays on the main menu and 1 means it is stopped. The sound prompt
     * keys and the Sound menu item both set it.
     */
    int soundOff;
    /**
     * First global-scorecard row on screen. Up and down move it in state 28, and it is kept within
     * 0 to 5.
     */
    private int firstRow;
    private int entryCount;
    /**
     * Copied from locationCursor while state 31 is painted, so it only follows a key press once
     * that screen is drawn again.
     */
    int location;
    int flag = 1;
    /**
     * Location picked with left and right in state 31, kept within 0 to 2.
     */
    private int locationCursor;
    /**
     * Rows filled by parseHighScores and shown five at a time in state 28.
     */
    private String[] globalScores;
    /**
     * HTTP body collected by fetchHighScores. parseHighScores then cuts it down entry by entry, so
     * afterwards it no longer holds the full text.
     */
    private String response;
    private VolumeControl volumeControl;
    Player player;
    private int screenHeight;
    private int screenWidth;
    int centerX;
    private int centerY;
    /**
     * Volume step from 0 to 5. The keys turn it into a VolumeControl level of volume * 20, and
     * paint draws it as a bar of 5 px per step.
     */
    private int volume = 5;
    private Image introImage;
    private Image menuBackground;
    private Image logo;
    private Image pressImage;
    private Image menuButton;
    private Image topPanel;
    private Image leftArrow;
    private Image rightArrow;
    /**
     * Background pictures for the three locations, indexed by locationCursor.
     */
    Image[] locationImages = new Image[3];
    private Image soundImage;
    private Image volumeEmpty;
    private Image volumeFull;
    /**
     * Main menu rows. Each row's index plus 10 is the state it leads to, and the text of row 2 is
     * rewritten whenever the sound setting changes.
     */
    String[] menuItems = {
        "Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Pebble Games", "Exit"
    };
    /**
     * Pause menu rows; each index plus 20 gives states 20 to 23.
     */
    private String[] pauseItems = {
        "Continue Game", "New Game", "Main menu", "Exit"
    };
    private String[] scorecardNotice;
    private String[] submitPrompt;
    private String[] aboutText;
    private String[] instructions;
    
    /**
     * Builds the text pages, fixes the layout, loads the images and prepares the intro MIDI
     * player. It does not start playback; paint does that in state 2.
     */
    public MenuCanvas(Ship240 midlet){
        scorecardNotice = new String[] {

            "Retrieval of", "Global Scorecard", "will depend on",
            "carrier networks", "and handset", "compatibility"
        };
        submitPrompt = new String[] {
            "Submit your score", "to compete with", "gamer sall round", "the globe.(This", "feature will depend", "on carrier networks", "and handset", "compatibility.)"
        };
        aboutText = new String[] {
            "Did you know", "that Fugu is", "a fatal delicacy?",
            "Now experience", "the same heart", "pounding but yet", "deliciously", "prepared menu of",
            "games @www.", "pebblegames.example.",
            "What r u waiting", "for? Get Hooked!"
            };
        instructions = new String[] {
            "Move your ships", "around using the", "keypad. Press 0", "to rotate and", "press joystick", " to place"
        };
        
        this.midlet = midlet;
        // The layout is fixed at 128x160 rather than read from the canvas. centerX and centerY are its
        // centre, and most positions below are measured from them.
        screenHeight = 160;
        centerY = 80;
        screenWidth =128;
        centerX = 64;
        
        // All these images share one try, so the first resource that fails to load skips every
        // later load and leaves those fields null, with only a message printed.
        try
        {
            volumeEmpty = Image.createImage("/vol0.png");
            volumeFull = Image.createImage("/vol1.png");
            logo = Image.createImage("/fuguLogo.png");
            introImage = Image.createImage("/intro.png");
            Image.createImage("/select1.png");
            Image.createImage("/select2.png");
            menuButton = Image.createImage("/menu_btn.png");
            soundImage = Image.createImage("/sound.png");
            // Loads /bg/1.png to /bg/3.png into slots 0 to 2.
            for(int idx = 0; idx < 3; ++idx)
            {
                locationImages[idx] = Image.createImage("/bg/" + (idx + 1) + ".png");
            }
            topPanel = Image.createImage("/top-panel.png");
            leftArrow = Image.createImage("/arrL.png");
            rightArrow = Image.createImage("/arrR.png");
            Image.createImage("/rank.png");
            Image.createImage("/rank1.png");
            Image.createImage("/rank2.png");
            Image.createImage("/rank3.png");
            Image.createImage("/rank4.png");
            Image.createImage("/rank5.png");
            Image.createImage("/rank6.png");
            Image.createImage("/rank7.png");
            Image.createImage("/rank8.png");
            Image.createImage("/rank9.png");
        }
        catch(Exception e)
        {
            System.out.println("intro image fail!!!!!!!!!!!!!!!!");
        }
        // The menu images are loaded in their own try, so a failure above does not stop them.
        loadMenuImages();
        // prefetch and realize ready the player before its first start. A failure while opening or
        // preparing it is only printed.
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
            player.prefetch();
            player.realize();
        }
        catch(IOException e)
        {
            System.out.println(e);
        }
        catch(MediaException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Failures here are swallowed without a message and leave menuBackground or pressImage null.
     */
    final void loadMenuImages()
    {
        try
        {
            menuBackground = Image.createImage("/menu.png");
            pressImage = Image.createImage("/pess.png");
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Draws each string on its own row, lineHeight pixels below the one before, starting at ypos.
     * The text pages in states 11, 14, 15 and 29 use it.
     */
    private void drawCenteredLines(Graphics graphics, String lines[], int xpos, int ypos, int lineHeight)
    {
    	
    for(int i = 0; i < lines.length; i++)
    {
        TextRenderer.drawText(graphics, lines[i], xpos, ypos + (i * lineHeight), 20, TextRenderer.lightFont);
    }

    }
    /**
     * Rows are 15 px apart from y 55. The selected row gets the button image and selectedFont, the
     * others lightFont.
     */
    private void drawMenuItems(Graphics graphics,String items[],int currentSelection, int ypos)
    {
        for(int i = 0; i < items.length; i++)
        {
            if(i == currentSelection)
            {
                // The highlight sits at centerY - 27 + i*15, which is y 53 + i*15 with centerY 80, two
                // pixels above the item text at 55 + i*15.
                graphics.drawImage(menuButton, centerX - 52, (centerY - 30 + 3) + (i * 15), 20);
                midlet.selectedFont.drawString(graphics, items[i], centerX, 55 + (i * 15), 17);
            } else
            {
                TextRenderer.drawText(graphics, items[i], centerX, 55 + (i * 15), 20, TextRenderer.lightFont);
            }
        }

    }
    /**
     * Draws the screen for the current state. Cases 10, 12, 16, 20 to 23 and 50 change state,
     * switch the display or exit instead of drawing a page of their own.
     */
    public final void paint(Graphics g)
    {
        switch(state)
        {
        case 0:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            progress += 5;
            // Anchor 3 (HCENTER|VCENTER) centres the logo on (centerX, centerY), the middle of the
            // 128x160 layout.
            g.drawImage( logo, centerX,centerY, 3);
            g.setColor(255, 0, 0);
            g.fillRect(14, 138, 100, 8);
            g.setColor(0, 0, 0);
            g.fillRect(14, 138, progress, 8);
            // progress rises by 5 per paint from 0, so it equals 100 after exactly 20 paints.
            // The test is an equality, so the step must divide 100 evenly. The black fill grows
            // over the 100 px red bar at x 14.
            if(progress == 100)
            {
                state = 1111;
                progress = 0;
            }
            return;
         

        // Intro image shown after the sound prompt; fire moves on to the main menu.
        case 1:
            g.drawImage(introImage, 0, 0, 20);
            return;
          

        case 2:
        	  g.drawImage(menuBackground, 0, 0, 20);
              drawMenuItems(g,menuItems,selection, 55);
            // While sound is off, every paint of the menu stops the music and returns before the
            // volume bar is drawn. While sound is on, every paint calls player.start.
            if(soundOff!=0)
            {
                try
                {
                    player.stop();
                }catch(MediaException e)
                {
                    e.printStackTrace();
                }
                return;
            } else
            {
                try
                {
                    player.start();
                }
                catch(MediaException e)
                {
                    e.printStackTrace();
                }
            }
            g.drawImage(volumeEmpty, 90, 80, 20);
            // The clip is 5 px per volume step, 0 to 25 px for volume 0 to 5. It reveals that
            // much of the full image over the empty one.
            g.setClip(99, 80, 5 * volume, 20);
            g.drawImage(volumeFull, 99, 81, 20);
            return;

        // Pause menu over the menu background, with the same highlight drawing as the main menu.
        case 3:
        	g.drawImage(menuBackground, 0, 0, 20);
            drawMenuItems(g,pauseItems,selection, 55);
            return;
        
            

        // Reached from Start Game and from the pause menu's Continue and New Game. A paused game
        // is resumed: the music stops, both flags are cleared and gameCanvas is shown again as
        // screen 1. Otherwise the location picker, state 31, comes next.
        case 10:
            if(midlet.gameCanvas.paused)
            {
               
                try
                {
                    if(soundOff==0)
                    {
                        player.stop();
                    }
                }
                catch(Exception exception) { }
                midlet.gameCanvas.paused = false;
                midlet.gameCanvas.menuRequested = false;
                midlet.screenManager.currentScreen = 1;
                midlet.display.setCurrent(midlet.gameCanvas);
                return;
            } else
            {
                state = 31;
                return;
               
            }
         
        // Instructions page; fire returns to the main menu.
        case 11:
        	   g.drawImage(menuBackground, 0, 0, 20);
               drawCenteredLines(g,instructions,centerX,50,9);
            return;
        // Sound menu item: flips soundOff and the label of row 2, goes back to the main menu and
        // asks for a repaint, so case 2 then starts or stops the music.
        case 12:
            if(soundOff==0)
            {

                soundOff = 1;
                menuItems[2] = "Sound OFF";
                state = 2;
                repaint();
                return;
            } else
            {

                soundOff = 0;
                menuItems[2] = "Sound ON";
                state = 2;
                repaint();
                return;
            }

        case 13:
            g.drawImage(menuBackground, 0, 0, 20);
            // A header row plus the five stored top scores, drawn in two columns 18 px apart with
            // a red rule under each row.
            String ranks[] = {
                "Top5", "1", "2", "3", "4", "5"
            };
            String scores[] = {
                "Score", String.valueOf(midlet.scoreStore.topScores[0]), String.valueOf(midlet.scoreStore.topScores[1]), String.valueOf(midlet.scoreStore.topScores[2]), String.valueOf(midlet.scoreStore.topScores[3]), String.valueOf(midlet.scoreStore.topScores[4])
            };
            for(int i = 0; i < ranks.length; i++)
            {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.setColor(255, 255, 255);
                g.drawString(ranks[i], 40, 57 + (i * 18), 17);
                g.drawString(scores[i], 85, 57 + (i * 18), 17);
                g.setColor(255, 0, 0);
                g.drawLine(23, 70 + (i * 18), 105, 70 + (i * 18));
            }

            return;
            
        // Notice shown before the global scorecard is fetched. Key code -6 starts the fetch, and
        // -7 returns to the main menu.
        case 14:
            g.drawImage(menuBackground, 0, 0, 20);
            drawCenteredLines(g,scorecardNotice,centerX,55,12);
            TextRenderer.drawText(g, "Back(#)", screenWidth - 30, screenHeight - 20, 20, TextRenderer.lightFont);
            TextRenderer.drawText(g, "Continue(*)", 40, screenHeight - 20, 20, TextRenderer.lightFont);
            return;

        // About page; fire returns to the main menu.
        case 15:
            g.drawImage(menuBackground, 0, 0, 20);
            drawCenteredLines(g,aboutText,centerX,50,9);
            return;

        // Exit, reached from the main menu's last row and, through state 23, from the pause menu.
        case 16:
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
            return;
           

        // Intro image; fire here leads to the network send in state 50.
        case 18:
            g.drawImage(introImage, 0, 0, 20);
            return;

        // Pause menu Continue: paused is still set, so the next paint of state 10 resumes the
        // game.
        case 20:
            state = 10;
            return;

        // Pause menu New Game: paused is cleared and the hit state reset, so the next paint of
        // state 10 opens the location picker instead of resuming.
        case 21:
            midlet.gameCanvas.paused = false;
            resetGame();
            state = 10;
            selection = 0;
            return;

        // Pause menu Main menu: the highlight goes back to the first row.
        case 22:
            selection = 0;
            state = 2;
            return;

        // Pause menu Exit goes through state 16 on the next paint.
        case 23:
            state = 16;
            return;

        // End-of-game scorecard: coloured bands, with the figures in a column at x 115. Fire here
        // resets the hit state and moves to the submit prompt, state 29.
        case 25:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(229, 24, 55);
            g.fillRect(0, 16, screenWidth, 12);
            g.fillRect(0, 29, screenWidth, 12);
            g.fillRect(0, 42, screenWidth, 21);
            g.fillRect(0, 64, screenWidth, 21);
            g.fillRect(0, 86, screenWidth, 12);
            g.setColor(0, 64, 136);
            g.fillRect(0, 99, screenWidth, 12);
            TextRenderer.drawText(g, "SCORECARD", 35, 5, 0, TextRenderer.lightFont);
            TextRenderer.drawText(g, "Shots fired: ", 27, 18, 0, TextRenderer.lightFont);
            String shots = String.valueOf(midlet.gameCanvas.shotsFired);
             TextRenderer.drawText(g, shots, 115, 18, 0, TextRenderer.lightFont);
             TextRenderer.drawText(g, "Accuracy %: ", 29, 30, 0, TextRenderer.lightFont);
            // Accuracy is a whole percent: 7 hits from 20 shots gives 700 / 20 = 35. With zero
            // shots it shows 0 instead of dividing.
            if(midlet.gameCanvas.shotsFired == 0)
            {
                 TextRenderer.drawText(g, "0", 115, 30, 0, TextRenderer.lightFont);
            } else
            {
                String accuracy = String.valueOf((midlet.gameCanvas.hits * 100) / midlet.gameCanvas.shotsFired);
                 TextRenderer.drawText(g, accuracy, 115, 30, 0, TextRenderer.lightFont);
            }
             TextRenderer.drawText(g, "Total number of", 5, 44, 0, TextRenderer.lightFont);
             TextRenderer.drawText(g, "        battles:", 10, 54, 0, TextRenderer.lightFont);
             
            String battles = String.valueOf(midlet.scoreStore.battles);
             TextRenderer.drawText(g, battles, 115, 54, 0, TextRenderer.lightFont);
             TextRenderer.drawText(g, "Total number of", 5, 65, 0, TextRenderer.lightFont);
             TextRenderer.drawText(g, "   games won:", 10, 75, 0, TextRenderer.lightFont);
            String wins = String.valueOf(midlet.scoreStore.wins);
             TextRenderer.drawText(g, wins, 115, 75, 0, TextRenderer.lightFont);
             TextRenderer.drawText(g, "Games success%:",2,87,0, TextRenderer.lightFont);
            // The success rate is wins * 100 / battles, truncated: 3 wins in 8 battles gives 300 /
            // 8 = 37. With no battles it shows 0.
            if(midlet.scoreStore.battles == 0)
            {
             TextRenderer.drawText(g, "0",115,87,0, TextRenderer.lightFont);
            } else
            {
                String successRate = String.valueOf((midlet.scoreStore.wins * 100) / midlet.scoreStore.battles);
            TextRenderer.drawText(g, successRate,115,87,0, TextRenderer.lightFont);
               
            }
             TextRenderer.drawText(g, "Score:", 60, 101, 0, TextRenderer.lightFont);
            String score = String.valueOf(midlet.gameCanvas.score);
            TextRenderer.drawText(g, score, 115, 101, 0, TextRenderer.lightFont);
            g.setColor(255, 255, 255);
            g.fillRect(20, 117, 88, 15);
            TextRenderer.drawText(g, "Submit Score", 25, 119, 0, TextRenderer.accentFont);
            g.setColor(229, 24, 55);
            g.fillRect(20, 137, 88, 15);
            TextRenderer.drawText(g, "Play Again", 33, 139, 0, TextRenderer.lightFont);
            return;

        // Global scorecard list, switched to by parseHighScores once the fetched answer holds
        // enough entries.
        case 28:
            g.drawImage(menuBackground, 0, 0, 20);
            TextRenderer.drawText(g, "GLOBAL SCORECARD", centerX, 20, 20, TextRenderer.lightFont);
            for(int j = 0; j < 5; j++)
            {
                g.setColor(255, 0, 0);
                g.drawLine(23, 53 + (j * 18), 105, 53 + (j * 18));
                // Rows firstRow to firstRow + 4 are shown. firstRow runs 0 to 5, so
                // the index reaches 9 and this view expects at least ten entries in globalScores.
                TextRenderer.drawText(g, globalScores[j + firstRow], centerX, 40 + (j * 18), 20, TextRenderer.lightFont);
            }

            // Each mark is drawn only while rows are hidden above it (firstRow > 0) or below it
            // (firstRow < 5).
            if(firstRow > 0)
            {
                TextRenderer.drawText(g, "{", centerX, 145, 20, TextRenderer.lightFont);
            }
            if(firstRow < 5)
            {
                TextRenderer.drawText(g, "}", centerX, 139, 20, TextRenderer.lightFont);
            }
            return;

        // Asks whether to submit the score. Key code -6 opens playerForm for submission, and -7
        // may save the score locally.
        case 29:
            g.drawImage(menuBackground, 0, 0, 20);
            drawCenteredLines(g, submitPrompt, 60, 14, 20);
           TextRenderer.drawText(g, "No(#)", 110, screenHeight - 10, 20, TextRenderer.lightFont);
           TextRenderer.drawText(g, "Yes(*)", 20, screenHeight - 10, 20, TextRenderer.lightFont);
            return;

        // Location picker: arrows on both sides plus the picture and name for locationCursor.
        // Drawing it also sets location.
        case 31:
        	g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(topPanel, 0, 0, 20);
            g.drawImage(leftArrow, centerX - 60, centerY, 20);
            g.drawImage(rightArrow, centerX + 50, centerY, 20);
            switch(locationCursor)
            {
            default:
                break;
            case 0:
                g.drawImage(locationImages[0], centerX - 37, (centerY - 55) + 36, 20);
                TextRenderer.drawText(g, "Cozumel", centerX, centerY + 50, 20, TextRenderer.lightFont);
                location = 0;
                break;

            case 1:
                g.drawImage(locationImages[1], centerX - 37, (centerY - 55) + 36, 20);
                TextRenderer.drawText(g, "Nassau", centerX, centerY + 50, 20, TextRenderer.lightFont);
                location = 1;
                break;

            case 2:
                g.drawImage(locationImages[2], centerX - 37, (centerY - 55) + 36, 20);
                TextRenderer.drawText(g, "StThomas", centerX, centerY + 50, 20, TextRenderer.lightFont);
                location = 2;
                break;
            }
            return;

        case 50:
            // Serialize the board and pending moves and hand them to the network screen
            midlet.networkMode = 1;
            // The turn is flipped before the message is built, so the value sent is the flipped
            // one.
            if(midlet.gameCanvas.turn == 0)
            {
                midlet.gameCanvas.turn = 1;
            } else
            {
                midlet.gameCanvas.turn = 0;
            }
            String boardText = "";
            String movesText = "";
            // Each of the 100 board cells is written followed by ':', so cells holding 0 and 2
            // start the text as "0:2:".
            for(int cell = 0; cell < 100; cell++)
            {
                boardText += midlet.gameCanvas.board[cell] + ":";
            }

            for(Enumeration enumeration = midlet.gameCanvas.moves; enumeration.hasMoreElements();)
            {
                movesText += enumeration.nextElement().toString();
            }

            // The message is 'a', the board text, 'b', the moves, 'c', the turn and 'd'; with turn
            // 1 it ends in "c1d".
            midlet.multiplayerScreen.data = "a" + boardText + "b" + movesText + "c" + midlet.gameCanvas.turn + "d";
            System.out.println(midlet.gameCanvas.turn + midlet.multiplayerScreen.data);
            midlet.multiplayerScreen.params.put("Data", midlet.multiplayerScreen.data);
            // Opens a connection to client.address and sends params with the Data entry, then
            // shows the multiplayer screen as screen 4.
            midlet.multiplayerScreen.client.send(midlet.multiplayerScreen.params, midlet.multiplayerScreen.client.open(midlet.multiplayerScreen.client.address));
            midlet.screenManager.currentScreen = 4;
            midlet.display.setCurrent(midlet.multiplayerScreen);
            return;

        // Country selection page drawn on a light grey background; fire commits playerForm and
        // stores the entry.
        case 60:
            g.setColor(233, 233, 233);
            g.fillRect(0, 0, screenWidth, screenHeight);
            TextRenderer.drawStyledText(g, "select your country", 120, 10, 20, 0, TextRenderer.darkFont);
            TextRenderer.drawStyledText(g, "{", 42, 30, 20, 0, TextRenderer.darkFont);
            TextRenderer.drawStyledText(g, "}", 199, 30, 20, 0, TextRenderer.darkFont);
            g.drawImage(pressImage, 120 , 280, 17);
            break;

        // Sound prompt reached after the splash. Key codes -6 and -7 pick music on or off and both
        // move on to the intro image, state 1.
        case 1111:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(soundImage, centerX, centerY, 3);
            midlet.labelFont.drawString(g, "No(#)", 110, screenHeight - 20, 17);
            midlet.labelFont.drawString(g, "Yes(*)", 20, screenHeight - 20, 17);
            return;
        }
    }
    /**
     * Maps the key's game action to menu moves, volume, scrolling and location changes, and passes
     * fire to handleFire. Key codes -6 and -7 fall through to the default branch, where they act
     * as the Yes/Continue and No/Back choices drawn in states 14, 29 and 1111. Any exception is
     * printed and the key is ignored.
     */
    public final void keyPressed(int keyCode)
    {
        try
        {
            switch(getGameAction(keyCode))
            {
            case DOWN:
            case KEY_NUM8:
                if(state == 2)
                {
                    // Down wraps around: from the last of the seven main-menu rows, 6, it goes
                    // back to 0.
                    selection = selection < menuItems.length - 1 ? selection + 1 : 0;
                } else
                if(state == 3)
                {
                    selection = selection < pauseItems.length - 1 ? selection + 1 : 0;
                } else
                if(state == 28)
                {
                    // Scrolling stops at 5, so the lowest view shows rows 5 to 9.
                    if(firstRow<5)
                    {
                        firstRow++;
                    }
                }
                break;

            case LEFT:
            case KEY_NUM4:
                // Volume steps between 0 and 5 whenever selection is 2. The VolumeControl level is
                // volume * 20, so 0 to 100: 3 gives 60.
                if(selection == 2)
                {
                    if(volume > 0)
                    {
                        volume--;
                        volumeControl = (VolumeControl) player.getControl("VolumeControl");
                        volumeControl.setLevel(volume * 20);
                        System.out.println("volsound==" + volume);
                    }
                } else
                if(state == 31)
                {
                    // locationCursor stays within 0 to 2, one value per location image.
                    if(locationCursor > 0)
                    {
                        locationCursor--;
                    } else
                    {
                        locationCursor = 0;
                    }
                }
                break;

            case UP:
            case KEY_NUM2:
                if(state == 2)
                {
                    // Up wraps the other way: from 0 it becomes 0 + 6 = 6 in the main menu, or 0 +
                    // 3 = 3 in the pause menu.
                    selection = selection > 0 ? selection - 1 : selection + (menuItems.length - 1);
                } else
                if(state == 3)
                {
                    selection = selection > 0 ? selection - 1 : selection + (pauseItems.length - 1);
                } else
                if(state == 28)
                {
                    if(firstRow > 0)
                    {
                        firstRow--;
                    }
                }
                break;

            case RIGHT:
            case KEY_NUM6:
                // Mirrors the left key but stops at 5, so the highest level set is 5 * 20 = 100.
                if(selection == 2)
                {
                    if(volume < 5)
                    {
                        volume++;
                        volumeControl = (VolumeControl) player.getControl("VolumeControl");
                        volumeControl.setLevel(volume * 20);
                        System.out.println("volsound==" + volume);
                    }
                } else
                if(state == 31)
                {
                    if(locationCursor < 2)
                    {
                        locationCursor++;
                    } else
                    {
                        locationCursor = 2;
                    }
                }
                break;
            case FIRE:
            case KEY_NUM5:
                handleFire();
                break;
            default:
                // Only key codes -6 and -7 are handled here, and what each does depends on the
                // state.
                if(keyCode == -6 && state == 14)
                {
                    // The fetch blocks on the network, so it runs beside the key events.
                    new Thread(new Runnable() {
                        public void run()
                        {
                            fetchHighScores();
                        }
                    }).start();
                } else
                if(keyCode == -6 && state == 1111)
                {
                    menuItems[2] = "Sound ON";
                    soundOff = 0;
                    state = 1;
                } else
                if(keyCode == -7 && state == 14)
                {
                    state = 2;
                } else
                if(keyCode == -7 && state == 1111)
                {
                    menuItems[2] = "Sound OFF";
                    state = 1;
                    soundOff = 1;
                }else if(keyCode == -6 && state == 29)
                {
                    midlet.playerForm.submitScore = true;
                    midlet.display.setCurrent(midlet.playerForm);
                } else
                if(keyCode == -7 && state == 29)
                {
                    // The score is saved only if it beats at least one stored top score. With top
                    // scores 50, 40, 30, 20 and 10, a score of 15 beats the last one, so it is
                    // committed and saved; a score of 10 beats none, and the view just returns to
                    // the menu.
                    if(midlet.scoreStore.topScores[0] >= midlet.gameCanvas.score && midlet.scoreStore.topScores[1] >= midlet.gameCanvas.score && midlet.scoreStore.topScores[2] >= midlet.gameCanvas.score && midlet.scoreStore.topScores[3] >= midlet.gameCanvas.score && midlet.scoreStore.topScores[4] >= midlet.gameCanvas.score)
                    {
                        state = 2;
                    } else
                    {
                        midlet.playerForm.commit();
                        midlet.scoreStore.save();
                        state = 2;
                    }
                } else if(keyCode == -6)
                {
                    // In any other state, -6 acts like the fire key.
                    handleFire();
                }
                break;
            }
           }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
    /**
     * Runs on its own thread. It sends the player's name and email, each passed through
     * NetClient.encode, as query parameters, then reads the whole body byte by byte into response,
     * one char per byte, and parses it. Any failure returns the view to the main menu, and the
     * stream and connection are closed in every case.
     */
    private void fetchHighScores()
    {
        HttpConnection connection = null;
        InputStream in = null;
        try
        { 
          response="";
         String url = "http://www.pebblegames.example/backend/globalhighscore1.asp?game=BattleShip&name=" + NetClient.encode(String.valueOf(midlet.playerForm.name)) + "&email=" + NetClient.encode(String.valueOf(midlet.playerForm.email));	
            connection = (HttpConnection)Connector.open(url);
            in = connection.openInputStream();
            connection.getLength();
            connection.getResponseCode();
            for(int b = in.read(); b != -1; b = in.read())
            {
                response += (char) b;
            }
          
             parseHighScores();
             
         
        }
        catch(Exception exception)
        {
            state = 2;
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                if(in != null)
                {
                    in.close();
                }
                if(connection != null)
                {
                    connection.close();
                }
            }
            catch(Exception exception) { }
        }
    }

                    
    // Response holds entries separated by "~~", with the entry count after '{'
    private void parseHighScores()
    {
        try
        {
            // The count is the text from just after the first '{' to the end. Without a '{',
            // indexOf gives -1, so the whole body is parsed; unless it is all digits this throws
            // and the catch returns to the menu.
            entryCount = Integer.parseInt(response.substring(response.indexOf('{') + 1, response.length()));
            // A negative count, or one larger than the message itself, is rejected before the
            // array is allocated, and the view returns to the main menu.
            if(entryCount < 0 || entryCount > response.length())
            {
                state = 2;
                return;
            }
            // A count of 0 gives an empty array, so storing any entry throws and the view goes
            // back to the menu. With a count of 1, the test count < 0 never holds, so state 28 is
            // never set.
            globalScores  = new String[entryCount];
            int count = 0;
            // Each entry ends at the next "~~". count stops at entryCount - 1, and the view switches
            // to the scorecard (state 28) the first time count gets there, while the loop keeps
            // consuming entries. Example: "A~~B~~C~~{3" gives entryCount 3, puts A, B and C in slots
            // 0 to 2, and switches right after B.
            while(response.indexOf("~~") != -1) 
            {
                globalScores[count] = response.substring(0, response.indexOf("~~"));
                response = response.substring(response.indexOf("~~") + 2);
              	if(count < entryCount - 1) 
                {
              		count++;
              		if(count == entryCount - 1) {
              			state = 28;
              			// The scorecard is shown from this background thread once the awaited row
              			// has been stored.
              			midlet.display.setCurrent(midlet.menuCanvas);
                    
              		}
                }
                
            }
            // An answer with too few entries never gets there and returns to the main menu.
            if(state != 28)
            {
                state = 2;
            }
        }
        catch(Exception e)
        {
            state = 2;
            e.printStackTrace();
        }
    }                   
    /**
     * Applies the fire key, or -6 in states without their own choice, to the current state. Mostly
     * it moves to the next screen; the text pages 11, 13, 15 and 28 return to the main menu.
     */
    private void handleFire()
    {
        switch(state)
        {
        default:
            break;

        case 1:
            state = 2;
            break;
            

        case 2:
            // The main-menu choice becomes state selection + 10: row 0 (Start Game) gives 10, row
            // 4 (Global Scorecard) 14 and row 6 (Exit) 16. Start Game resets selection, so the
            // next menu that uses it starts on its first row.
            state = selection + 10;
            if(state == 10)
            {
                selection = 0;
            }
            break;

        case 3:
            // The pause choice gives 20 to 23, and paint then turns each into the real move.
            state = selection + 20;
            System.out.println("introState     " + state);
            break;
            

        // Stops the music if it is playing and opens the location picker.
        case 10:
            try
            {
                if(soundOff==0)
                {
                    player.stop();
                }
            }
            catch(Exception exception) { }
            state = 31;
            break;

        case 11:
            state = 2;
            break;

        case 13:
            state = 2;
            break;

        case 15:
            state = 2;
            break;

        // Leads to state 50, which sends the game data over the network on the next paint.
        case 18:
            state = 50;
            break;

        // Moves from the end scorecard to the submit prompt and clears the hit state for the next
        // game.
        case 25:
            state = 29;
            resetGame();
            break;

        case 28:
            state = 2;
            break;

        // Starts a new game: the music stops, gameCanvas is reset and initialised, then shown as
        // screen 1 with paused cleared.
        case 31:
            try
            {
                if(soundOff==0)
                {
                    player.stop();
                }
            }
            catch(Exception exception) { }
            midlet.gameCanvas.reset();
            midlet.gameCanvas.init();
            midlet.screenManager.currentScreen = 1;
            midlet.gameCanvas.paused = false;
            midlet.display.setCurrent(midlet.gameCanvas);
            break;
            

        // Commits playerForm and saves its name and email as the score entry. If the form was
        // opened for submission, the submit screen is shown and sends the country and name;
        // otherwise the view returns to the main menu.
        case 60:
            midlet.playerForm.commit();
            midlet.scoreStore.entry = midlet.playerForm.name + "::" + midlet.playerForm.email + "::" + null + "::";
            midlet.scoreStore.save();
            if(midlet.playerForm.submitScore)
            {
                midlet.screenManager.currentScreen = 3;
                midlet.submitScreen.submit(midlet.playerForm.country, midlet.playerForm.name);
                midlet.display.setCurrent(midlet.submitScreen);
            } else
            {
                state = 2;
            }
            break;
          
        }
    }

 
    /**
     * Clears the game canvas's twenty hit flags and five hit counters. New Game in the pause menu
     * and fire on the end scorecard both call it.
     */
    private void resetGame()
    {
        midlet.gameCanvas.hitFlag1 = false;
        midlet.gameCanvas.hitFlag2 = false;
        midlet.gameCanvas.hitFlag3 = false;
        midlet.gameCanvas.hitFlag4 = false;
        midlet.gameCanvas.hitFlag5 = false;
        midlet.gameCanvas.hitFlag6 = false;
        midlet.gameCanvas.hitFlag7 = false;
        midlet.gameCanvas.hitFlag8 = false;
        midlet.gameCanvas.hitFlag9 = false;
        midlet.gameCanvas.hitFlag10 = false;
        midlet.gameCanvas.hitFlag11 = false;
        midlet.gameCanvas.hitFlag12 = false;
        midlet.gameCanvas.hitFlag13 = false;
        midlet.gameCanvas.hitFlag14 = false;
        midlet.gameCanvas.hitFlag15 = false;
        midlet.gameCanvas.hitFlag16 = false;
        midlet.gameCanvas.hitFlag17 = false;
        midlet.gameCanvas.hitFlag18 = false;
        midlet.gameCanvas.hitFlag19 = false;
        midlet.gameCanvas.hitFlag20 = false;
        midlet.gameCanvas.hitCount1 = 0;
        midlet.gameCanvas.hitCount2 = 0;
        midlet.gameCanvas.hitCount3 = 0;
        midlet.gameCanvas.hitCount4 = 0;
        midlet.gameCanvas.hitCount5 = 0;
    }
}
