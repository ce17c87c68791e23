/*
 * Shows a modal Swing dialog with ten vertical sliders and passes each slider movement to a
 * PlayerEngine as a float gain per band. Every slider's change listener leads into one shared
 * handler. That handler maps the slider position from 0..100 to -1..+1, stores it in the shared
 * float array and, once an engine has been attached, pushes the whole array to it. setEqualizer
 * and getEqualizer move raw slider positions in and out, so a saved array of ints can be restored
 * later. Reset and setEqualizer work by moving the sliders, so the engine is only told of changes
 * if setPlayerEngine was called first.
 */
package evtavo;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Equalizer dialog, the sliders range from -6 dB to +6 dB.
 *
 */
public class equalizerJDialog extends JDialog {

    private JButton jButtonReset;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JSlider jSlider1;
    private JSlider jSlider10;
    private JSlider jSlider2;
    private JSlider jSlider3;
    private JSlider jSlider4;
    private JSlider jSlider5;
    private JSlider jSlider6;
    private JSlider jSlider7;
    private JSlider jSlider8;
    private JSlider jSlider9;

    /**
     * Engine that receives the band array; stays null until setPlayerEngine is called, and the
     * slider handler checks for that.
     */
    private PlayerEngine pe;
    /**
     * Holds one float per band in -1..+1, where index i belongs to jSlider(i+1); all start at 0.0,
     * which matches a slider at its default midpoint of 50, and the same array instance is passed
     * to the engine on every update.
     */
    private float[] equalizer; /** Values of all frequencies */

    public equalizerJDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents ends with pack(), so the dialog has its final size before it is centred
        // over the parent below.
        initComponents();

        //Push the window to the middle of the parent window
        this.setLocationRelativeTo(parent);

