package evtavo;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs against stubs/WebStub.java serving stubs/www, reached through Java's proxy settings. */
public class WebTest
{
    private static Process stub;
    private static int port;

    private static int freePort() throws Exception
    {
        // Port 0 lets the system choose a free port, and closing the socket on return frees it for
        // the child process.
        try(ServerSocket free = new ServerSocket(0))
        {
            return free.getLocalPort();
        }
    }

    @BeforeClass
    public static void startStub() throws Exception
    {
        port = freePort();
        String java = System.getProperty("java.home") + "/bin/java";
        // This runs the server source file directly with this JVM's java, and inheritIO sends its
        // output to the test log.
        stub = new ProcessBuilder(java, "stubs/WebStub.java", "" + port, "stubs/www").inheritIO().start();
        // The loop tries to connect every 100 ms for up to 300 tries, about 30 seconds, and fails
        // at once if the process has exited.
        for(int i = 0; ; i++)
        {
            try(Socket s = new Socket("localhost", port))
            {
                break;
            }
            catch(Exception notYet)
            {
                assertTrue("the web stand-in did not start", i < 300 && stub.isAlive());
                Thread.sleep(100);
            }
        }
        // The proxy is set only once the server accepts connections.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + port);
    }

    @AfterClass
    public static void stopStub()
    {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        stub.destroy();
    }

    @Test
    public void checksUpdate() throws Exception
    {
        assertEquals("2.15", CheckUpdate.getVersionByProgramName("player"));
        assertNull(CheckUpdate.getVersionByProgramName("nosuchprogram"));
        // A freshly freed port has nothing listening on it, so the connection fails and the lookup
        // returns null instead of throwing. The finally block puts the working port back for the
        // other tests.
        System.setProperty("http.proxyPort", "" + freePort());
        try
        {
            assertNull(CheckUpdate.getVersionByProgramName("player"));
        }
        finally
        {
            System.setProperty("http.proxyPort", "" + port);
        }
    }

    @Test
    public void fetchesMissingLyricsFromEachSite() throws Exception
    {
        DbEngine dbe = new DbEngine();
        assertTrue(dbe.connect());
        // removeAll drops the library table, and its result is not checked.
        dbe.removeAll();
        LyricsFetcher fetcher = new LyricsFetcher(dbe);
        BlockingQueue<Object> queue = LibraryTest.observe(fetcher);
        // With no library, the run ends without a count, and the next run still starts.
        fetcher.download();
        assertEquals("Fetching lyrics...", queue.poll(30, TimeUnit.SECONDS));
        // The pause gives that run time to finish before the table is created and the next
        // download starts.
        Thread.sleep(500);

        assertTrue(dbe.createNew());
        // A record that already has its own lyrics must keep them, and only empty lyrics are
        // fetched.
        assertTrue(dbe.addRecord("kept", new ID3TagEngine(LibraryTest.DONT_STOP), "my own"));
        for(File f : new File[] { LibraryTest.DONT_STOP, LibraryTest.SECOND_SONG, new File("src/test/resources/canzonetre.mp3"), PlayerTest.LONG_TONE })
        {
            assertTrue(dbe.addRecord(f.getPath(), new ID3TagEngine(f), ""));
        }
        fetcher.download();
        // The three tagged songs get one message each, in library order. longtone.mp3 gets no
        // message and stays empty, and the count of 3 matches the three fetched.
        assertEquals(List.of("Fetching lyrics...", "Fetched lyrics for: The Band - Don't Stop!", "Fetched lyrics for: Other Artist - Second Song", "Fetched lyrics for: Il Cantante - Canzone Tre", 3), LibraryTest.untilCount(queue));
        assertEquals("Don't stop the music\nKeep it going\n", dbe.getLyrics(LibraryTest.DONT_STOP.getPath()));
        assertEquals("Second song, line one\nLine two\n", dbe.getLyrics(LibraryTest.SECOND_SONG.getPath()));
        assertEquals("Prima riga\nSeconda riga\n", dbe.getLyrics("src/test/resources/canzonetre.mp3"));
        assertEquals("my own", dbe.getLyrics("kept"));
        assertEquals("", dbe.getLyrics(PlayerTest.LONG_TONE.getPath()));

        // The run is marked over just after the count is sent.
        Thread.sleep(500);
        fetcher.download();
        // The tracks with lyrics are skipped and longtone.mp3 still finds nothing, so the run
        // sends only its start message and a count of 0.
        assertEquals(List.of("Fetching lyrics...", 0), LibraryTest.untilCount(queue));
        assertTrue(dbe.disconnect());
    }
}
