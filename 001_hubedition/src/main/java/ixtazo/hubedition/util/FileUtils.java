/*
 * Static helpers over java.io.File for creating, deleting, moving and copying files and directory
 * trees, listing a directory's files or subdirectories, and splitting a path into name, extension
 * and parent. Most operations report failure through a boolean or an empty result instead of
 * throwing. Tree copies recurse through copyDirectory and copyFile, and copyFile hands the byte
 * transfer to copyStreamToFile, which may first keep the old target under a backup suffix. getPath
 * supplies the canonical paths these copies compare so that nothing is copied onto itself.
 */
package ixtazo.hubedition.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import ixtazo.hubedition.runtimeplatform.RuntimePlatformUtils;

public class FileUtils
{
	public static boolean createDirectory( String directory )
	{
		// Backslashes become the platform separator char so Windows-style paths still work; mkdirs
		// also creates missing parents, and it returns false when the directory already exists.
		directory = directory.replace('\\', RuntimePlatformUtils.getPathSeparatorChar());
		File newDir = new File( directory );
		return newDir.mkdirs();
	}

	public static boolean createSubdirectory( File parentDir, String directory )
	{
		directory = directory.replace('\\', RuntimePlatformUtils.getPathSeparatorChar());
		// The child path is resolved against the parent's absolute path, so a relative parent is
		// taken from the current working directory.
		File newDir = new File( parentDir.getAbsolutePath(), directory );
		return newDir.mkdirs();
	}

	public static FileWriter createText( String fileName ) throws IOException
	{
		File newFile = new File( fileName );
		// createNewFile does nothing to an existing file, and the FileWriter opened next truncates
		// it in either case.
		newFile.createNewFile();

		return new FileWriter( newFile );
	}

	public static boolean delete( String fileName )
	{
		File file = new File( fileName );

		boolean result = true;
		// Directories are removed recursively through deleteDir; anything else goes to
		// File.delete, which returns false for a path that does not exist.
		if ( file.isDirectory() )
		{
			result = deleteDir(file);
		}
		else
		{
			result = file.delete();
		}

		return result;
	}

	public static void move( String fileName, String destFileName )
	{
		File srcFile = new File( fileName );
		File destFile = new File( destFileName );

		srcFile.renameTo( destFile );
	}

	public static FileStream create( String fileName ) throws IOException
	{
		File newFile = new File( fileName );
		newFile.createNewFile();

		return new FileStream( newFile, FileMode.Create );
	}

	public static String getTempPath()
	{
		String tempDir = System.getProperty( "java.io.tmpdir" );
		// A separator is added only when the temp directory property lacks a trailing one, so
		// callers can append a file name directly.
		if ( !tempDir.endsWith( RuntimePlatformUtils.getPathSeparator() ) )
		{
			tempDir += RuntimePlatformUtils.getPathSeparator();
		}

		return tempDir;
	}

	public static String getFullPath( String relativePath )
	{
		File file = new File( relativePath );
		
		return file.getAbsolutePath();
	}
	
	public static void copy( File source, String dest ) throws IOException
	{
		copy( source, new File( dest ) );
	}

	public static void copy( String source, String dest ) throws IOException
	{
		copy( new File( source ), new File( dest ) );
	}

	public static void copy( File source, File dest ) throws IOException
	{
		// A missing source is reported before dest is touched, so an existing destination survives
		// that case.
		if ( !source.exists() )
		{
			throw new FileNotFoundException( source.getAbsolutePath() );
		}

		FileInputStream fis = new FileInputStream( source );

		// if dest file exists then delete it first
		if ( dest.exists() )
		{
			dest.delete();
		}

		FileOutputStream fos = new FileOutputStream( dest );
		// Bytes move in 1024-byte chunks until read returns -1 at end of stream.
		byte[] bytes = new byte[1024];
		int count;

		while ((count = fis.read(bytes)) != -1)
		{
			fos.write(bytes, 0, count);
		}

		fos.close();
		fis.close();
	} 

	@SuppressWarnings("resource")
	public static final boolean copyFile( File src, File dst, String bakSuffix )
	{
		// A directory source is refused; a directory destination gets the source's name appended,
		// so copying /a/x.txt to the directory /b writes /b/x.txt.
		if ( src.isDirectory() )
		{
			return false;
		}

		if ( dst.isDirectory() )
		{
			dst = new File( dst, src.getName() );
		}

		// Canonical paths are compared so the same file reached through a different relative path
		// or a symlink is still refused.
		if ( FileUtils.getPath( src ).equals( FileUtils.getPath( dst ) ) )
		{
			return false;
		}

		InputStream fis;

		try
		{
			fis = new FileInputStream( src );
		}
		catch ( IOException ex )
		{
			System.err.println( "Couldn't open source file " + src );
			return false;
		}

		boolean copied = copyStreamToFile( fis, dst, bakSuffix );

		try
		{
			fis.close();
		}
		catch ( Exception ex )
		{
		}

		// A read-only source yields a read-only copy, and the modification time is copied after
		// the bytes are written.
		if ( !src.canWrite() )
		{
			dst.setReadOnly();
		}

		dst.setLastModified( src.lastModified() );
		return copied;
	}

