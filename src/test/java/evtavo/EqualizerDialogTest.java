/*
 * Tests the equalizer dialog in two ways: opening it through its own main method, and driving its
 * sliders, setEqualizer and reset button against a PlayerEngine. The first test finds the dialog
 * by polling the open windows, since main gives back no reference to it. The second reads the
 * resulting gains back through PlayerTest.bands. Those asserts show slider values 0, 25, 50, 75
 * and 100 becoming gains -1, -0.5, 0, 0.5 and 1.
 */
package evtavo;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Needs a display: the README's test command gives it one with xvfb-run. */
public class EqualizerDialogTest
{
    @Test
    public void opensOnItsOwn() throws Exception
    {
        equalizerJDialog.main(new String[0]);
        // The loop checks Window.getWindows every 100 ms and fails after 100 rounds, about ten
        // seconds, if no equalizer dialog is showing.
        for(int i = 0; ; i++)
        {
            for(final Window w : Window.getWindows())
            {
                if(w instanceof equalizerJDialog && w.isShowing())
                {
                    assertEquals("Equalizer", ((equalizerJDialog)w).getTitle());
                    // Disposing the owner also disposes the windows it owns, the dialog among
                    // them, so no window stays open after the test.
                    SwingUtilities.invokeAndWait(() -> w.getOwner().dispose());
                    return;
                }
            }
            assertTrue("the dialog did not open", i < 100);
            Thread.sleep(100);
        }
    }

    @Test
    public void slidersSetTheEngineBands() throws Exception
    {
        final PlayerEngine pe = new PlayerEngine();
        SwingUtilities.invokeAndWait(() ->
        {
            // The dialog is not modal and is never made visible, so its children can be read
            // straight from the content pane inside invokeAndWait.
            equalizerJDialog dialog = new equalizerJDialog(new JFrame(), false);
            dialog.setPlayerEngine(pe);
            List<JSlider> sliders = new ArrayList<JSlider>();
            JButton reset = null;
            // Only direct children of the content pane are scanned, and the last JButton found is
            // taken as the reset button.
            for(Component c : dialog.getContentPane().getComponents())
            {
                if(c instanceof JSlider)
                {
                    sliders.add((JSlider)c);
                }
                if(c instanceof JButton)
                {
                    reset = (JButton)c;
                }
            }
            assertEquals(10, sliders.size());

            // Slider 0 at 100 gives band 0 a gain of 1, slider 9 at 0 gives band 9 a gain of -1,
            // and the eight untouched bands stay at 0.
            sliders.get(0).setValue(100);
            sliders.get(9).setValue(0);
            assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, -1 }, PlayerTest.bands(pe), 0.0001f);
            dialog.setEqualizer(new int[] { 0, 25, 50, 75, 100, 0, 25, 50, 75, 100 });
            assertArrayEquals(new float[] { -1, -0.5f, 0, 0.5f, 1, -1, -0.5f, 0, 0.5f, 1 }, PlayerTest.bands(pe), 0.0001f);
            // After reset every band reads 0, which is slider value 50 under the mapping shown
            // above.
            reset.doClick();
            assertArrayEquals(new float[10], PlayerTest.bands(pe), 0.0001f);
            dialog.getOwner().dispose();
        });
    }
}
