// The library's example: checks for an update, scans a folder into the track library, fetches
// lyrics, prints the statistics and a search, then plays the first track found with the equalizer
// dialog open. Closing the dialog stops playback. Run it against the built classes:
//   java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT -cp "target/classes:target/lib/*" \
//       examples/Example.java <music folder> <search term> <program name>

import java.awt.EventQueue;
import java.io.File;
import java.sql.ResultSet;
import java.util.Observable;
import java.util.concurrent.CountDownLatch;

import evtavo.CheckUpdate;
import evtavo.DbEngine;
import evtavo.FilesScanner;
import evtavo.LibraryStats;
import evtavo.LyricsFetcher;
import evtavo.PlayerEngine;
import evtavo.equalizerJDialog;

public class Example
{
    /** Prints what the observers receive and waits for the Integer count that ends the run. */
    private static CountDownLatch printUntilCount(Observable source)
    {
        final CountDownLatch done = new CountDownLatch(1);
        source.addObserver((o, arg) ->
        {
            System.out.println(arg);
            if(arg instanceof Integer)
            {
                done.countDown();
            }
        });
        return done;
    }

    public static void main(String[] args) throws Exception
    {
        System.out.println("Newest version of " + args[2] + ": " + CheckUpdate.getVersionByProgramName(args[2]));

        final DbEngine dbe = new DbEngine();
        dbe.connect();
        dbe.createNew();

        FilesScanner scanner = new FilesScanner(dbe);
        CountDownLatch scanned = printUntilCount(scanner);
        scanner.scan(new File(args[0]).listFiles());
        scanned.await();

        LyricsFetcher fetcher = new LyricsFetcher(dbe);
        CountDownLatch fetched = printUntilCount(fetcher);
        fetcher.download();
        fetched.await();

        dbe.getStats();
        System.out.println("Tracks: " + LibraryStats.nFiles + ", with lyrics: " + LibraryStats.nLyrics + ", most played: " + LibraryStats.mostPlayed);

        String first = null;
        ResultSet rows = dbe.fullSearch(args[1]);
        while(rows.next())
        {
            System.out.println(rows.getString("artist") + " - " + rows.getString("title") + " (" + rows.getString("album") + "), played " + rows.getInt("played") + ": " + rows.getString("file"));
            if(first == null)
            {
                first = rows.getString("file");
            }
        }
        rows.close();

        if(first != null)
        {
            final PlayerEngine pe = new PlayerEngine();
            pe.addObserver((o, arg) ->
            {
                if(arg instanceof String)
                {
                    System.out.println(arg);
                }
            });
            dbe.incrementPlayed(first);
            pe.play(new File(first));
            // The dialog is modal: this returns when it is closed.
            EventQueue.invokeAndWait(() ->
            {
                equalizerJDialog dialog = new equalizerJDialog(null, true);
                dialog.setPlayerEngine(pe);
                dialog.setVisible(true);
            });
            pe.stop();
        }
        dbe.disconnect();
        System.exit(0);
    }
}
