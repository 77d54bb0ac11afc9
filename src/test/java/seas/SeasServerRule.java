package seas;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;

/**
 * Runs the web application (src/main/webapp with the SEAS servlet stand-in of
 * stubs/webapp/seas-web.xml) in an embedded Jetty on a free port, context /seas7.0.
 * Use as a JUnit rule, or call start() and stop().
 */
public class SeasServerRule extends ExternalResource {

  private Server server;

  private String url;

  public void start() throws Exception {
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    // Port 0 lets the OS choose a free port; the real one is read after start.
    connector.setPort(0);
    server.addConnector(connector);
    WebAppContext webapp = new WebAppContext("src/main/webapp", "/seas7.0");
    // The override descriptor is applied on top of the webapp's own descriptor.
    webapp.setOverrideDescriptor("stubs/webapp/seas-web.xml");
    server.setHandler(webapp);
    server.start();
    // url stays null until start has returned.
    url = "http://localhost:" + connector.getLocalPort() + "/seas7.0";
  }

  public void stop() throws Exception {
    server.stop();
  }

  /** The SEAS url, e.g. http://localhost:port/seas7.0 */
  public String getUrl() {
    return url;
  }

  protected void before() throws Throwable {
    start();
  }

  protected void after() {
    try {
      stop();
    } catch (Exception e) {
      // after cannot throw checked exceptions, so a failing stop is wrapped.
      throw new IllegalStateException(e);
    }
  }
}
