package ixtazo.hubedition.runtimeplatform.imaging;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Utility functions to map image formats to MIME types and file extensions,
 * and entry points for image generation.
 */
public class ImageConverterEx
{
	public static String ImageMagicPath="";

    /**
     * These maps are filled once in the static block and only read afterwards. The MIME and
     * extension maps accept aliases (image/jpg and image/jpeg, jpg and jpeg), while the two
     * reverse maps give one value per format.
     */
    protected static Map _supportedMIMETypes = null;
    protected static Map _supportedExtensions = null;
    protected static Map _formatTypesExtensions = null;
    protected static Map _formatTypesMIMETypes = null;

    static
    {
        try
        {
            _supportedMIMETypes = new HashMap();
            _supportedMIMETypes.put("image/bmp", new Integer(ImageFormatType.BMP));
            _supportedMIMETypes.put("image/vnd.wap.wbmp", new Integer(ImageFormatType.WBMP));
            _supportedMIMETypes.put("image/gif", new Integer(ImageFormatType.GIF));            
            _supportedMIMETypes.put("image/jpg", new Integer(ImageFormatType.JPG));
            _supportedMIMETypes.put("image/jpeg", new Integer(ImageFormatType.JPG));            
            _supportedMIMETypes.put("image/png", new Integer(ImageFormatType.PNG));

            _supportedExtensions = new HashMap();
            _supportedExtensions.put("bmp", new Integer(ImageFormatType.BMP));
            _supportedExtensions.put("wbmp", new Integer(ImageFormatType.WBMP));
            _supportedExtensions.put("gif", new Integer(ImageFormatType.GIF));
            _supportedExtensions.put("jpg", new Integer(ImageFormatType.JPG));
            _supportedExtensions.put("jpeg", new Integer(ImageFormatType.JPG));
            _supportedExtensions.put("png", new Integer(ImageFormatType.PNG));

            _formatTypesMIMETypes = new HashMap();
            _formatTypesMIMETypes.put(new Integer(ImageFormatType.BMP), "image/bmp");
            _formatTypesMIMETypes.put(new Integer(ImageFormatType.WBMP), "image/vnd.wap.wbmp");
            _formatTypesMIMETypes.put(new Integer(ImageFormatType.GIF), "image/gif");
            // JPG maps back to "image/jpg", not "image/jpeg", though both are accepted when
            // looking up a MIME type.
            _formatTypesMIMETypes.put(new Integer(ImageFormatType.JPG), "image/jpg");
            _formatTypesMIMETypes.put(new Integer(ImageFormatType.PNG), "image/png");

            _formatTypesExtensions = new HashMap();
            _formatTypesExtensions.put(new Integer(ImageFormatType.BMP), "bmp");
            _formatTypesExtensions.put(new Integer(ImageFormatType.WBMP), "wbmp");
            _formatTypesExtensions.put(new Integer(ImageFormatType.GIF), "gif");
            _formatTypesExtensions.put(new Integer(ImageFormatType.JPG), "jpg");
            _formatTypesExtensions.put(new Integer(ImageFormatType.PNG), "png");
        }
        catch (Throwable t)
        {
            // A failure here is rethrown as an Error, so class initialization fails and any later
            // use of the class gets NoClassDefFoundError.
            throw new Error(t);
        }
    }

    /**
     * Exact, case-sensitive lookup: "IMAGE/PNG" or a type with parameters is not supported. A null
     * contentType gives false.
     */
    public static boolean isSupportedMIMEType(String contentType)
    {
        return _supportedMIMETypes.get(contentType) != null;
    }

    /**
     * The extension must be lowercase with no leading dot, so ".png" and "PNG" give false.
     */
    public static boolean isSupportedExtension(String extension)
    {
        return _supportedExtensions.get(extension) != null;
    }

    /**
     * An unknown format, including None, yields an empty string rather than null.
     */
    public static String getExtension(int formatType)
    {
        Object f = _formatTypesExtensions.get(new Integer(formatType));
        if (f == null)
            return "";
        else
            return f.toString();
    }

    public static String getMIMEType(int formatType)
    {
        Object f = _formatTypesMIMETypes.get(new Integer(formatType));
        if (f == null)
            return "";
        else
            return f.toString();
    }

    /**
     * Returns 0, which is ImageFormatType.None, for an unknown or null extension.
     */
    public static int getImageFormatTypeFromExtension(String extension)
    {
        Object f = _supportedExtensions.get(extension);        
        if (f == null)
            return ImageFormatType.None;
        else
            return ((Integer)f).intValue();
    }

    public static int getImageFormatTypeFromMIMEType(String contentType)
    {
        Object f = _supportedMIMETypes.get(contentType);        
        if (f == null)
            return ImageFormatType.None;
        else
            return ((Integer)f).intValue();
    }
            
    /**
     * Generate an image on disk with the given parameters
     * @param sourceFileName input image file name
     * @param targetFileName output image file name
     * @param format output image format
     */            
    public static void generateImage(String sourceFileName, String targetFileName, int format)
    {
        // The zero Dimension is only a placeholder, because resize is false.
        internalGenerateImage(sourceFileName, targetFileName, format, new Dimension(0, 0), false);
    }
        
    /** 
     * Generate an image on disk with the given parameters
     * @param sourceFileName input image file name
     * @param targetFileName output image file name
     * @param format output image format
     * @param maxSize desired maximum dimension for generated image file
     */                
    public static void generateImage(String sourceFileName, String targetFileName, int format, Dimension maxSize)
    {
        // maxSize is passed on as given, with no check for null or non-positive sizes.
        internalGenerateImage(sourceFileName, targetFileName, format, maxSize, true);
    }
        
    /** 
     * Internal entry to translate a given image into the output format.
     * Read or write failures are thrown as RuntimeException.
     * @param sourceFileName input image file name
     * @param targetFileName output image file name
     * @param format output image format
     * @param maxSize desired maximum dimension for generated image file
     * @param resize defines whether resize is desired or not
     */                
    protected static void internalGenerateImage(String sourceFileName, String targetFileName, 
                                                int format, Dimension maxSize, boolean resize)
    {
        try
        {
            BufferedImage source = ImageIO.read(new File(sourceFileName));
            if (source == null)
                throw new IOException("Unreadable image: " + sourceFileName);
            int width = source.getWidth();
            int height = source.getHeight();
            // Only shrinks, keeping the aspect ratio.
            double scale = resize ? Math.min(1.0, Math.min((double) maxSize.width / width, (double) maxSize.height / height)) : 1.0;
            width = Math.max(1, (int) Math.round(width * scale));
            height = Math.max(1, (int) Math.round(height * scale));
            // JPG and BMP writers refuse an alpha channel and WBMP takes one bit per pixel.
            BufferedImage target = new BufferedImage(width, height, format == ImageFormatType.WBMP ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = target.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, width, height, Color.WHITE, null);
            g.dispose();
            if (!ImageIO.write(target, getExtension(format), new File(targetFileName)))
                throw new IOException("No writer for image format " + ImageFormatType.toString(format));
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }
}
