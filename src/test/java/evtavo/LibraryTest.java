/*
 * Tests DbEngine, FilesScanner and ID3TagEngine against the mp3 files under src/test/resources.
 * Before each test a new DbEngine connects and its library table is dropped and created again, and
 * after the test it disconnects. observe and untilCount turn Observable notifications into a queue
 * that is read up to the Integer count ending a run. PlayerTest and WebTest reuse these helpers
 * and the two file constants.
 */
package evtavo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LibraryTest
{
    static final File DONT_STOP = new File("src/test/resources/dontstop.mp3");
    static final File SECOND_SONG = new File("src/test/resources/secondsong.mp3");

    private DbEngine dbe;

    /** Collects what an Observable sends, up to and including the Integer count that ends a run. */
    static List<Object> untilCount(BlockingQueue<Object> queue) throws InterruptedException
    {
        List<Object> received = new ArrayList<Object>();
        Object o;
        do
        {
            // Each poll waits up to 30 seconds, and a timeout fails with everything received so
            // far. Items after the first Integer stay in the queue for the next call.
            o = queue.poll(30, TimeUnit.SECONDS);
            assertNotNull("no count received, got " + received, o);
            received.add(o);
        }
        while(!(o instanceof Integer));
        return received;
    }

    static BlockingQueue<Object> observe(Observable observable)
    {
        // The observer can be called from another thread, and the queue lets the test block in
        // poll until the item arrives. Every argument is queued, progress floats included.
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
        observable.addObserver((o, arg) -> queue.add(arg));
        return queue;
    }

    private static File notAudio() throws Exception
    {
        // The file has an mp3 suffix but text content, so refusing it has to depend on what the
        // file holds.
        File text = File.createTempFile("notaudio", ".mp3");
        Files.writeString(text.toPath(), "not audio at all\n");
        return text;
    }

    @Before
    public void emptyLibrary()
    {
        // removeAll's result is not checked, so setup works whether or not a library table was
        // already there.
        dbe = new DbEngine();
        assertTrue(dbe.connect());
        dbe.removeAll();
        assertTrue(dbe.createNew());
    }

    @After
    public void close()
    {
        dbe.disconnect();
    }

    @Test
    public void readsTagsAndRefusesNonAudio() throws Exception
    {
        ID3TagEngine tags = new ID3TagEngine(DONT_STOP);
        assertEquals("Don't Stop!", tags.getTitle());
        assertEquals("The Band", tags.getArtist());
        assertEquals("First Album", tags.getAlbum());
        assertEquals("2020", tags.getYear());
        assertEquals("Rock", tags.getGenre());
        assertEquals("0:02", tags.getDuration());
        assertEquals("2020 The Band", tags.getCopyright());
        assertEquals("test comment", tags.getComment());

        try
        {
            // Any exception counts as a refusal.
            new ID3TagEngine(notAudio());
            fail("a text file was read as audio");
        }
        catch(Exception expected)
        {
        }
    }

    @Test
    public void scanAddsSkipsAndCounts() throws Exception
    {
        FilesScanner scanner = new FilesScanner(dbe);
        BlockingQueue<Object> queue = observe(scanner);

        // With four files each counts for 25 percent. dontstop gives 25 and secondsong gives 75,
        // but the text file sends no message at all, so 50 never appears. The repeated dontstop
        // path gives Skipping and 100, and the final count is 2, the number of files added.
        scanner.scan(new File[] { DONT_STOP, notAudio(), SECOND_SONG, DONT_STOP });
        assertEquals(List.of("Adding: dontstop.mp3", 25f, "Adding: secondsong.mp3", 75f, "Skipping: dontstop.mp3", 100f, 2), untilCount(queue));

        ResultSet rows = dbe.getLibrary();
        assertTrue(rows.next());
        // The file column holds the absolute path, and the library has exactly two rows.
        assertEquals(DONT_STOP.getAbsolutePath(), rows.getString("file"));
        assertEquals("The Band", rows.getString("artist"));
        assertTrue(rows.next());
        assertFalse(rows.next());
    }

    @Test
    public void stopEndsScanBeforeNextFile() throws Exception
    {
        final FilesScanner scanner = new FilesScanner(dbe);
        BlockingQueue<Object> queue = observe(scanner);
        // This second observer calls stop on every notification. The first file's Adding message
        // and its 50 percent, one of two files, still arrive. The run then ends with count 1 and
        // never reaches secondsong.
        scanner.addObserver((o, arg) -> scanner.stop());

        scanner.scan(new File[] { DONT_STOP, SECOND_SONG });
        assertEquals(List.of("Adding: dontstop.mp3", 50f, 1), untilCount(queue));
    }

    @Test
    public void keepsTracksLyricsAndStats() throws Exception
    {
        String a = DONT_STOP.getAbsolutePath();
        String b = SECOND_SONG.getAbsolutePath();
        // The third argument is the lyrics, and an empty string reads back as "".
        assertTrue(dbe.addRecord(a, new ID3TagEngine(DONT_STOP), ""));
        assertTrue(dbe.addRecord(b, new ID3TagEngine(SECOND_SONG), ""));
        assertEquals("", dbe.getLyrics(a));
        assertTrue(dbe.setLyrics(a, "la la moonlight"));
        assertEquals("la la moonlight", dbe.getLyrics(a));
        assertTrue(dbe.incrementPlayed(b));

        // The search ignores case and looks at lyrics too, so MOONLIGHT finds a through "la la
        // moonlight".
        ResultSet found = dbe.fullSearch("MOONLIGHT");
        assertTrue(found.next());
        assertEquals(a, found.getString("file"));
        assertFalse(found.next());
        found = dbe.fullSearch("me alb");
        assertTrue(found.next());
        assertEquals(b, found.getString("file"));
        // The played count of 1 comes from incrementPlayed above.
        assertEquals(1, found.getInt("played"));
        found.close();

        // getStats fills the static LibraryStats fields: 2 tracks, 1 with lyrics, and b as most
        // played because only b was played.
        assertTrue(dbe.getStats());
        assertEquals(2, LibraryStats.nFiles);
        assertEquals(1, LibraryStats.nLyrics);
        assertEquals(b, LibraryStats.mostPlayed);

        File export = new File(Files.createTempDirectory("export").toFile(), "lyrics");
        // The export takes a path without an extension and writes it with .db added, as the import
        // path two lines down shows.
        assertTrue(dbe.exportLyricsDb(export.getPath()));
        assertTrue(dbe.setLyrics(a, ""));
        // The import restores a's lyrics and leaves b's empty, as they were when exported.
        assertTrue(dbe.importLyricsDb(export.getPath() + ".db"));
        assertEquals("la la moonlight", dbe.getLyrics(a));
        assertEquals("", dbe.getLyrics(b));

        assertTrue(dbe.removeRecord(a));
        assertTrue(dbe.getStats());
        assertEquals(1, LibraryStats.nFiles);
        assertTrue(dbe.removeAll());
        // With the table dropped, getLibrary returns null, and createNew then makes it again in
        // databases/dblibrary.db under the working directory.
        assertNull(dbe.getLibrary());
        assertTrue(dbe.createNew());
        assertTrue(new File("databases/dblibrary.db").isFile());
    }

    @Test
    public void refusesExistingTableDuplicatePathAndFailedImports() throws Exception
    {
        // This is false because setup already created the table.
        assertFalse(dbe.createNew());
        ID3TagEngine tags = new ID3TagEngine(DONT_STOP);
        assertTrue(dbe.addRecord("same", tags, ""));
        // A second record with the same path is refused, and the first record's empty lyrics are
        // kept.
        assertFalse(dbe.addRecord("same", tags, "other"));
        assertEquals("", dbe.getLyrics("same"));
        File empty = File.createTempFile("nolyrics", ".db");
        // An empty file that holds no lyrics table makes the import return false.
        assertFalse(dbe.importLyricsDb(empty.getPath()));

        // An import that fails partway leaves the later writes committed.
        File export = new File(Files.createTempDirectory("export").toFile(), "lyrics");
        assertTrue(dbe.exportLyricsDb(export.getPath()));
        assertTrue(dbe.removeAll());
        assertFalse(dbe.importLyricsDb(export.getPath() + ".db"));
        assertTrue(dbe.createNew());
        assertTrue(dbe.addRecord("later", tags, "kept"));
        // The new connection must still see the record written after the failed import.
        assertTrue(dbe.disconnect());
        assertTrue(dbe.connect());
        assertEquals("kept", dbe.getLyrics("later"));
    }
}
