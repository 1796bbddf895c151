package org.quaronia.app.qiushibaike;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * A local HTTP server in place of a host of stubs/hosts: serves the pages it is given, answers
 * other paths with status and no body, and keeps each request's path and query.
 */
public final class TestServer {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public volatile int status = 200;
	private final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	private final HttpServer server;

	public TestServer(String host) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 80), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] page = pages.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(page != null ? 200 : status, page != null ? page.length : -1);
			if (page != null) {
				exchange.getResponseBody().write(page);
			}
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public TestServer page(String path, byte[] body) {
		pages.put(path, body);
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** Waits up to 10 s for a request that starts with prefix and returns it, or null. */
	public String await(String prefix) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (String request : requests) {
				if (request.startsWith(prefix)) {
					return request;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	public static byte[] gzip(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return bytes.toByteArray();
	}

	/** Gives the device a connected Wi-Fi network, as a phone has; Robolectric's has no type name. */
	public static void connectNetwork() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}
}
