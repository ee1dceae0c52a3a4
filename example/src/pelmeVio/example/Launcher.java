/*
 * Runs the OSGi framework with the given arguments, then ends the JVM.
 */
package pelmeVio.example;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Stands in for the Eclipse launcher: it starts the framework and, once the application has
 * returned and the framework has shut down, ends the JVM, whose non-daemon threads (such as the
 * server monitor) would otherwise keep it alive.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		// false lets the framework shut down once the application returns, so EclipseStarter.main
		// comes back and System.exit is reached.
		System.setProperty("osgi.noShutdown", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseStarter.main(args);
		System.exit(0);
	}

}
