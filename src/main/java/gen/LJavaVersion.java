package gen;

public class LJavaVersion
{
    private static int version;
    
    public LJavaVersion()
    {
    }

    // Converts a version such as "1.6.0_20" to major * 10000 + minor * 1000 + micro * 100 + update
    public static int stringVersionToInt(String versionString)
    {
        String majorPart;
        String updatePart = null;
        // Anything from the first dash on is dropped before parsing.
        int dashIndex = versionString.indexOf("-");
        if(dashIndex > 0)
            versionString = versionString.substring(0, dashIndex);
        int underscoreIndex = versionString.indexOf("_");
        if(underscoreIndex > 0)
            updatePart = versionString.substring(underscoreIndex + 1);
        // Major and minor are single characters at positions 0 and 2, so "1.6.0_20" gives 1, 6,
        // micro 0 and update 20, which is 16020.
        majorPart = versionString.substring(0, 1);
        String minorPart = versionString.substring(2, 3);
        String microPart = null;
        if(underscoreIndex > 0)
            microPart = versionString.substring(4, underscoreIndex);
        else
            microPart = versionString.substring(4);
        int major = Integer.parseInt(majorPart);
        int minor = Integer.parseInt(minorPart);
        int micro = Integer.parseInt(microPart);
        int update = 0;
        if(updatePart != null)
            update = Integer.parseInt(updatePart);
        return major * 10000 + minor * 1000 + micro * 100 + update;
    }

    /**
     * True when the running version equals or is newer than s.
     */
    public static boolean isVersionAtLeast(String s)
    {
        if(version >= stringVersionToInt(s))
            return true;
        return false;
    }

    public static boolean isVersionLessThan(String s)
    {
        if(version < stringVersionToInt(s))
            return true;
        return false;
    }

    static 
    {
        // Read once when the class loads, and every comparison uses this value.
        version = stringVersionToInt(System.getProperty("java.version"));
    }
}
