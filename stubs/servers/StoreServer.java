/*
 * Stand-in for the app-store page (DistOption.APP_MARKET_LINK) whose version the About dialog's update check
 * reads (AppGlobalVar.checkIsLastVersion -> Misc.getAppStoreVersionName): GET
 * /store/apps/details?id=<appId> answers a page with the version it was started with in the markup
 * <div itemprop="softwareVersion">…</div>; other paths or app ids are 404.
 *
 *   java stubs/servers/StoreServer.java <port> <version> [<appId>, default com.main.kdtesla]
 *   app: -Dkdtesla.store.url=http://127.0.0.1:<port>/store/apps/details?id=com.main.kdtesla
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StoreServer
{
	public static void main(String[] args) throws IOException
	{
		StoreServer s = new StoreServer(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : "com.main.kdtesla");
		System.out.println("store stand-in: http://127.0.0.1:" + s.port() + "/store/apps/details?id=" + s.appId);
	}

	private final HttpServer server;
	private final String version, appId;

	public StoreServer(int port, String version, String appId) throws IOException
	{
		this.version = version;
		this.appId = appId;
		// Binds to the loopback address only, so just clients on this machine reach it, unlike a
		// public store; port 0 takes a free port, which port() reports.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	private void serve(HttpExchange ex) throws IOException
	{
		String query = ex.getRequestURI().getQuery();
		String id = null;
		for (String p : query == null ? new String[0] : query.split("&"))
			if (p.startsWith("id="))
				id = p.substring(3);
		// Only the one app id given at start gets a page, unlike a real store, which serves every
		// published app.
		if (!ex.getRequestMethod().equals("GET") || !ex.getRequestURI().getPath().equals("/store/apps/details") || !appId.equals(id)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] page = ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + html(appId) + "</title></head>\n<body>\n"
				+ "<h1>" + html(appId) + "</h1>\n"
				+ "<div itemprop=\"softwareVersion\"> " + html(version) + " </div>\n"
				+ "</body></html>\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, page.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(page);
		}
	}

	private static String html(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
