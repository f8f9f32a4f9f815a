/*
 * Checks ImageConverterEx's mapping between extensions, MIME types and ImageFormatType, and that
 * generateImage converts a PNG written with ImageIO to JPG at its own size and to WBMP fitted into
 * a bounding box. Results are read back with ImageIO from a temporary folder the rule removes
 * after each test.
 */
package ixtazo.hubedition.runtimeplatform.imaging;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Format mapping and image generation. */
public class ImageConverterExTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mapsFormats()
	{
		assertEquals(ImageFormatType.JPG, ImageConverterEx.getImageFormatTypeFromMIMEType("image/jpeg"));
		assertEquals("image/vnd.wap.wbmp", ImageConverterEx.getMIMEType(ImageConverterEx.getImageFormatTypeFromExtension("wbmp")));
		// jpeg maps to the JPG type, whose canonical extension is jpg; an unknown extension such
		// as tiff gives None, whose MIME type is empty.
		assertEquals("jpg", ImageConverterEx.getExtension(ImageConverterEx.getImageFormatTypeFromExtension("jpeg")));
		assertEquals(ImageFormatType.None, ImageConverterEx.getImageFormatTypeFromExtension("tiff"));
		assertEquals("", ImageConverterEx.getMIMEType(ImageFormatType.None));
	}

	@Test
	public void convertsAndResizes() throws Exception
	{
		// A 200 by 100 source; converting without a size must keep those dimensions.
		BufferedImage png = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
		png.setRGB(0, 0, Color.RED.getRGB());
		File src = new File(tmp.getRoot(), "s.png");
		ImageIO.write(png, "png", src);
		String jpg = tmp.getRoot() + "/t.jpg", wbmp = tmp.getRoot() + "/t.wbmp";
		ImageConverterEx.generateImage(src.getPath(), jpg, ImageFormatType.JPG);
		BufferedImage out = ImageIO.read(new File(jpg));
		assertEquals(200, out.getWidth());
		assertEquals(100, out.getHeight());
		// Fitting into 50 by 50 keeps the 2:1 aspect ratio: the width limit scales 200 to 50, so
		// 100 becomes 25.
		ImageConverterEx.generateImage(src.getPath(), wbmp, ImageFormatType.WBMP, new Dimension(50, 50));
		out = ImageIO.read(new File(wbmp));
		assertEquals(50, out.getWidth());
		assertEquals(25, out.getHeight());
	}
}
