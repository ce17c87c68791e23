package evtavo;

/**
 * Static fields filled by DbEngine.getStats(). Read them after it returns true.
 */
public class LibraryStats
{
    public static int nFiles;
    public static int nLyrics;
    public static String mostPlayed;
}

/*
 * Nel presente documento vengono dichiarate variabili pubbliche ed accessibili riguardanti la biblioteca, da usare unicamente
 * come uno spazio di transito.
 */
