package evtavo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUpdate
{
    /**
     * Returns the version on the first line that contains pName, or null when no line matches or
     * any error occurs. For a line such as "player 2.15" the result is "2.15".
     */
    public static String getVersionByProgramName(String pName)
    {
        try
        {
            URL address = new URL("http://www.player-updates.example/dbaseversions.txt");
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            connection.setRequestProperty("Range", "bytes=0-");
            connection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String s = "";
            String version = null;
            // Reading stops at the first matching line that has a version, so later lines for the
            // same name are ignored.
            while ((s = reader.readLine()) != null)
            {
                if(s.contains(pName))
                {
                    Pattern p = Pattern.compile("[0-9]+\\.[0-9]+");
                    Matcher m = p.matcher(s);
                    if(m.find())
                    {
                        version = m.group();
                        break;
                    }
                }
            }
            reader.close();
            return version;
        }
        catch(Exception ex)
        {
            return null;
        }
    }
}
