/*
 * Wraps a BasicPlayer so that the rest of the program can play, pause, resume, stop and seek a
 * file and set its volume. Each of these calls prints its exceptions instead of throwing them. As
 * the player's listener, the class passes events on to observers: an Integer byte count for each
 * progress callback and a String for each known state change. The equalizer gains set through
 * setEqualizer() are copied into the MP3 decoder's own array on every progress callback, so a
 * change is heard from the next callback on.
 */
package evtavo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;
import java.util.Observable;
import java.util.logging.LogManager;

import javazoom.jlgui.basicplayer.BasicController;
import javazoom.jlgui.basicplayer.BasicPlayer;
import javazoom.jlgui.basicplayer.BasicPlayerEvent;
import javazoom.jlgui.basicplayer.BasicPlayerListener;

public class PlayerEngine extends Observable implements BasicPlayerListener
{
    private BasicPlayer basicPlayer;
    /**
     * Holds the ten gains that progress() copies; it starts as ten zeros.
     */
    private float[] equalizer;
    
    public PlayerEngine()
    {
        basicPlayer = new BasicPlayer();
        basicPlayer.addBasicPlayerListener(this);
        equalizer = new float[10];
    }
    
    public void play(File file)
    {
        try
        {
            // Replaces the whole logging configuration with one that only turns off the
            // org.tritonus loggers, and does so on every call.
            LogManager.getLogManager().readConfiguration(new ByteArrayInputStream("org.tritonus.level=OFF".getBytes()));
            basicPlayer.open(file);
            basicPlayer.play();
        }
        catch(Exception ex)
        {
            System.err.println(ex);
        }
    }
    
    public void pause()
    {
        try
        {
            basicPlayer.pause();
        }
        catch(Exception ex)
        {
            System.err.println(ex);
        }
    }
    
    public void resume()
    {
        try
        {
            basicPlayer.resume();
        }
        catch(Exception ex)
        {
            System.err.println(ex);
        }
    }
    
    public void stop()
    {
        try
        {
            basicPlayer.stop();
        }
        catch(Exception ex)
        {
            System.err.println(ex);
        }
    }
    
    public void seek(long val)
    {
        try
        {
            basicPlayer.seek(val);
        }
        catch(Exception ex)
        {
            System.err.println(ex);
        }
    }
    
    public void setVolume(float volume)
    {
        try
        {
            basicPlayer.setGain(volume);
        }
        catch(Exception ex)
        {
             System.err.println(ex);
        }
    }
    
    /**
     * Keeps the caller's array itself, not a copy, so later changes to it reach the decoder as
     * well. The array needs at least ten entries, or progress() throws when it copies them.
     */
    public void setEqualizer(float[] eq)
    {
        equalizer = eq;
    }
    
    @Override
    public void opened(Object stream, Map properties)
    {
        
    }

    // BasicPlayer calls progress and stateUpdated from several threads: synchronized keeps each
    // setChanged() with its own notifyObservers(), so that no message is dropped.
    @Override
    public synchronized void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties)
    {
        //publico l'avanzamento
        setChanged();
        notifyObservers(bytesread);
        //modifico l'equalizzatore
        float[] eq = (float[])properties.get("mp3.equalizer");
        // Only the MP3 decoder has an equalizer; other formats play without one.
        if(eq == null)
        {
            return;
        }
        // The ten bands, indexes 0 to 9, are written into eq, the array the decoder supplied in
        // the properties.
        eq[0] = equalizer[0];
        eq[1] = equalizer[1];
        eq[2] = equalizer[2];
        eq[3] = equalizer[3];
        eq[4] = equalizer[4];
        eq[5] = equalizer[5];
        eq[6] = equalizer[6];
        eq[7] = equalizer[7];
        eq[8] = equalizer[8];
        eq[9] = equalizer[9];
    }

    @Override
    public synchronized void stateUpdated(BasicPlayerEvent event)
    {
        // setChanged() comes before the switch, so an event code not listed here sends nothing and
        // leaves the changed flag set until the next notification.
        setChanged();
        switch (event.getCode())
        {
            case BasicPlayerEvent.OPENING:
            {
                notifyObservers("Opening...");
                break;
            }
            case BasicPlayerEvent.OPENED:
            {
                notifyObservers("Opened...");
                break;
            }
            case BasicPlayerEvent.PLAYING:
            {
                notifyObservers("Playing...");
                break;
            }
            case BasicPlayerEvent.STOPPED:
            {
                notifyObservers("Stopped...");
                break;
            }
            case BasicPlayerEvent.PAUSED:
            {
                notifyObservers("Paused...");
                break;
            }
            case BasicPlayerEvent.RESUMED:
            {
                notifyObservers("Resumed...");
                break;
            }
            case BasicPlayerEvent.SEEKING:
            {
                notifyObservers("Seeking...");
                break;
            }
            case BasicPlayerEvent.SEEKED:
            {
                notifyObservers("Seeked...");
                break;
            }
        }
    }
    
    @Override
    public void setController(BasicController controller)
    {

    }
}
