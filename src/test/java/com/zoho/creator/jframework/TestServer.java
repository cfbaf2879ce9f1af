package com.zoho.creator.jframework;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Starts the server stand-in of stubs/creator-server on a free loopback port, fresh from its seed. */
public class TestServer {

	private final Process process;
	public final String url;

	public TestServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/creator-server/CreatorServer.java", "stubs/creator-server/seed.json", "0")
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || !line.startsWith("listening on ")) {
			process.destroy();
			throw new IllegalStateException("server stand-in did not start: " + line);
		}
		url = "http://127.0.0.1:" + line.substring("listening on ".length()).trim();
	}

	/** Points ZOHOCreator at this server and signs the seed's demo user in. */
	public void signIn() throws ZCException {
		ZOHOCreator.setCreatorURL(url);
		ZOHOCreator.setCreatorExportURL(url);
		ZOHOCreator.setAccountsURL(url);
		ZOHOCreator.signIn("demo@example.com", "demo123");
	}

	public void stop() {
		process.destroy();
	}
}
