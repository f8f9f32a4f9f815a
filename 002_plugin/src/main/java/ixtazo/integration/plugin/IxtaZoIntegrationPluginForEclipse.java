package ixtazo.integration.plugin;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class IxtaZoIntegrationPluginForEclipse extends AbstractUIPlugin implements IStartup {

	public String _projectName = "J2EE";
	
	//The single plug-in
	private static IxtaZoIntegrationPluginForEclipse plugin;
	
	/**
	 * The constructor
	 */
	public IxtaZoIntegrationPluginForEclipse() {
		super();
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns null before construction and after stop.
	 */
	public static IxtaZoIntegrationPluginForEclipse getDefault() {
		return plugin;
	}
	
	public static IxtaZoIntegrationPluginForEclipse getInstance() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("IxtaZoIntegrationPluginForEclipse", path);
	}
	
	public void Integrate() {

		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IProject projectHandle = workspaceRoot.getProject(_projectName);
		
		// An existing project is refreshed to the full depth instead, picking up files changed
		// outside Eclipse.
		try {
			if(!projectHandle.exists()) {
				
				// The project is only created if a folder named _projectName already exists
				// directly under the workspace directory, so a missing folder leaves the workspace
				// unchanged.
				File file = new File(workspaceRoot.getLocation().toString() + projectHandle.getFullPath().toString());
				boolean isOSFolder = file.exists();
				
				if(isOSFolder) {
					// Created without a description, so it uses the default location and adopts
					// that existing folder's contents.
					projectHandle.create(null);
					if (!projectHandle.isOpen()) {
					    projectHandle.open(null);
					}
				}
				
			} else
				projectHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
				
		} catch(CoreException e) {
			// Failures are only printed, so startup continues.
			e.printStackTrace();
		}

	}
	
	@Override
	public void earlyStartup() {
		Integrate();
	}
	
}
