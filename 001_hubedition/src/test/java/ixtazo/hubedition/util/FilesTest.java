/*
 * Checks FileUtils tree copies and listings in a temporary folder, FileStream and StreamUtils
 * reads that must continue across short reads, X509CertificateUtils loading a PEM certificate made
 * by the JDK's keytool, and JarUtils unpacking a tar into two folders. The certificate test also
 * counts open file descriptors through /proc to show the files are closed again, which only finds
 * any on Linux.
 */
package ixtazo.hubedition.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.security.cert.CertificateException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ice.tar.TarEntry;
import com.ice.tar.TarOutputStream;

/** Files and certificates, tar extraction. */
public class FilesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copyAndListTree() throws Exception
	{
		File src = tmp.newFolder("src");
		FileUtils.createDirectory(src + "/ab");
		FileUtils.createDirectory(src + "/cd");
		FileStream out = FileUtils.create(src + "/ab/f.txt");
		out.write("hello".getBytes());
		out.close();
		String dst = tmp.getRoot() + "/dst";
		// The whole tree is copied, so both subfolders appear under dst and the pattern *b picks
		// only ab.
		assertTrue(FileUtils.copyDirectory(src.getPath(), dst));
		assertEquals(2, FileUtils.getDirectories(dst).length);
		String[] dirs = FileUtils.getDirectories(dst, "*b");
		assertEquals(1, dirs.length);
		assertEquals("ab", new File(dirs[0]).getName());
		assertEquals(1, FileUtils.getFiles(dirs[0], "*.txt").length);
		FileStream in = new FileStream(dirs[0] + "/f.txt", FileMode.Open);
		assertEquals("hello", new String(in.readBytes(in.getLength())));
		in.close();
		// an empty folder copies; a child that fails (a file stands where "cd" goes) fails the copy
		assertTrue(FileUtils.copyDirectory(tmp.newFolder("empty"), new File(tmp.getRoot(), "dst2")));
		assertTrue(new File(tmp.newFolder("dst3"), "cd").createNewFile());
		assertFalse(FileUtils.copyDirectory(src, new File(tmp.getRoot(), "dst3")));
		// Copying into a folder that does not exist fails instead of creating it.
		assertFalse(FileUtils.copyFile(new File(dirs[0], "f.txt"), new File(tmp.getRoot(), "none/f.txt"), null));
		// a file copied into its own folder is the same file
		assertFalse(FileUtils.copyFile(new File(dirs[0], "f.txt"), new File(dirs[0]), null));
		// The refused self-copy must leave the content intact.
		assertEquals("hello", new String(Files.readAllBytes(new File(dirs[0], "f.txt").toPath())));
		// a missing folder lists nothing
		String missing = tmp.getRoot() + "/missing";
		assertEquals(0, FileUtils.getDirectories(missing).length);
		assertEquals(0, FileUtils.getDirectories(missing, "*b").length);
		assertEquals(0, FileUtils.getFiles(missing, "*.txt").length);
	}

	@Test
	public void readsUpToTheEnd() throws Exception
	{
		// A SequenceInputStream returns each part from a separate read, so readBytes must keep
		// reading until it has the count asked for; at the end it returns an empty array.
		FileStream in = new FileStream(new SequenceInputStream(new ByteArrayInputStream("he".getBytes()), new ByteArrayInputStream("llo".getBytes())));
		assertEquals("hello", new String(in.readBytes(5)));
		assertEquals(0, in.readBytes(3).length);
		File f = tmp.newFile("f.txt");
		Files.write(f.toPath(), "hello".getBytes());
		in = new FileStream(f);
		// Asking for more than the file holds returns just what is there.
		assertEquals("hello", new String(in.readBytes(10)));
		in.close();
		assertEquals("hello", new String(StreamUtils.readToEnd(new SequenceInputStream(new ByteArrayInputStream("he".getBytes()), new ByteArrayInputStream("llo".getBytes())))));
	}

	@Test
	public void loadsPemCertificate() throws Exception
	{
		// keytool from the running JDK makes an EC key pair in a PKCS12 store and exports its
		// certificate as PEM text.
		String keytool = System.getProperty("java.home") + "/bin/keytool", ks = tmp.getRoot() + "/ks.p12", pem = tmp.getRoot() + "/c.pem";
		run(keytool, "-genkeypair", "-keyalg", "EC", "-alias", "t", "-dname", "CN=utils", "-validity", "2", "-keystore", ks, "-storepass", "secret", "-keypass", "secret");
		run(keytool, "-exportcert", "-rfc", "-alias", "t", "-keystore", ks, "-storepass", "secret", "-file", pem);
		assertEquals("CN=utils", X509CertificateUtils.createFromCertFile(pem).getSubjectX500Principal().getName());
		// No descriptor may stay open on the PEM file after loading, nor on the keystore after the
		// expected CertificateException.
		assertEquals(0, openHandles(pem));
		try
		{
			// A PKCS12 store is not a certificate file, so loading it must throw.
			X509CertificateUtils.createFromCertFile(ks);
			fail();
		}
		catch (CertificateException e)
		{
		}
		assertEquals(0, openHandles(ks));
	}

	/** How many of this process's open files are path (Linux /proc; 0 elsewhere). */
	private static int openHandles(String path) throws Exception
	{
		String target = new File(path).getCanonicalPath();
		File[] fds = new File("/proc/self/fd").listFiles();
		int n = 0;
		for (int i = 0; fds != null && i < fds.length; i++)
		{
			try
			{
				if (Files.readSymbolicLink(fds[i].toPath()).toString().equals(target))
					n++;
			}
			catch (IOException e)
			{
			}
		}
		return n;
	}

	private static void run(String... cmd) throws Exception
	{
		// Output is discarded and stderr merged into it so the child cannot block on a full pipe;
		// a non-zero exit fails the test.
		assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
	}

	@Test
	public void extractsTarIntoBothFolders() throws Exception
	{
		// Each entry's content is its own name, so the size set on the header is the name's length
		// and the read-back can compare the two.
		String[] names = { "dir/a.txt", "dir/b.txt" };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		TarOutputStream tar = new TarOutputStream(bytes);
		for (int i = 0; i < names.length; i++)
		{
			TarEntry e = new TarEntry(names[i]);
			e.setUSTarFormat();
			e.setSize(names[i].length());
			tar.putNextEntry(e);
			tar.write(names[i].getBytes());
			tar.closeEntry();
		}
		tar.close();
		File file = tmp.newFile("t.tar");
		Files.write(file.toPath(), bytes.toByteArray());
		String logic = tmp.getRoot() + "/logic", phys = tmp.getRoot() + "/phys";
		// Given a tar file and two target folders, unzipFiles must write the full tree into each.
		JarUtils.unzipFiles(file.getPath(), logic, phys);
		for (int i = 0; i < names.length; i++)
		{
			assertEquals(names[i], new String(Files.readAllBytes(new File(logic, names[i]).toPath())));
			assertEquals(names[i], new String(Files.readAllBytes(new File(phys, names[i]).toPath())));
		}
	}
}
