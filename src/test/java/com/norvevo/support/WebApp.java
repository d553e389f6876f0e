package com.norvevo.support;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web app of src/main/webapp (its WEB-INF/web.xml joins filters and servlets) in an embedded Jetty.
 */
public final class WebApp {

	private static String base;

	private WebApp() {
	}

	/**
	 * Starts it once (with the user-centre stand-in) and answers its base URL, e.g. http://127.0.0.1:40123
	 */
	public static synchronized String start() throws Exception {
		if (base == null) {
			Stubs.userCentre();
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			server.addConnector(connector);
			Configuration.ClassList.setServerDefault(server).addBefore(
					"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			base = "http://127.0.0.1:" + connector.getLocalPort();
		}
		return base;
	}
}
