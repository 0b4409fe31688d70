/*
 * Integration tests of the configuration, run against the shared node. They check that the client
 * and template built by Spring are the ones the util exposes, and that settings fall back to
 * defaults when none are given. They also check that a scheduled task pushes index and cluster
 * limits, that disabling it starts no threads, and that a held key makes that task skip a run.
 */
package com.lc.ibps.elasticsearch.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.elasticsearch.ElasticsearchNode;
import com.lc.ibps.elasticsearch.ElasticsearchTestBase;
import com.lc.ibps.elasticsearch.utils.ElasticsearchUtil;

import java.io.IOException;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.util.ReflectionTestUtils;

class ElasticsearchConfigureTest extends ElasticsearchTestBase {

	/**
	 * The lock key that setMaxBuckets is expected to take. The last test holds it to make that
	 * method skip.
	 */
	private static final String MAX_BUCKETS_KEY = "com.lc.db.elasticsearch.auto-set-max-buckets";

	@Autowired
	private ElasticsearchConfigure configure;

	@Autowired
	private RestHighLevelClient client;

	@Autowired
	private ElasticsearchRestTemplate template;

	@Test
	void buildsTheClientAndTemplateFromSettings() throws IOException {
		assertThat(ElasticsearchUtil.client()).isSameAs(client);
		assertThat(ElasticsearchUtil.template()).isSameAs(template);
		assertThat(client.ping(RequestOptions.DEFAULT)).isTrue();
		// The base class lists the same host twice, and only one entry is expected.
		assertThat(configure.getHttpHostPortsListString()).containsExactly(ElasticsearchNode.host(ElasticsearchNode.shared()));
		// The variable bound from the indexed property varibles[0] in the base class.
		assertThat(configure.getLogstashConfigVaribles()).extracting(v -> v.getName() + "=" + v.getValue()).containsExactly("env=test");
	}

	@Test
	void withoutSettingsUsesTheLocalHostAndNoVariables() {
		// Built by hand outside Spring, so only the env field is injected and no settings exist.
		ElasticsearchConfigure bare = new ElasticsearchConfigure();
		ReflectionTestUtils.setField(bare, "env", new MockEnvironment());

		assertThat(bare.getHttpHostPortsListString()).containsExactly("127.0.0.1:9200");
		assertThat(bare.getLogstashConfigVaribles()).isEmpty();
	}

	@Test
	void pushesMaxResultWindowAndMaxBucketsOnSchedule() throws Exception {
		// A new index starts with the node's default max_result_window of 10000, so reading 20000
		// proves the scheduled push reached it.
		ElasticsearchUtil.index("pushed").create();

		// The next run comes at most one interval (a minute) later.
		long deadline = System.currentTimeMillis() + 90_000;
		String window;
		String buckets;
		do {
			Thread.sleep(1000);
			// Polls once a second. Elasticsearch returns setting values as strings, hence the
			// string comparisons.
			window = setting("/pushed/_settings", "pushed.settings.index.max_result_window");
			buckets = maxBuckets();
		} while (!("20000".equals(window) && "30000".equals(buckets)) && System.currentTimeMillis() < deadline);

		assertThat(window).isEqualTo("20000");
		assertThat(buckets).isEqualTo("30000");
	}

	@Test
	void autoSetDisabledStartsNothing() {
		// Counts live threads named auto-set-. A positive count shows that the context's own
		// scheduler is already running.
		long before = autoSetThreads();
		// With the flag set to false in a fresh environment, the call must return without starting
		// another pool.
		ElasticsearchUtil.autoSetMaxResultWindow(new MockEnvironment().withProperty("com.lc.db.elasticsearch.auto-set.enabled", "false"), configure.getHttpHosts());

		assertThat(before).isPositive();
		assertThat(autoSetThreads()).isEqualTo(before);
	}

	@Test
	void skipsARunWhileAnotherHoldsTheKeyAndLeavesThatHold() throws IOException {
		// Takes the key first, as a concurrent run would.
		IHandlerValidator<UniqueHandlerValidation> holder = HandlerValidationUtil.createUniqueHandlerValidator2(MAX_BUCKETS_KEY, "test", null, null);
		assertThat(holder.validate(MAX_BUCKETS_KEY).hasError()).isFalse();
		try {
			MockEnvironment env = new MockEnvironment().withProperty(MAX_BUCKETS_KEY + ".value", "777");
			// setMaxBuckets is private, hence the reflective call. Had it run, 777 would show in
			// the cluster settings.
			ReflectionTestUtils.invokeMethod(ElasticsearchUtil.class, "setMaxBuckets", env, configure.getHttpHosts());

			assertThat(maxBuckets()).isNotEqualTo("777");
			// The hold survives the skipped run: a second validator is still refused.
			assertThat(HandlerValidationUtil.createUniqueHandlerValidator2(MAX_BUCKETS_KEY, "other", null, null).validate(MAX_BUCKETS_KEY).hasError()).isTrue();
		} finally {
			// Released in finally so that a failing assertion does not leave the key held for
			// other tests.
			HandlerValidationUtil.processAfterInvoke(holder);
		}
		// After the release a fresh validator can take the key, which proves it was freed.
		IHandlerValidator<UniqueHandlerValidation> next = HandlerValidationUtil.createUniqueHandlerValidator2(MAX_BUCKETS_KEY, "next", null, null);
		assertThat(next.validate(MAX_BUCKETS_KEY).hasError()).isFalse();
		HandlerValidationUtil.processAfterInvoke(next);
	}

	private String maxBuckets() throws IOException {
		// Reads the transient cluster setting, where the scheduled push is expected to write.
		return setting("/_cluster/settings", "transient.search.max_buckets");
	}

	private String setting(String endpoint, String path) throws IOException {
		// The low-level client returns raw JSON, which is then read by dotted path. A missing
		// setting gives null.
		String json = EntityUtils.toString(client.getLowLevelClient().performRequest(new Request("GET", endpoint)).getEntity());
		return (String) JacksonUtil.get(json, path);
	}

	private static long autoSetThreads() {
		// Counts threads across the whole JVM, so every auto-set pool is included, not only this
		// context's.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("auto-set-")).count();
	}
}
