package ixtazo.integration.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Does the workbench's part at start-up, headless: starts Equinox on the workspace folder given,
 * installs and starts the bundles of the class path and the plug-in bundle, runs the plug-in's
 * org.eclipse.ui.startup extension (earlyStartup() on a worker thread) and prints the workspace's projects.
 * Usage: java -cp TEST_CLASS_PATH ixtazo.integration.plugin.HeadlessWorkbench WORKSPACE [PLUGIN_JAR]
 * The org.eclipse.ui.workbench, org.eclipse.jface and SWT jars (SWT of this machine's arch: the pom's profiles
 * choose it by os.arch) are wrapped in a bundle named org.eclipse.ui, which the plug-in requires; none of
 * their natives is loaded and no display is needed.
 */
public class HeadlessWorkbench {

	static final String PLUGIN = "IxtaZoIntegrationPluginForEclipse";

	public static void main(String[] args) throws Exception {
		for (Object line : run(new File(args[0]), args.length > 1 ? new File(args[1]) : null))
			System.out.println(line);
	}

	/** Returns one line per project: name, open or closed, and the names of its members. */
	public static List run(File workspace, File pluginJar) throws Exception {
		Map jars = new HashMap();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File f = new File(entry);
			Manifest mf = manifestOf(f);
			String name = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
			if (name != null)
				jars.put(name.split(";")[0].trim(), f);
		}
		if (pluginJar != null)
			jars.put(PLUGIN, pluginJar);

		File tmp = Files.createTempDirectory("equinox").toFile();
		File ui = new File(tmp, "org.eclipse.ui");
		new File(ui, "META-INF").mkdirs();
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.putValue("Manifest-Version", "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", "org.eclipse.ui;singleton:=true");
		a.putValue("Bundle-Version", "3.0.0");
		String classPath = "external:" + jars.remove("org.eclipse.ui.workbench") + ",external:" + jars.remove("org.eclipse.jface");
		for (Object name : new ArrayList(jars.keySet()))
			if (((String) name).startsWith("org.eclipse.swt"))
				classPath += ",external:" + jars.remove(name);
		a.putValue("Bundle-ClassPath", classPath);
		a.putValue("Export-Package", "org.eclipse.ui,org.eclipse.ui.plugin,org.eclipse.jface.resource");
		a.putValue("Require-Bundle", "org.eclipse.core.runtime");
		a.putValue("DynamicImport-Package", "*");
		try (OutputStream out = new FileOutputStream(new File(ui, "META-INF/MANIFEST.MF"))) {
			mf.write(out);
		}
		jars.put("org.eclipse.ui", ui);
		jars.remove("org.eclipse.osgi");

		Map config = new HashMap();
		config.put("org.osgi.framework.storage", new File(tmp, "configuration").getPath());
		config.put("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString());
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		List lines = new ArrayList();
		try {
			BundleContext context = framework.getBundleContext();
			Map bundles = new HashMap();
			for (Object name : jars.keySet())
				bundles.put(name, context.installBundle("reference:" + ((File) jars.get(name)).getAbsoluteFile().toURI()));
			// Declarative services first: the resources plug-in needs the content type manager component
			((Bundle) bundles.get("org.apache.felix.scr")).start();
			for (Object b : bundles.values())
				((Bundle) b).start();

			Bundle plugin = (Bundle) bundles.get(PLUGIN);
			String className = XPathFactory.newInstance().newXPath().evaluate("//extension[@point='org.eclipse.ui.startup']/startup/@class",
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(plugin.getEntry("plugin.xml").openStream()));
			// the workbench creates the extension's class and calls earlyStartup() off the UI thread
			final Object startup = plugin.loadClass(className).getConstructor().newInstance();
			final Method earlyStartup = startup.getClass().getMethod("earlyStartup");
			Thread worker = new Thread(new Runnable() {
				public void run() {
					try {
						earlyStartup.invoke(startup);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, "Workbench early startup");
			worker.start();
			worker.join();

			Object ws = plugin.loadClass("org.eclipse.core.resources.ResourcesPlugin").getMethod("getWorkspace").invoke(null);
			Object root = plugin.loadClass("org.eclipse.core.resources.IWorkspace").getMethod("getRoot").invoke(ws);
			Class project = plugin.loadClass("org.eclipse.core.resources.IProject");
			Method name = plugin.loadClass("org.eclipse.core.resources.IResource").getMethod("getName");
			for (Object p : (Object[]) plugin.loadClass("org.eclipse.core.resources.IWorkspaceRoot").getMethod("getProjects").invoke(root)) {
				boolean open = ((Boolean) project.getMethod("isOpen").invoke(p)).booleanValue();
				List members = new ArrayList();
				if (open)
					for (Object m : (Object[]) project.getMethod("members").invoke(p))
						members.add(name.invoke(m));
				lines.add(name.invoke(p) + (open ? " open " : " closed ") + members);
			}
		} finally {
			framework.stop();
			framework.waitForStop(60000);
			Files.walk(tmp.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		return lines;
	}

	static Manifest manifestOf(File f) throws Exception {
		if (f.isDirectory()) {
			File m = new File(f, "META-INF/MANIFEST.MF");
			if (!m.isFile())
				return null;
			try (InputStream in = new FileInputStream(m)) {
				return new Manifest(in);
			}
		}
		try (JarFile jar = new JarFile(f)) {
			return jar.getManifest();
		}
	}
}
