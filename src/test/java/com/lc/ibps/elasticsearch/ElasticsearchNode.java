package com.lc.ibps.elasticsearch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.elasticsearch.http.HttpServerTransport;

/**
 * A real Elasticsearch 7.10.2 node inside this JVM, for the tests and the example.
 */
public final class ElasticsearchNode {

	private static ElasticsearchClusterRunner shared;

	private ElasticsearchNode() {
	}

	/**
	 * Starts one node on a free port, with its data in a new temporary folder.
	 */
	public static ElasticsearchClusterRunner start() {
		try (ServerSocket socket = new ServerSocket(0)) {
			int freePort = socket.getLocalPort();
			// Released so the node can take the port. A port taken meanwhile is why the range
			// allows 100 more.
			socket.close();
			ElasticsearchClusterRunner runner = new ElasticsearchClusterRunner();
			// Node 1 listens on the base port plus one, or the next free port up to the maximum.
			runner.setMaxHttpPort(freePort + 100);
			runner.build(ElasticsearchClusterRunner.newConfigs()
					.basePath(Files.createTempDirectory("es-node").toString())
					.numOfNode(1)
					.baseHttpPort(freePort - 1));
			// Yellow is enough, because a single node cannot place replicas.
			runner.ensureYellow();
			return runner;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The node's HTTP address as host:port.
	 */
	public static String host(ElasticsearchClusterRunner runner) {
		// Asks the node for its bound port, which may differ from the free port found above.
		return "127.0.0.1:" + runner.node().injector().getInstance(HttpServerTransport.class).boundAddress().publishAddress().getPort();
	}

	public static void stop(ElasticsearchClusterRunner runner) {
		try {
			runner.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			// Removes the temporary data folder even when close fails.
			runner.clean();
		}
	}

	/**
	 * The one node of a test run, closed when the JVM exits.
	 */
	public static synchronized ElasticsearchClusterRunner shared() {
		if (shared == null) {
			shared = start();
			// A local copy for the hook lambda, which needs an effectively final variable.
			ElasticsearchClusterRunner runner = shared;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(runner)));
		}
		return shared;
	}
}
