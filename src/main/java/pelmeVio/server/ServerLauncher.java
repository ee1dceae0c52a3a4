package pelmeVio.server;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * ServerLauncher launches a PhoneBook server in a separate runtime
 */
public class ServerLauncher {

	public ILaunch launch(String mainClassname, String args)
		throws IOException, CoreException, BundleException {
		
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType(
			IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION);
		// A null container keeps the configuration local instead of saving it in the workspace.
		ILaunchConfigurationWorkingCopy config = type.newInstance(null, mainClassname);
		config.setAttribute(
			IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME,
			mainClassname);
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, args);
		// Must run before launch; it also turns off the default classpath so only the collected
		// entries are used.
		setClasspathBundle(config);
		return config.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
	}
	
	/**
	 * Set the classpath of the launch to include the Monitor bundle
	 * classes and all bundle classes the server depends on. The bundle
	 * classes are set using absolute file paths referencing the local plugins
	 * installation area.
	 */
	private void setClasspathBundle(ILaunchConfigurationWorkingCopy config)
		throws IOException, CoreException, BundleException {
		
		// A set drops duplicate entries when bundles share prerequisites; entry order is not kept.
		Set classpathElements = new HashSet();

		// Get server bundle.
		Bundle bundle = Platform.getBundle("Monitor");

		// Add project bundle classes (bin) and all prerequisite bundle classes.
		try {
			// If no bundle named "Monitor" is installed, getBundle returns null and the failure is
			// caught below.
			addPrereqManifestsToClasspath(bundle, classpathElements);
		}
		catch (Throwable exc) {
			// The launch still proceeds with whatever entries were collected plus the JRE
			// container.
			exc.printStackTrace();
		}
		
		IVMInstall jre = JavaRuntime.getDefaultVMInstall();
		jre.getInstallLocation();
		
		// Set system libs container using configured JRE.
		// System libraries will be properly resolved at run-time.
		IPath systemLibsPath = new Path(JavaRuntime.JRE_CONTAINER);
		IRuntimeClasspathEntry systemLibsEntry = JavaRuntime
			.newRuntimeContainerClasspathEntry(systemLibsPath, IRuntimeClasspathEntry.STANDARD_CLASSES);
		// Stored as a container memento so it resolves against the default JRE at launch time.
		classpathElements.add(systemLibsEntry.getMemento());
		// Set classpath attributes.
		List list = new ArrayList(classpathElements);
		config.setAttribute(
			IJavaLaunchConfigurationConstants.ATTR_CLASSPATH,
			list);
		// With the default classpath off, only the ATTR_CLASSPATH list above is used.
		config.setAttribute(
			IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH,
			false);
	}

	private void addPrereqManifestsToClasspath(Bundle bundle,
		Set classpathElements)
		throws BundleException, MalformedURLException, IOException, CoreException {
		// Add all bundle jars in bin form and repeat recursively.
		URL url = bundle.getEntry("/");
		String classPath =
		(String) bundle.getHeaders().get("Bundle-ClassPath");
		ManifestElement[] libraries = ManifestElement.parseHeader("Bundle-ClassPath", classPath);
		IPath path;
		// bundles without a Bundle-ClassPath header yield no libraries
		if (libraries != null) {
			for (int i = 0; i < libraries.length; i++) {
				path = new Path(libraries[i].getValue());
				// Library entries that cannot be found in the bundle are skipped; found ones are
				// converted to local file paths.
				url = Platform.find(bundle,path);
				if (url!=null){				
					path = new Path( Platform.asLocalURL(url).getFile());
					IRuntimeClasspathEntry rClasspathEntry = JavaRuntime
						.newArchiveRuntimeClasspathEntry(path);
					classpathElements.add(rClasspathEntry.getMemento());
				}
			}
		}
		String requires = (String)bundle.getHeaders().get("Require-Bundle");
		if (requires != null) {
			ManifestElement[] prereqs = ManifestElement.parseHeader("Require-Bundle", requires);
			for (int i = 0; i < prereqs.length; i++) {
				// Prerequisites that are not installed are skipped; installed ones are walked the
				// same way, recursively.
				Bundle prereqBundle = Platform.getBundle(prereqs[i].getValue());
				if (prereqBundle != null)
					addPrereqManifestsToClasspath(prereqBundle, classpathElements);
			}
		}
	}
}
