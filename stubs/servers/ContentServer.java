/*
 * Stand-in for the content server http://files.example/kit/ that com.ixvivik.kd.ContentDescriptor names
 * (start-up content-update check and content library): it serves a folder as the app's
 * WebUtil.fileDownloadViaHttp fetches it, GET /kit/<type>/<file> -> <folder>/<type>/<file>
 * (the list file <type>/resource_files.xml and the content zips beside it); anything else is 404.
 *
 *   java stubs/servers/ContentServer.java <port> <folder>
 *   app: -Dkdtesla.content.url=http://127.0.0.1:<port>/kit/
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ContentServer
{
	public static void main(String[] args) throws IOException
	{
		ContentServer s = new ContentServer(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("content stand-in: http://127.0.0.1:" + s.port() + "/kit/ serving " + s.root);
	}

	private final HttpServer server;
	private final Path root;

	public ContentServer(int port, Path folder) throws IOException
	{
		root = folder.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/kit/", this::serve);
		server.start();
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	private void serve(HttpExchange ex) throws IOException
	{
		boolean head = ex.getRequestMethod().equals("HEAD");
		if (!head && !ex.getRequestMethod().equals("GET")) {
			ex.getResponseHeaders().set("Allow", "GET, HEAD");
			ex.sendResponseHeaders(405, -1);
			ex.close();
			return;
		}
		String rel = ex.getRequestURI().getPath().substring("/kit/".length());
		Path file = root.resolve(rel).normalize();
		if (!rel.matches("[^/]+/[^/]+") || !file.startsWith(root) || !Files.isRegularFile(file)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String name = file.getFileName().toString();
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "application/xml"
				: name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
		long size = Files.size(file);
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(size));
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, size == 0 ? -1 : size);
		try (OutputStream os = ex.getResponseBody()) {
			Files.copy(file, os);
		}
	}
}
