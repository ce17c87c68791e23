/*
 * Reads an audio file's properties map once, in the constructor, and serves single tags from it.
 * The constructor throws when the file cannot be read or its format is not a TAudioFileFormat, so
 * no object ever exists without its map. The getters return null for absent keys.
 */
package evtavo;

import java.io.File;
import java.util.Map;

import javax.sound.sampled.AudioSystem;

import org.tritonus.share.sampled.file.TAudioFileFormat;

public class ID3TagEngine
{
    private Map tags;
    
    public ID3TagEngine(File file) throws Exception
    {
        tags = ((TAudioFileFormat)AudioSystem.getAudioFileFormat(file)).properties();
    }
    
    public String getTitle()
    {
        return (String)tags.get("title");
    }
    
    /**
     * The artist is stored under the key author.
     */
    public String getArtist()
    {
        return (String)tags.get("author");
    }
    
    public String getAlbum()
    {
        return (String)tags.get("album");
    }
    
    public String getYear()
    {
        return (String)tags.get("date");
    }
    
    public String getGenre()
    {
        return (String)tags.get("mp3.id3tag.genre");
    }
    
    public String getDuration()
    {
        // duration is in microseconds: 245000000 gives 245 s, returned as "4:05".
        if(tags.get("duration") == null)
        {
            return null;
        }
        long sec = ((Long)tags.get("duration"))/1000000;
        return ("" + (sec / 60) + ":" + String.format("%02d", sec%60));
    }
    
    public String getCopyright()
    {
        return (String)tags.get("copyright");
    }
    
    public String getComment()
    {
        return (String)tags.get("comment");
    }
}
