/*
 * Adds audio files to the library on a background thread and reports to observers as it goes.
 * scan() creates the table, reads the tags of each regular file and inserts a row for it.
 * Observers receive a String for each added or skipped file, a Float progress percentage, and at
 * the end an Integer count of the files added. stop() interrupts the thread, which checks the flag
 * between files.
 */
package evtavo;

import java.io.File;
import java.util.Observable;

public class FilesScanner extends Observable
{
    private Thread t;
    private DbEngine dbe;
    
    public FilesScanner(DbEngine dbe)
    {
        this.dbe = dbe;
    }
    
    /**
     * Directories and other non-files are passed over with no message and no progress update. A
     * file whose tags cannot be read is only printed, so the percentages can skip values.
     */
    public void scan(final File[] files)
    {
        t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The result is ignored, so scanning when the table already exists adds to it.
                dbe.createNew();
                int addedFiles = 0;
                for(int i = 0; i < files.length; i++)
                {
                    try
                    {
                        if(Thread.interrupted())
                        {
                            break;
                        }
                        if(files[i].isFile())
                        {                           
                            ID3TagEngine id3te = new ID3TagEngine(files[i]);
                            setChanged();
                            if(dbe.addRecord(files[i].getAbsolutePath(), id3te, ""))
                            {
                                notifyObservers("Adding: " + files[i].getName());
                                addedFiles++;
                            }
                            else
                            {
                                notifyObservers("Skipping: " + files[i].getName());
                            }
                            setChanged();
                            // The share of files done, this one included: the last file gives 100.
                            notifyObservers((((float)(i + 1) / files.length) * 100));
                        }
                    }
                    catch(Exception ex)
                    {
                        System.err.println(ex);
                    }
                }
                setChanged();
                notifyObservers(addedFiles);
            }
        });
        t.start();
        t.setName("FileScanner");
    }
    
    public void stop()
    {
        if(t != null)
        {
            t.interrupt();
        }
    }
}