        // Must exist before any slider value changes, since every change event writes into it;
        // initComponents never calls setValue, so no event fires before this point.
        equalizer = new float[10];
    }

    /** Sets the player engine. */
    public void setPlayerEngine(PlayerEngine pe) {
        // Attaching the engine does not push the current array; the engine first hears of the
        // bands on the next slider change.
        this.pe = pe;
    }
    
    /** Sets the equalizer. */
    public void setEqualizer(int[] eq) {
        // Each value is a raw slider position, where 0..100 stands for -6..+6 dB and 50 is flat;
        // JSlider clamps values outside that range. A value that differs from the current one
        // fires the change listener, which updates the float array and informs the engine if one
        // is set, so this can produce up to ten engine calls. eq needs at least ten elements, or
        // this throws ArrayIndexOutOfBoundsException partway through, after earlier sliders have
        // already moved.
        jSlider1.setValue(eq[0]);
        jSlider2.setValue(eq[1]);
        jSlider3.setValue(eq[2]);
        jSlider4.setValue(eq[3]);
        jSlider5.setValue(eq[4]);
        jSlider6.setValue(eq[5]);
        jSlider7.setValue(eq[6]);
        jSlider8.setValue(eq[7]);
        jSlider9.setValue(eq[8]);
        jSlider10.setValue(eq[9]);
    }
    
    /** Returns the equalizer. */
    public int[] getEqualizer() {
        // Returns the raw 0..100 slider positions, not the -1..+1 floats, so the result can be
        // passed straight back to setEqualizer.
        int[] eq = new int[10];
        eq[0] = jSlider1.getValue();
        eq[1] = jSlider2.getValue();
        eq[2] = jSlider3.getValue();
        eq[3] = jSlider4.getValue();
        eq[4] = jSlider5.getValue();
        eq[5] = jSlider6.getValue();
        eq[6] = jSlider7.getValue();
        eq[7] = jSlider8.getValue();
        eq[8] = jSlider9.getValue();
        eq[9] = jSlider10.getValue();
        return eq;
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        // The no-argument JSlider has range 0..100 and starts at 50, which is the scale the
        // handler's conversion assumes.
        jSlider1 = new JSlider();
        jSlider2 = new JSlider();
        jSlider3 = new JSlider();
        jSlider4 = new JSlider();
        jSlider5 = new JSlider();
        jSlider6 = new JSlider();
        jSlider7 = new JSlider();
        jSlider8 = new JSlider();
        jSlider9 = new JSlider();
        jSlider10 = new JSlider();
        jButtonReset = new JButton();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();

        // Closing the dialog disposes it; only the standalone launch in main also exits the JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Equalizer");
        setResizable(false);

        jLabel1.setText("Graphic equalizer");

        jSlider1.setOrientation(JSlider.VERTICAL);
        // All ten listeners call the same handler, which finds the band by comparing the event
        // source with each slider field.
        jSlider1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSliderStateChanged(evt);
            }
        });

        jSlider2.setOrientation(JSlider.VERTICAL);
        jSlider2.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSliderStateChanged(evt);
            }
        });

        jSlider3.setOrientation(JSlider.VERTICAL);
        jSlider3.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSliderStateChanged(evt);
            }
        });

        jSlider4.setOrientation(JSlider.VERTICAL);
        jSlider4.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSliderStateChanged(evt);
            }
        });

        jSlider5.setOrientation(JSlider.VERTICAL);
        jSlider5.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSliderStateChanged(evt);
            }
        });

        jSlider6.setOrientation(JSlider.VERTICAL);
        jSlider6.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSliderStateChanged(evt);
            }
        });

        jSlider7.setOrientation(JSlider.VERTICAL);
        jSlider7.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSliderStateChanged(evt);
            }
        });

        jSlider8.setOrientation(JSlider.VERTICAL);
        jSlider8.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSliderStateChanged(evt);
            }
        });

        jSlider9.setOrientation(JSlider.VERTICAL);
        jSlider9.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSliderStateChanged(evt);
            }
        });

        jSlider10.setOrientation(JSlider.VERTICAL);
        jSlider10.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSliderStateChanged(evt);
            }
        });

        jButtonReset.setText("Reset");
        // The reset button sets every slider back to its midpoint through
        // jButtonResetActionPerformed.
        jButtonReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonResetActionPerformed(evt);
            }
        });

        // These labels mark the scale beside the sliders; the handler itself sends -1..+1 to the
        // engine, not decibels.
        jLabel2.setText("+6 dB");

        jLabel3.setText("-6 dB");

        jLabel4.setText("0");

        // Horizontally, the title and Reset button form one row above a row of the label column
        // followed by the ten sliders spaced 18 pixels apart; vertically, the sliders share one
        // row beside the stacked +6 dB, 0 and -6 dB labels.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 152, Short.MAX_VALUE)
                .addComponent(jButtonReset))
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2))
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3))
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel4)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSlider1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSlider2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSlider3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSlider4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSlider5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSlider6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSlider7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSlider8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSlider9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSlider10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel1)
                .addComponent(jButtonReset))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(jSlider9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jSlider8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jSlider7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jSlider6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jSlider5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jSlider4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jSlider3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jSlider2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel4)
                .addGap(77, 77, 77)
                .addComponent(jLabel3))
                .addComponent(jSlider1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jSlider10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
                );

        pack();
    }

    /**
     * Sets each slider to 50, the flat position; each slider that was elsewhere fires its
     * listener, so the engine may get up to ten successive updates, each with one more band at 0.
     */
    private void jButtonResetActionPerformed(ActionEvent evt) {

        jSlider1.setValue(50);
        jSlider6.setValue(50);
        jSlider4.setValue(50);
        jSlider5.setValue(50);
        jSlider2.setValue(50);

        jSlider3.setValue(50);
        jSlider7.setValue(50);
        jSlider8.setValue(50);
        jSlider9.setValue(50);
        jSlider10.setValue(50);
    }

    private void jSliderStateChanged(ChangeEvent evt) {
        // Convert from <0,100> to <-1,+1>
        float val = 50;
        // If the source matched no slider, these defaults would write 0.0 into band 0; only the
        // ten sliders register this handler.
        int i = 0;
        
        // The checks are independent ifs rather than else-ifs, so every comparison runs, but
        // exactly one slider can match a given source.
        if (evt.getSource().equals(jSlider1)) {
            val = jSlider1.getValue();
            i = 0;
        }
        if (evt.getSource().equals(jSlider2)) {
            val = jSlider2.getValue();
            i = 1;
        }
        if (evt.getSource().equals(jSlider3)) {
            val = jSlider3.getValue();
            i = 2;
        }
        if (evt.getSource().equals(jSlider4)) {
            val = jSlider4.getValue();
            i = 3;
        }
        if (evt.getSource().equals(jSlider5)) {
            val = jSlider5.getValue();
            i = 4;
        }
        if (evt.getSource().equals(jSlider6)) {
            val = jSlider6.getValue();
            i = 5;
        }
        if (evt.getSource().equals(jSlider7)) {
            val = jSlider7.getValue();
            i = 6;
        }
        if (evt.getSource().equals(jSlider8)) {
            val = jSlider8.getValue();
            i = 7;
        }
        if (evt.getSource().equals(jSlider9)) {
            val = jSlider9.getValue();
            i = 8;
        }
        if (evt.getSource().equals(jSlider10)) {
            val = jSlider10.getValue();
            i = 9;
        }

        // Both branches amount to (val - 50) * 2 / 100, mapping 0..100 onto -1..+1. For example,
        // 75 gives 25 * 2 / 100 = 0.5, 20 gives -(30 * 2 / 100) = -0.6, 50 gives 0, and the ends 0
        // and 100 give -1 and +1. The float val keeps the division exact rather than truncated to
        // an integer.
        equalizer[i] = ((val >= 50) ? ((val - 50) * 2 / 100) : -((50 - val) * 2 / 100));
        // Without an engine only the local array changes; the whole array is sent, not just the
        // band that moved.
        if (pe != null) {
            pe.setEqualizer(equalizer);
        }
    }

    /**
     * Standalone launch for trying out the dialog; no engine is attached, so moving sliders only
     * updates the local array.
     */
    public static void main(String args[]) {

        // Swing components are built on the event dispatch thread, as invokeLater arranges.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                equalizerJDialog dialog = new equalizerJDialog(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Closing the window ends the program here, since otherwise the hidden
                        // JFrame used as parent would keep the process running.
                        System.exit(0);
                    }
                });
                // The dialog is modal, so this call blocks inside the event thread until the
                // dialog is closed.
                dialog.setVisible(true);
                
            }
        });
    }
}
