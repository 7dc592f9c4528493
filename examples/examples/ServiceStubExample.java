package examples;

import com.mirezo.http.servicestub.ServiceStub;
import com.mirezo.http.servicestub.servlet.ServiceStubBase;
import com.mirezo.http.servicestub.servlet.ServiceStubDispatcher;

import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The service stub in a servlet container: Jetty on 127.0.0.1 serves a servlet that hands each
 * POST to the dispatcher, and a ServiceStub calls a service class through it.
 */
public class ServiceStubExample {

	/** The caller's servlet: each POST goes to the dispatcher. */
	public static class StubServlet extends HttpServlet {

		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) {
			new ServiceStubDispatcher().dispatch(this, request, response);
		}
	}

	/** The caller's service: answers from the request's parameters. */
	public static class Greeter extends ServiceStubBase {

		public String greet(HttpServletRequest request, HttpServletResponse response) {
			return "Hello " + request.getParameter("name") + ", call " + request.getParameter("_$123_CALLID");
		}
	}

	/** Starts Jetty on a free port of 127.0.0.1 with the servlet at /stub. */
	public static Server start() throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(StubServlet.class, "/stub");
		server.setHandler(context);
		server.start();
		return server;
	}

	/** A stub that calls the servlet of server. */
	public static ServiceStub stub(Server server) {
		ServiceStub stub = new ServiceStub();
		stub.port = "" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		stub.contextPath = "/stub";
		return stub;
	}

	public static void main(String[] args) throws Exception {
		Server server = start();
		try {
			ServiceStub stub = stub(server);
			stub.callId = "42";
			stub.addParam("name", "caller");
			String answer = stub.invoke(Greeter.class.getName(), "greet");
			System.out.println("answer: " + answer);
			try {
				stub.invoke(String.class.getName(), "length");
			} catch (Exception e) {
				System.out.println("remote error: " + e.getMessage().split("\n")[0]);
			}
		} finally {
			server.stop();
		}
	}
}
