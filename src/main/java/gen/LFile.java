package gen;

public class LFile
{
    public static String GetFileNameFromPath(String pathName, String filePath)
    {
        int slashIndex = filePath.lastIndexOf("/");
        // A path with no slash, or only a leading one, gives an empty string.
        if (slashIndex <= 0)
            return "";
        return filePath.substring(slashIndex + 1);
    }
}
