/*
 * Runs the headless start-up twice over one temporary workspace and checks the project lines it
 * returns: a J2EE folder becomes an open project with a .project file, and a file added between
 * runs appears after the next start.
 */
package ixtazo.integration.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Through the headless start-up: Equinox, the plug-in bundle and earlyStartup() as the workbench calls it. */
public class EarlyStartupTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void j2eeFolderBecomesOpenProjectAndIsRefreshedAtNextStart() throws Exception {
		File workspace = tmp.newFolder("workspace");
		new File(workspace, "J2EE").mkdir();
		// With a null jar, run() takes the plug-in bundle from the class path entry whose manifest
		// carries its Bundle-SymbolicName.
		assertEquals(Arrays.asList("J2EE open [.project]"), HeadlessWorkbench.run(workspace, null));
		assertTrue(new File(workspace, "J2EE/.project").isFile());

		// The file is created outside the workspace, so it only shows up if the second start
		// refreshes the project.
		assertTrue(new File(workspace, "J2EE/added.txt").createNewFile());
		assertEquals(Arrays.asList("J2EE open [.project, added.txt]"), HeadlessWorkbench.run(workspace, null));
	}

	@Test
	public void workspaceWithoutTheFolderGetsNoProject() throws Exception {
		File workspace = tmp.newFolder("workspace");
		// A folder with another name must not become a project, and the empty list shows that no
		// other project appears either.
		new File(workspace, "j2ee-not").mkdir();
		assertEquals(Collections.emptyList(), HeadlessWorkbench.run(workspace, null));
	}
}
