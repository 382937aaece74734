/**
 * Moves the loading screen's progress bar while the menu is animating and the loading screen shows.
 */
public class ProgressBarThread extends Thread
{
    GameMenuCanvas canvas;

    public ProgressBarThread(GameMenuCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void run()
    {
        // The thread ends once GameMenuCanvas.animating turns false. Until then it wakes every 100
        // ms, whether or not the loading screen shows.
        while (GameMenuCanvas.animating)
        {
            // only while the loading screen shows: other screens are painted by the menu itself
            if (GameMenuCanvas.currentScreen == GameMenuCanvas.SCREEN_LOADING && GameMenuCanvas.errorMessage == null)
            {
                // Steps by half the bar's width each tick. For example, a width of 20 moves the
                // bar 10 pixels.
                canvas.progressBarX += canvas.progressBarWidth >> 1;

                // Wraps to the margin before the bar's right edge would pass progressBarEnd.
                if (canvas.progressBarX + canvas.progressBarWidth > canvas.progressBarEnd)
                {
                    canvas.progressBarX = canvas.barMargin;
                }

                canvas.repaint();
            }

            try
            {
                Thread.sleep(100);
            }
            catch (Exception ex)
            {
            }
        }
    }
}