	private static final boolean copyStreamToFile( InputStream is, File dst, String bakSuffix )
	{
		// An existing target is either deleted (null suffix) or renamed to its path plus the
		// suffix, replacing any older backup; with ".bak", the previous out.txt survives as
		// out.txt.bak.
		if ( dst.exists() )
		{
			if ( bakSuffix == null )
			{
				dst.delete();
			}
			else
			{
				File bakFile = new File( dst.getPath() + bakSuffix );
				if ( bakFile.exists() )
				{
					bakFile.delete();
				}

				dst.renameTo( bakFile );
			}
		}

		FileOutputStream f;
		
		try
		{
			f = new FileOutputStream( dst );
		}
		catch ( IOException ex )
		{
			System.err.println( "Couldn't open output file " + dst );
			return false;
		}

		// The input stream is left open here; copyFile, the caller, closes it after this returns.
		byte bytes[] = new byte[1024];
		int count = 0;

		try
		{
			while ( true )
			{
				count = is.read( bytes );
				if ( count < 0 )
				{
					break;
				}

				f.write( bytes, 0, count );
			}
		}
		catch ( IOException ex )
		{
			// A read or write failure returns false, and the finally block still closes the output
			// file.
			ex.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				f.close();
			}
			catch ( Exception ex )
			{
			}
		}

