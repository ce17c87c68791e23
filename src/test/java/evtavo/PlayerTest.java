/*
 * Tests PlayerEngine's playback control and its equalizer hook. In the first test an observer
 * keeps Integer notifications, the byte position, together with a count of progress calls, and
 * queues every other notification as a state. The helpers wait for a set of states, wait for the
 * count to grow, or check that it stays still. bands and equalizerBandsLowerWhatIsDecoded call
 * progress directly with a property map, so they can read what the engine writes into the
 * decoder's mp3.equalizer array without playing anything.
 */
package evtavo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import javazoom.spi.PropertiesContainer;

import org.junit.Test;

/**
 * Plays through stubs/asound.conf, ALSA's null device, which takes audio about a hundred times
 * faster than real time, so a minute of audio ends in well under a second. A paused BasicPlayer
 * looks at its status about once a second.
 */
public class PlayerTest
{
    static final File LONG_TONE = new File("src/test/resources/longtone.mp3");

    /** The ten bands that the engine copies into the decoder's, as BasicPlayer calls progress. */
    static float[] bands(PlayerEngine pe)
    {
        Map<String, Object> properties = new HashMap<String, Object>();
        // The array has 32 slots, and only the first ten are returned, the ones the engine fills.
        float[] decoder = new float[32];
        properties.put("mp3.equalizer", decoder);
        // A null buffer and zero counts are enough here, because only the property map is read.
        pe.progress(0, 0, null, properties);
        return Arrays.copyOf(decoder, 10);
    }

    /** BasicPlayer sends each state from a thread of its own, so they come in any order. */
    private static void await(BlockingQueue<Object> states, String... expected) throws InterruptedException
    {
        // A set is used, so extra or repeated states are ignored. Each wait for the next state
        // lasts at most ten seconds.
        Set<String> missing = new HashSet<String>(Arrays.asList(expected));
        while(!missing.isEmpty())
        {
            Object o = states.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + missing, o);
            missing.remove(o);
        }
    }

    /** Waits for the state, then checks that the counts stop short of the file's end. */
    private static void awaitHeld(BlockingQueue<Object> states, String state, AtomicInteger calls, AtomicInteger bytes) throws InterruptedException
    {
        await(states, state);
        // The 200 ms pause lets progress calls already under way land before the count is sampled.
        // The 1500 ms pause that follows is longer than the paused player's one-second status
        // check.
        Thread.sleep(200);
        int held = calls.get();
        Thread.sleep(1500);
        assertEquals(held, calls.get());
        // Played unheld through the fast device, the file would end within the wait, so a position
        // short of its length shows that playback stopped.
        assertTrue("played to the end", bytes.get() < LONG_TONE.length());
    }

    private static void awaitMore(AtomicInteger calls, int than) throws InterruptedException
    {
        // Up to 1000 polls of 10 ms, about ten seconds.
        for(int i = 0; calls.get() <= than; i++)
        {
            assertTrue("no progress", i < 1000);
            Thread.sleep(10);
        }
    }

    @Test
    public void playsPausesSeeksAndStops() throws Exception
    {
        PlayerEngine pe = new PlayerEngine();
        final BlockingQueue<Object> states = new LinkedBlockingQueue<Object>();
        final AtomicInteger calls = new AtomicInteger();
        final AtomicInteger bytes = new AtomicInteger();
        pe.addObserver((o, arg) ->
        {
            if(arg instanceof Integer)
            {
                bytes.set((Integer)arg);
                calls.incrementAndGet();
            }
            else
            {
                states.add(arg);
            }
        });

        pe.play(LONG_TONE);
        await(states, "Opening...", "Opened...", "Playing...");
        // Pausing only after the first progress call makes sure playback has really started.
        awaitMore(calls, 0);
        pe.pause();
        awaitHeld(states, "Paused...", calls, bytes);

        // A seek while paused reports Seeking and Seeked, then Paused again.
        pe.seek(4000);
        await(states, "Seeking...", "Seeked...", "Paused...");

        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // Standard error is captured so the test can require that setVolume prints nothing, and
        // the finally block restores it even if the call throws.
        System.setErr(new PrintStream(errors, true));
        try
        {
            pe.setVolume(0.5f);
        }
        finally
        {
            System.setErr(err);
        }
        assertEquals("", errors.toString());

        // Clearing the queue stops older states, such as a repeated Paused, from satisfying the
        // next wait.
        states.clear();
        int beforeResume = calls.get();
        pe.resume();
        await(states, "Resumed...");
        awaitMore(calls, beforeResume);
        pe.stop();
        awaitHeld(states, "Stopped...", calls, bytes);
    }

    @Test
    public void playsToTheEndOfFileWithoutEqualizer() throws Exception
    {
        // 8000 zero bytes at 8 kHz, 16-bit mono make 4000 frames, half a second of silence. The
        // WAV is decoded without the mp3 decoder, and playback must still reach Stopped.
        File wave = File.createTempFile("silence", ".wav");
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000]), format, 4000), AudioFileFormat.Type.WAVE, wave);
        PlayerEngine pe = new PlayerEngine();
        BlockingQueue<Object> states = LibraryTest.observe(pe);
        pe.play(wave);
        await(states, "Playing...", "Stopped...");
    }

    @Test
    public void equalizerBandsLowerWhatIsDecoded() throws Exception
    {
        AudioInputStream mp3 = AudioSystem.getAudioInputStream(LONG_TONE);
        AudioFormat format = mp3.getFormat();
        // Signed 16-bit little-endian PCM at the mp3's rate and channel count, which is the layout
        // rms reads in byte pairs.
        AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), 16, format.getChannels(), format.getChannels() * 2, format.getSampleRate(), false);
        AudioInputStream decoded = AudioSystem.getAudioInputStream(pcm, mp3);
        Map properties = ((PropertiesContainer)decoded).properties();
        PlayerEngine pe = new PlayerEngine();
        float[] eq = new float[10];
        // Later the test fills eq without calling setEqualizer again, so the drop in level relies
        // on the engine reading this same array.
        pe.setEqualizer(eq);

        // sampleRate × 2 bytes is sampleRate 16-bit samples across all channels.
        byte[] second = new byte[(int)format.getSampleRate() * 2];
        decoded.readNBytes(second, 0, second.length);
        // This first block is read with flat bands already copied in, and the flat level is
        // measured on the block after it.
        pe.progress(0, 0, second, properties);
        decoded.readNBytes(second, 0, second.length);
        double flat = rms(second);
        Arrays.fill(eq, -1f);
        // With every band at -1 copied in, the next block is expected to be about half as loud, a
        // ratio of 0.5 ± 0.1.
        pe.progress(0, 0, second, properties);
        decoded.readNBytes(second, 0, second.length);
        double lowered = rms(second);
        decoded.close();

        assertTrue(flat > 1000);
        assertEquals(0.5, lowered / flat, 0.1);
    }

    private static double rms(byte[] pcm)
    {
        double sum = 0;
        for(int i = 0; i < pcm.length; i += 2)
        {
            // The low byte is masked so it does not sign-extend, and the shifted high byte carries
            // the sign.
            short s = (short)((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += s * s;
        }
        // The sum is divided by the sample count, pcm.length / 2.
        return Math.sqrt(sum / (pcm.length / 2));
    }
}
