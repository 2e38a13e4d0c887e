package com.dalratix.ydis.stubs;

import com.dalratix.ydis.common.YmanConnection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the data server behind YmanConnection: an HTTPS REST service on loopback, with a
 * self-signed key (stubs/yman-standin.p12) that this JVM is set to trust.
 * CertificationForSmart (sign-in) answers a fresh access key; YDISDataSave keeps the report it
 * receives when it carries an access key it issued; UserRegistration, the licence, always
 * refuses. {@link #start()} points YmanConnection.api_url at it.
 */
public class DataServerStandIn {
	private static final String PATH = "/yman/services/Restfull/";
	private static final char[] PASSWORD = "standin".toCharArray();

	/** the YDISDataSave requests received, as sent */
	public final List<String> reports = new CopyOnWriteArrayList<String>();
	private final Set<String> accessKeys = ConcurrentHashMap.newKeySet();
	private HttpsServer server;

	public static DataServerStandIn start() throws Exception {
		DataServerStandIn standIn = new DataServerStandIn();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/yman-standin.p12")) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		standIn.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		standIn.server.setHttpsConfigurator(new HttpsConfigurator(tls));
		standIn.server.createContext(PATH, standIn::handle);
		standIn.server.start();

		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		YmanConnection.api_url = "https://127.0.0.1:" + standIn.server.getAddress().getPort() + PATH;
		return standIn;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String service = exchange.getRequestURI().getPath().substring(PATH.length());
		String answer;
		if (service.equals("CertificationForSmart")) {
			String key = UUID.randomUUID().toString();
			accessKeys.add(key);
			answer = "<Header><StatusCode>0</StatusCode><AccessKey>" + key + "</AccessKey></Header><Body/>";
		} else if (service.equals("YDISDataSave") && accessKeys.contains(tag(body, "AccessKey"))) {
			reports.add(body);
			answer = "<Header><StatusCode>0</StatusCode></Header><Body/>";
		} else if (service.equals("UserRegistration")) {
			answer = "<Header><StatusCode>-37</StatusCode></Header><Body/>"; // the licence is refused
		} else {
			answer = "<Header><StatusCode>-1</StatusCode></Header><Body/>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Message>" + answer + "</Message>").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** the text of the first element with this name */
	public static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}
}
