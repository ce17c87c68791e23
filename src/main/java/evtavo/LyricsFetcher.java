/*
 * Fills in missing lyrics by downloading them from web pages on a background thread. download()
 * walks every library row, and for each row whose stored lyrics are empty, getLyrics() tries up to
 * three sites in turn, cuts the lyrics out of the page HTML and strips a few tags. Non-empty
 * results are saved through DbEngine. Observers receive String status messages and, at the end, an
 * Integer count of the tracks filled. The volatile running flag allows only one run at a time, and
 * stop() interrupts it.
 */
package evtavo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.util.Observable;

public class LyricsFetcher extends Observable
{
    private Thread t;
    private volatile boolean running;
    private DbEngine dbe;
    
    public LyricsFetcher(DbEngine dbe)
    {
        this.dbe = dbe;
    }
    
    /**
     * Drops spaces and the listed punctuation, then lowercases, to build URL path parts: "Don't
     * Stop!" becomes "dontstop". Any other character, accents included, passes through unchanged.
     */
    private String clean(String s)
    {
        String result = "";
        for(char c : s.toCharArray())
        {
            if((c != ' ') && (c != '\'') && (c != '"') && (c != '!') && (c != '/') && (c != '.') && (c != ',') && (c != ':') && (c != '?') && (c != '^') && (c != '(') && (c != ')'))
            {
                result += c;
            }
        }
        return result.toLowerCase();
    }
    
    /**
     * Drops the same punctuation but keeps spaces and turns them into hyphens: "Don't Stop!"
     * becomes "dont-stop".
     */
    private String cleanHyphenated(String s)
    {
        String result = "";
        for(char c : s.toCharArray())
        {
            if((c != '\'') && (c != '"') && (c !='!') && (c != '/') && (c != '.') && (c != ',') && (c != ':') && (c != '?') && (c != '^') && (c != '(') && (c != ')'))
            {
                result += c;
            }
        }
        return result.replaceAll(" ", "-").toLowerCase();
    }
    
