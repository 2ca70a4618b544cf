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
        // Major, minor and micro are the dot-separated numbers before the underscore, so
        // "1.6.0_20" gives 1, 6, micro 0 and update 20, which is 16020, and "17.0.15" gives 171500.
        // A missing minor or micro counts as 0.
        String[] parts = (underscoreIndex > 0 ? versionString.substring(0, underscoreIndex) : versionString).split("\\.");
        majorPart = parts[0];
        String minorPart = parts.length > 1 ? parts[1] : "0";
        String microPart = parts.length > 2 ? parts[2] : "0";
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
