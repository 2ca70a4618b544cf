package gen;

public class LFile
{
    public static String GetFileNameFromPath(String pathName, String filePath)
    {
        int slashIndex = filePath.lastIndexOf("/");
        // A path with no slash is the file name itself.
        if (slashIndex < 0)
            return filePath;
        return filePath.substring(slashIndex + 1);
    }
}
