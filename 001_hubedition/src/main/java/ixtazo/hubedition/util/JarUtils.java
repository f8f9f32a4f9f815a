/*
 * Extracts the regular-file entries of a tar archive, given as a file name or as bytes in memory,
 * into up to two destination directories at once. The file-name overloads read the whole archive
 * into a byte array and pass it on. The byte overload walks entries with TarInputStream, creates
 * parent directories through FileUtils and streams each entry to a FileStream under every non-null
 * destination. resolveEntryPath checks each target path before the file is created.
 */
package ixtazo.hubedition.util;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import ixtazo.hubedition.runtimeplatform.RuntimePlatformUtils;

public class JarUtils
{
	public static void unzipFiles( String zipFilename, String destLogicDir, String destPhysDir, String entryPattern ) throws FileNotFoundException, IOException
	{
		JarUtils.unzipFiles( zipFilename, destLogicDir, destPhysDir );
	}

	public static void unzipFiles( String zipFilename, String destLogicDir, String destPhysDir ) throws FileNotFoundException, IOException
	{
		FileStream zipFile = null;

		byte[] buffer = null;

		try
		{
			zipFile = new FileStream( zipFilename, FileMode.Open );
			// The whole archive is read into memory, sized by the stream's reported length.
			buffer = new byte[ zipFile.getLength() ];
			zipFile.read( buffer, 0, buffer.length );
		}
		finally
		{
			// If opening failed, zipFile is still null, and the exception from close is swallowed
			// so the original one propagates.
			try
			{
				zipFile.close();
			}
			catch ( Exception e )
			{
				// ignore it
			}
		}

		JarUtils.unzipFiles( buffer, destLogicDir, destPhysDir );
	}

	public static void unzipFiles( byte[] zipFileData, String destLogicDir, String destPhysDir, String entryPattern ) throws FileNotFoundException, IOException
	{
		JarUtils.unzipFiles( zipFileData, destLogicDir, destPhysDir );
	}

	public static void unzipFiles( byte[] zipFileData, String destLogicDir, String destPhysDir ) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream( zipFileData );

		TarInputStream zipIn = new TarInputStream( bais );

		TarEntry entry = null;
		int readBytes = 0;

		while ( ( entry = zipIn.getNextEntry() ) != null )
		{
			byte[] barray = new byte[1024];

			// Directory entries are skipped; directories are created on demand from each file
			// entry's parent path.
			if ( entry.isDirectory() )
			{
				continue;
			}

			FileStream out = null;

			// A null destination skips that copy; with both null, entries are read and discarded.
			if ( destLogicDir != null )
			{
				String path = resolveEntryPath( destLogicDir, entry.getName() );
				String dirname = FileUtils.getDirectoryName( path );

				FileUtils.createDirectory( dirname );

				out = FileUtils.create( path );
			}

			FileStream physOut = null;

			if ( destPhysDir != null )
			{
				String path = resolveEntryPath( destPhysDir, entry.getName() );
				String dirname = FileUtils.getDirectoryName( path );

				FileUtils.createDirectory( dirname );

				physOut = FileUtils.create( path );
			}

			// Each chunk goes to both outputs, so an entry is read only once, however many
			// destinations there are.
			while ((readBytes = zipIn.read(barray,0,barray.length)) > 0) 
			{
				if ( out != null )
				{
					out.write( barray, 0, readBytes );
				}

				if ( physOut != null )
				{
					physOut.write( barray, 0, readBytes );
				}
			}

			if ( out != null )
			{
				out.close();
			}

			if ( physOut != null )
			{
				physOut.close();
			}
		}

		zipIn.close();
	}

	private static String resolveEntryPath( String destDir, String entryName ) throws IOException
	{
		// Canonical paths resolve "..": with destDir /out, the entry ../etc/x resolves to /etc/x,
		// which does not start with /out/, so an IOException aborts the extraction while earlier
		// entries stay written. The trailing separator keeps /out2/x from passing as inside /out.
		String base = destDir + RuntimePlatformUtils.getPathSeparator();
		String path = base + entryName;

		String basePath = new File( base ).getCanonicalPath();
		if ( !basePath.endsWith( File.separator ) )
		{
			basePath += File.separator;
		}

		String targetPath = new File( path ).getCanonicalPath();
		if ( !targetPath.startsWith( basePath ) )
		{
			throw new IOException( "Entry is outside of the target directory: " + entryName );
		}

		return path;
	}
}
