/**
 * The screen loop. It repaints the current canvas steadily, since MenuCanvas's paint drives
 * several states, and brings up the pause menu when the battle asks for it. currentScreen: 0 the
 * menu, 1 the battle, 3 the submit screen, 4 the network screen.
 */
final class ScreenManager implements Runnable
{
    /**
     * Read on this thread and written by the screens' handlers on others.
     */
    int currentScreen;
    boolean running = true;
    private Ship240 midlet;

    ScreenManager(Ship240 midlet)
    {
        this.midlet = midlet;
    }

    public void run()
    {
        // Loops until destroyApp clears running, about every 50 ms plus paint time.
        while(running)
        {
            // The battle's pause request becomes the menu's state 3 with the first item selected.
            if(currentScreen == 1 && midlet.gameCanvas.menuRequested)
            {
                midlet.menuCanvas.state = 3;
                midlet.menuCanvas.selection = 0;
                currentScreen = 0;
                midlet.display.setCurrent(midlet.menuCanvas);
            }
            // Each paint is waited for, so that a state that paint drives runs once.
            if(currentScreen == 0)
            {
                midlet.menuCanvas.repaint();
                midlet.menuCanvas.serviceRepaints();
            } else
            if(currentScreen == 1)
            {
                midlet.gameCanvas.repaint();
                midlet.gameCanvas.serviceRepaints();
            }
            try
            {
                // Screens 3 and 4 get no repaint from this loop.
                Thread.sleep(50);
            }
            catch(InterruptedException e)
            {
                // An interrupt ends the loop for good.
                return;
            }
        }
    }
}
