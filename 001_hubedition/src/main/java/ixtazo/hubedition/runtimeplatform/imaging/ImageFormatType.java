/*
 * Defines integer codes for image formats, with conversion between each code and its name;
 * ImageConverterEx keys its extension and MIME maps by these codes and names them in its
 * write-failure message.
 */
package ixtazo.hubedition.runtimeplatform.imaging;

/**
 * Enum definition specifying the supported image formats for
 * image generation logic
 */
public final class ImageFormatType
{
    /**
     * None (0) is what ImageConverterEx returns for an extension or MIME type it does not map.
     */
    public static final int None            = 0;
    public static final int BMP             = 1;
    public static final int GIF             = 2;
    public static final int WBMP            = 3;
    public static final int PNG             = 4;
    public static final int JPG             = 5;
        
    public static String toString(int v)
    {
        if (v == None) return "None";
        if (v == BMP) return "BMP";
        if (v == GIF) return "GIF";
        if (v == WBMP) return "WBMP";
        if (v == PNG) return "PNG";
        if (v == JPG) return "JPG";
        // Any code other than 0 to 5 yields null instead of a name, which string concatenation
        // prints as null.
        return null;
    }

    /**
     * Matching is case-sensitive, so "jpg" throws; a null argument throws NullPointerException
     * from equals.
     */
    public static int parse(String v) throws IllegalArgumentException
    {
        if (v.equals("None"))  return None;
        if (v.equals("BMP"))  return BMP;
        if (v.equals("GIF"))  return GIF;
        if (v.equals("WBMP"))  return WBMP;
        if (v.equals("PNG"))  return PNG;
        if (v.equals("JPG"))  return JPG;
        throw new IllegalArgumentException("Unknown constant for type ImageFormatType: " + v);
    }

    public static int parse(String v, boolean ignoreCase) throws IllegalArgumentException
    {
        if (!ignoreCase) return parse(v);
        if (v.equalsIgnoreCase("None"))  return None;
        if (v.equalsIgnoreCase("BMP"))  return BMP;
        if (v.equalsIgnoreCase("GIF"))  return GIF;
        if (v.equalsIgnoreCase("WBMP"))  return WBMP;
        if (v.equalsIgnoreCase("PNG"))  return PNG;
        if (v.equalsIgnoreCase("JPG"))  return JPG;
        throw new IllegalArgumentException("Unknown constant for type ImageFormatType: " + v);
    }
}