    /**
     * Each source is tried only when the one before it throws, through the nested catch blocks,
     * for example on a timeout, an HTTP error or a page that ends inside the lyrics block. A page
     * that loads but has no matching marker ends the search with empty lyrics.
     */
    private String getLyrics(String Title, String Artist, String Album)
    {
        String lyrics = "";
        try
        {
            //[EN]
            
            String artist = clean(Artist);
            String album = clean(Album);
            // The title is only lowercased, not cleaned, because here it is matched against page
            // text rather than put into the URL.
            String title = Title.toLowerCase();
            // This page covers a whole album, and the track is found by its title, as written, on
            // an anchor line.
            URL url = new URL("http://www.darklyrics.com/lyrics/" + artist + "/" + album + ".html");
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(1000); /*1 secondo di tempo di connessione*/
            urlConnection.setReadTimeout(1000); /*1 secondo di tempo di lettura*/
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), Charset.forName("UTF-8")));
            String line;
            while((line = br.readLine()) != null)
            {
                // Collection stops at the next anchor line, which starts the following track.
                if(line.contains("<a name") && line.toLowerCase().contains(title))
                {
                    line = br.readLine();
                    while(!line.contains("<a name"))
                    {
                        lyrics += line + "\n";
                        line = br.readLine();
                    }
                    break;
                }
            }
            br.close();
        }
        catch(Exception ex1)
        {
            System.err.println(ex1);
            try
            {
                //Solo se la precedente fallisce
                //[EN]
                
                String title = clean(Title);
                String artist = clean(Artist);
                URL url = new URL("http://azlyrics.com/lyrics/" + artist + "/" + title + ".html");
                URLConnection urlConnection = url.openConnection();
                urlConnection.setConnectTimeout(1000); /*1 secondo di tempo di connessione*/
                urlConnection.setReadTimeout(1000); /*1 secondo di tempo di lettura*/
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), Charset.forName("UTF-8")));
                String line;
                while((line = br.readLine()) != null)
                {
                    // The lyrics start on the line after this marker and run until a line that is
                    // exactly <br><br> once tabs are removed and case is ignored.
                    if(line.contains("<!-- END OF RINGTONE 1 -->"))
                    {
                        line = br.readLine();
                        while((!line.toLowerCase().replace("\t", "").equals("<br><br>")))
                        {
                            lyrics += line + "\n";
                            line = br.readLine();
                        }
                        break;
                    }
                }
                br.close();
            }
            catch(Exception ex2)
            {
                System.err.println(ex2);
                try
                {
                    //Solo se la precedente fallisce
                    //[IT]
                    
                    String artist = cleanHyphenated(Artist);
                    String title = cleanHyphenated(Title);
                    URL url = new URL("http://lyricskeeper.it/it/" + artist + "/" + title + ".html");
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setConnectTimeout(1000); /*1 secondo di tempo di connessione*/
                    urlConnection.setReadTimeout(1000); /*1 secondo di tempo di lettura*/
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), Charset.forName("UTF-8")));
                    String line;
                    while((line = br.readLine()) != null)
                    {
                        if(line.contains("<tr bgcolor=\"#c3e6f2\">") && (line.contains("Il testo della")))
                        {
                            // The header row and the next two lines are skipped, so the third line
                            // read is the first lyric line; collection runs until a line that
                            // contains <table.
                            line = br.readLine();
                            line = br.readLine();
                            line = br.readLine();
                            while(!line.contains("<table"))
                            {
                                lyrics += line + "\n";
                                line = br.readLine();
                            }
                            break;
                        }
                    }
                    br.close();
                }
                catch(Exception ex3)
                {
                    System.err.println(ex3);
                }
            }
        }
        //Post processing
        lyrics = lyrics.replace("<br>", "");
        // Only these exact tags and tabs are removed; any other markup and any entities stay in
        // the text.
        lyrics = lyrics.replace("<BR>", "");
        lyrics = lyrics.replace("<B>", "");
        lyrics = lyrics.replace("</B>", "");
        lyrics = lyrics.replace("<b>", "");
        lyrics = lyrics.replace("</b>", "");
        lyrics = lyrics.replace("<i>", "");
        lyrics = lyrics.replace("</i>", "");
        lyrics = lyrics.replace("\t", "");
        return lyrics;
    }
    
    public void download()
    {
        if(!running)
        {
            // Marked here, before the thread starts, so that a second call cannot start another.
            running = true;
            t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        setChanged();
                        notifyObservers("Fetching lyrics...");
                        int fetched = 0;
                        // getLibrary() returns null on a database error, and then no count is
                        // sent.
                        ResultSet res = dbe.getLibrary();
                        String s;
                        if(res != null)
                        {
                            // Interruption is checked only between rows, so a download already
                            // under way finishes first.
                            while(res.next() && (!Thread.interrupted()))
                            {
                                // Only rows whose stored lyrics are exactly empty are fetched,
                                // which is how FilesScanner stores new tracks; rows that already
                                // have lyrics are left alone.
                                if(dbe.getLyrics(res.getString("file")).equals(""))
                                {
                                    s = getLyrics(res.getString("title"), res.getString("artist"), res.getString("album"));
                                    // An empty result leaves the row as it is, so the next run
                                    // tries it again.
                                    if(!s.equals(""))
                                    {
                                        dbe.setLyrics(res.getString("file"), s);
                                        setChanged();
                                        notifyObservers("Fetched lyrics for: " + res.getString("artist") + " - " + res.getString("title"));
                                        fetched++;
                                    }
                                }
                            }
                            setChanged();
                            notifyObservers(fetched);
                        }
                    }
                    catch(Exception ex)
                    {
                        System.err.println(ex);
                    }
                    finally
                    {
                        // Cleared however the run ends, so that the next download() can start.
                        running = false;
                    }
                }
            });
            t.start();
            t.setName("LyricsFetcher");
        }
    }
    
    /**
     * Sets the thread's interrupt flag. The loop in download() sees it before its next row and
     * still reports its count.
     */
    public void stop()
    {
        if(t != null)
        {
            t.interrupt();
        }
    }
}
