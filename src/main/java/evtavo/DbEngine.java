/*
 * Keeps the music library in one SQLite table, library, keyed by file path and holding the tags,
 * the lyrics and a play count, and copies lyrics to and from separate SQLite files. Every method
 * runs its SQL through the one connection opened by connect(), so connect() must come first and
 * createNew() must have made the table. Each method catches its own exceptions, prints them and
 * reports failure as false or null. The single preparedStatement field is reassigned by each call,
 * and the two queries that return a ResultSet leave their statement open for the caller to read.
 */
package evtavo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DbEngine
{
    private Connection connection;
    private PreparedStatement preparedStatement;
    
    /**
     * Loading the driver class registers it with DriverManager so that the jdbc:sqlite: URLs used
     * below resolve; a failure is only printed.
     */
    public DbEngine()
    {
        try
        {
            Class.forName("org.sqlite.JDBC");
        }
        catch(Exception ex)
        {
            System.err.println(ex);
        }
    }
    
    public boolean connect()
    {
        try
        {
            // The path is relative to the working directory. SQLite creates the file when it does
            // not exist, but not its folder.
            new java.io.File("databases").mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:databases/dblibrary.db");
            return true;
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            return false;
        }
    }
    
    /**
     * Without a successful connect() the field is null, so the call throws and the result is
     * false.
     */
    public boolean disconnect()
    {
        try
        {
            connection.close();
            return true;
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            return false;
        }
    }
    
    /**
     * Returns false when the table already exists. Because file is the primary key, each path can
     * appear at most once.
     */
    public boolean createNew()
    {
        try
        {
            preparedStatement = connection.prepareStatement("CREATE TABLE library ( file TEXT PRIMARY KEY,title TEXT,artist TEXT,album TEXT,lyrics TEXT,played INTEGER )");
            preparedStatement.executeUpdate();
            preparedStatement.close();
            return true;
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            return false;
        }
    }
    
    /**
     * Inserts one row with the tags read by id3te, the given lyrics and a play count of 0. A path
     * already in the table breaks the primary key, so the insert fails and false comes back;
     * FilesScanner reports that case as Skipping.
     */
    public boolean addRecord(String file, ID3TagEngine id3te, String lyrics)
    {
        try
        {
            preparedStatement = connection.prepareStatement("INSERT INTO library VALUES ( ?, ?, ?, ?, ?, ? )");
            preparedStatement.setString(1, file);
            preparedStatement.setString(2, id3te.getTitle());
            preparedStatement.setString(3, id3te.getArtist());
            preparedStatement.setString(4, id3te.getAlbum());
            preparedStatement.setString(5, lyrics);
            preparedStatement.setInt(6, 0);
            preparedStatement.executeUpdate();
            preparedStatement.close();
            return true;
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            return false;
        }
    }
    
    /**
     * The statement stays open because the returned ResultSet reads from it. Lyrics are left out
     * here and are read per file with getLyrics().
     */
    public ResultSet getLibrary()
    {
        try
        {
            preparedStatement = connection.prepareStatement("SELECT file, title, artist, album, played FROM library");
            return preparedStatement.executeQuery();
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            return null;
        }
    }
    
    /**
     * Returns null when the query fails.
     */
    public String getLyrics(String file)
    {
        try
        {
            preparedStatement = connection.prepareStatement("SELECT lyrics FROM library WHERE file = (?)");
            preparedStatement.setString(1, file);
            String lyrics = preparedStatement.executeQuery().getString("lyrics");
            preparedStatement.close();
            return lyrics;
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            return null;
        }
    }
    
    /**
     * An update that matches no row still returns true, here as in incrementPlayed() and
     * removeRecord(): true only means the SQL ran.
     */
    public boolean setLyrics(String file, String lyrics)
    {
        try
        {
            preparedStatement = connection.prepareStatement("UPDATE library SET lyrics = (?) WHERE file = (?)");
            preparedStatement.setString(1, lyrics);
            preparedStatement.setString(2, file);
            preparedStatement.executeUpdate();
            preparedStatement.close();
            return true;
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            return false;
        }
    }
    
    /**
     * SQLite computes played + 1 itself, so the current count never has to be read first.
     */
    public boolean incrementPlayed(String file)
    {
        try
        {
            preparedStatement = connection.prepareStatement("UPDATE library SET played = played + 1 WHERE file = (?)");
            preparedStatement.setString(1, file);
            preparedStatement.executeUpdate();
            preparedStatement.close();
            return true;
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            return false;
        }
    }
    
    public boolean removeRecord(String file)
    {
        try
        {
            preparedStatement = connection.prepareStatement("DELETE FROM library WHERE file = (?)");
            preparedStatement.setString(1, file);
            preparedStatement.executeUpdate();
            preparedStatement.close();
            return true;
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            return false;
        }
    }
    
    /**
     * Drops the table together with all its rows, so createNew() has to run again before
     * addRecord() can succeed.
     */
    public boolean removeAll()
    {
        try
        {
            preparedStatement = connection.prepareStatement("DROP TABLE library");
            preparedStatement.executeUpdate();
            preparedStatement.close();
            return true;
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            return false;
        }
    }
    
    /**
     * Each of the four parameters gets the term wrapped in %, so it matches anywhere in the value:
     * searching "love" finds the title "Lovesong". SQLite's LIKE ignores ASCII case by default, %
     * or _ inside the term act as wildcards, and a NULL column never matches.
     */
    public ResultSet fullSearch(String searchString)
    {
        try
        {
            preparedStatement = connection.prepareStatement("SELECT file, title, artist, album, played FROM library WHERE title LIKE (?) OR artist LIKE (?) OR album LIKE (?) OR lyrics LIKE (?)");
            preparedStatement.setString(1, "%" + searchString + "%");
            preparedStatement.setString(2, "%" + searchString + "%");
            preparedStatement.setString(3, "%" + searchString + "%");
            preparedStatement.setString(4, "%" + searchString + "%");
            return preparedStatement.executeQuery();
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            return null;
        }
    }
    
    /**
     * Fills the static fields of LibraryStats, which the caller reads after a true result. nLyrics
     * counts only rows whose lyrics are neither '' nor NULL, since NULL <> '' is not true in SQL.
     * When several files share the highest play count, mostPlayed holds just one of them.
     */
    public boolean getStats()
    {
        try
        {
            //Numero totale di tracce
            preparedStatement = connection.prepareStatement("SELECT COUNT (*) FROM library");
            LibraryStats.nFiles = preparedStatement.executeQuery().getInt(1);
            preparedStatement.close();
            //Numero totale di tracce con testi
            preparedStatement = connection.prepareStatement("SELECT COUNT (*) FROM library WHERE lyrics <> ''");
            LibraryStats.nLyrics = preparedStatement.executeQuery().getInt(1);
            preparedStatement.close();
            //Più riprodotta
            preparedStatement = connection.prepareStatement("SELECT file FROM library WHERE played = (SELECT MAX (played) FROM library)");
            LibraryStats.mostPlayed = preparedStatement.executeQuery().getString("file");
            preparedStatement.close();
            return true;
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            return false;
        }
    }
    
    /**
     * Writes the title, artist, album and lyrics of every library row into a new table named
     * lyrics in the file dbname plus ".db", so "export" becomes export.db. Auto-commit is off on
     * that file, so the batched inserts are committed together. The create fails if the file
     * already has a lyrics table.
     */
    public boolean exportLyricsDb(String dbname)
    {
        Connection conn = null;
        try
        {
            preparedStatement = connection.prepareStatement("SELECT title, artist, album, lyrics FROM library");
            ResultSet res = preparedStatement.executeQuery();
            conn = DriverManager.getConnection("jdbc:sqlite:" + dbname + ".db");
            conn.setAutoCommit(false);
            PreparedStatement stat = conn.prepareStatement("CREATE TABLE lyrics (id INTEGER PRIMARY KEY,title TEXT,artist TEXT,album TEXT,lyrics TEXT )");
            stat.executeUpdate();
            stat = conn.prepareStatement("INSERT INTO lyrics VALUES ( ?, ?, ?, ?, ? )");                        
            while(res.next())
            {
                stat.setString(2, res.getString("title"));
                stat.setString(3, res.getString("artist"));
                stat.setString(4, res.getString("album"));
                stat.setString(5, res.getString("lyrics"));
                stat.addBatch();
            }
            stat.executeBatch();
            conn.commit();
            conn.close();
            preparedStatement.close();
            return true;
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            try
            {
                // Releases the source query and the new file, whose transaction ends uncommitted.
                preparedStatement.close();
                conn.close();
            }
            catch(Exception ex2)
            {
                System.err.println(ex2);
            }
            return false;
        }
    }
    
    /**
     * Reads the lyrics table from the file named exactly dbname, with no suffix added as in
     * exportLyricsDb(). Each imported row writes its lyrics into every library row with the same
     * title, artist and album. A row with a NULL tag matches nothing, because = NULL is never
     * true. A library row matched by several imported rows ends with the lyrics of the last one.
     */
    public boolean importLyricsDb(String dbname)
    {
        Connection conn = null;
        try
        {
            //Connessione DB esterno
            conn = DriverManager.getConnection("jdbc:sqlite:" + dbname);
            PreparedStatement stat = conn.prepareStatement("SELECT title, artist, album, lyrics FROM lyrics");
            ResultSet res = stat.executeQuery();
            // Auto-commit is turned off so that the batched updates form one transaction.
            connection.setAutoCommit(false);
            preparedStatement = connection.prepareStatement("UPDATE library SET lyrics = (?) WHERE title = (?) AND artist = (?) AND album = (?)");
            while(res.next())
            {
                preparedStatement.setString(1, res.getString("lyrics"));
                preparedStatement.setString(2, res.getString("title"));
                preparedStatement.setString(3, res.getString("artist"));
                preparedStatement.setString(4, res.getString("album"));
                preparedStatement.addBatch();
            }
            preparedStatement.executeBatch();
            preparedStatement.close();
            // Switching auto-commit back on commits the batched updates, as JDBC does whenever the
            // mode changes.
            connection.setAutoCommit(true);
            stat.close();
            conn.close();            
            return true;
        }
        catch(Exception ex)
        {
            System.err.println(ex);
            try
            {
                // Releases the other file, and turns auto-commit back on so that later writes are
                // committed: the updates that already ran are kept.
                conn.close();
                connection.setAutoCommit(true);
            }
            catch(Exception ex2)
            {
                System.err.println(ex2);
            }
            return false;
        }
    }
}