		return true;
	}

	public static final boolean copyDirectory( String src, String dst )
	{
		return copyDirectory( new File( src ), new File( dst ) );
	}

	public static final boolean copyDirectory( File src, File dst )
	{
		return copyDirectory( src, dst, null );
	}

	public static final boolean copyDirectory( File src, File dst, String bakSuffix )
	{
		// The source must be a directory, and an existing destination must be one too.
		if ( !src.isDirectory() )
		{
			return false;
		}

		if ( dst.exists() && !dst.isDirectory() )
		{
			return false;
		}

		if ( FileUtils.getPath( src ).equals( FileUtils.getPath( dst ) ) )
		{
			return false;
		}

		if ( !dst.exists() )
		{
			dst.mkdirs();
		}

		boolean copied = true;

		String fnames[] = src.list();

		for ( int i = 0 ; i < fnames.length ; i++ )
		{
			// srcChild is the child inside src and dstChild its counterpart inside dst, whatever
			// their types.
			File srcChild = new File( src, fnames[i] );
			File dstChild = new File( dst, fnames[i] );

			if ( srcChild.isDirectory() )
			{
				// copied is combined with &= so the walk continues past a failed child and the
				// result is false if any child failed.
				copied &= copyDirectory( srcChild, dstChild, bakSuffix );
			}
			else
			{
				copied &= copyFile( srcChild, dstChild, bakSuffix );
			}
		}

		// Permissions and timestamp are applied only after the children are copied, because
		// creating children would change the directory's modification time and a read-only
		// directory would block their creation.
		if ( !src.canWrite() )
		{
			dst.setReadOnly();
		}

		dst.setLastModified( src.lastModified() );
		return copied;
	}

    public static boolean directoryExists( String path ) throws Exception
    {
		File dirPath = new File( path );

		// A missing path gives false, while a path that exists but is not a directory throws.
		if ( !dirPath.exists() )
		{
			return false;
		}

        if ( !dirPath.isDirectory() )
        {
        	throw new Exception( "Argument is not a directory" );
        }

        return true;
    }

	public static boolean deleteDir( File dir )
	{
		if ( dir.isDirectory() )
		{
			String[] children = dir.list();
			for ( int i = 0; i < children.length; i++ )
			{
				// Depth-first: children are removed before their parent, and the first failing
				// child stops the walk and returns false, leaving the remaining entries in place.
				boolean success = deleteDir( new File( dir, children[i] ) );
				if ( !success )
				{
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	public static String[] getFiles( String dirName )
	{
		File[] files = getFiles( new File( dirName ) );

		String[] ret = new String[ files.length ];
		for ( int i = 0; i < ret.length; i++ )
		{
			ret[i] = files[i].getAbsolutePath();
		}

		return ret;
	}

	public static String[] getFiles( String dirName, String searchPattern )
	{
		File[] files = getFiles( new File( dirName ), searchPattern );

		String[] ret = new String[ files.length ];
		for ( int i = 0; i < ret.length; i++ )
		{
			ret[i] = files[i].getAbsolutePath();
		}

		return ret;
	}

	public static File[] getFiles( File file )
	{
		// listFiles returns null when the path is not a directory or cannot be read, which is
		// treated as an empty listing.
		File[] files = file.listFiles();
		if ( files == null )
		{
			files = new File[0];
		}

		ArrayList<File> found = new ArrayList<File>();
		for ( int i = 0; i < files.length; i++ )
		{
			if ( files[i].isFile() )
			{
				found.add( files[i] );
			}
		}

		File[] ret = new File[ found.size() ];
		for ( int i = 0; i < found.size(); i++ )
		{
			ret[i] = found.get( i );
		}

		return ret;
	}

	public static File[] getFiles( File file, String searchPattern )
	{
		// The wildcard becomes a regex by escaping dots and turning each * into .*, and matches()
		// tests the whole absolute path, so "*.txt" becomes .*\.txt and accepts /data/a.txt,
		// whereas a bare "a.txt" would have to equal the full path.
		String regEx = searchPattern.replaceAll( "\\.", "\\\\." ).replaceAll( "\\*", ".*" );

		Pattern pattern = Pattern.compile( regEx );
		File[] files = file.listFiles();
		if ( files == null )
		{
			files = new File[0];
		}
		ArrayList<File> found = new ArrayList<File>();

		for ( int i = 0; i < files.length; i++ )
		{
			if ( !files[i].isDirectory() && pattern.matcher( files[i].getAbsolutePath() ).matches() )
			{
				found.add( files[i] );
			}
		}

		File[] ret = new File[ found.size() ];
		for ( int i = 0; i < found.size(); i++ )
		{
			ret[i] = found.get( i );
		}

		return ret;
	}

	public static String[] getDirectories( String directoryName )
	{
		File[] files = getDirectories( new File( directoryName ) );

		String[] ret = new String[ files.length ];
		for ( int i = 0; i < ret.length; i++ )
		{
			ret[i] = files[i].getAbsolutePath();
		}

		return ret;
	}

	public static String[] getDirectories( String dirName, String searchPattern )
	{
		File[] files = getDirectories( new File( dirName ), searchPattern );

		String[] ret = new String[ files.length ];
		for ( int i = 0; i < ret.length; i++ )
		{
			ret[i] = files[i].getAbsolutePath();
		}

		return ret;
	}

	public static File[] getDirectories( File file )
	{
		File[] files = file.listFiles();
		if ( files == null )
		{
			files = new File[0];
		}

		ArrayList<File> found = new ArrayList<File>();
		for ( int i = 0; i < files.length; i++ )
		{
			if ( files[i].isDirectory() )
			{
				found.add( files[i] );
			}
		}

		File[] ret = new File[ found.size() ];
		for ( int i = 0; i < found.size(); i++ )
		{
			ret[i] = found.get( i );
		}

		return ret;
	}

	public static File[] getDirectories( File file, String searchPattern )
	{
		// Same wildcard conversion as getFiles, applied to subdirectories only, again against each
		// full absolute path.
		String regEx = searchPattern.replaceAll( "\\.", "\\\\." ).replaceAll( "\\*", ".*" );

		Pattern pattern = Pattern.compile( regEx );
		File[] files = file.listFiles();
		if ( files == null )
		{
			files = new File[0];
		}
		ArrayList<File> found = new ArrayList<File>();

		for ( int i = 0; i < files.length; i++ )
		{
			if ( files[i].isDirectory() )
			{
				if ( pattern.matcher( files[i].getAbsolutePath() ).matches() )
				{
					found.add( files[i] );
				}
			}
		}

		File[] ret = new File[ found.size() ];
		for ( int i = 0; i < found.size(); i++ )
		{
			ret[i] = found.get( i );
		}

		return ret;
	}

	public static String getFileName( String fileName )
	{
		File file = new File( fileName );
		// A directory yields ""; a path that does not exist is treated as a file and returns its
		// last name component.
		if ( file.isDirectory() )
		{
			return "";
		}

		return file.getName();
	}

    public static String getExtension( String path )
    {
    	return getExtension( new File( path ) );
    }

	public static String getExtension( File f ) 
	{
		if ( f.isDirectory() )
		{
			return "";
		}

		String fileName = f.getName();
		// Only the last dot counts and the dot is kept: "archive.tar.gz" gives ".gz", and a name
		// with no dot gives "".
		int dotIndex = fileName.lastIndexOf( '.' );

		if ( dotIndex == -1 )
		{
			return "";
		}
		else
		{
			return fileName.substring( dotIndex );
		}
	}

    public static String getFileNameWithoutExtension( String path )
    {
		File f = new File( path );
		if ( f.isDirectory() )
		{
			return "";
		}

		String fileName = f.getName();
		// Cuts at the last dot, so "archive.tar.gz" gives "archive.tar", and a name with no dot is
		// returned whole.
		int dotIndex = fileName.lastIndexOf( '.' );

		if ( dotIndex == -1 )
		{
			return fileName;
		}
		else
		{
			return fileName.substring( 0, dotIndex );
		}
    }

	public static String getDirectoryName( String path )
	{
		File f = new File( path );
		// getParent returns null when the path has no parent component, for example "file.txt".
		return f.getParent();
	}

	public static final String getPath( File f )
	{
		String p;
		try
		{
			// The canonical path resolves ".." and symlinks; if that fails with an IOException,
			// the plain absolute path is used instead.
			p = f.getCanonicalPath();
		}
		catch ( IOException ex )
		{
			p = f.getAbsolutePath();
		}
		return p;
	}
}
