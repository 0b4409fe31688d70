package com.lc.ibps.elasticsearch;

import com.lc.ibps.elasticsearch.utils.ElasticsearchUtil;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * One application context for all tests, the component enabled against the shared node. The
 * host is listed twice, with a blank after the comma, and counts once.
 */
@SpringBootTest(properties = {
		"com.lc.db.elasticsearch.enabled=true",
		"com.lc.db.elasticsearch.auto-set.interval=1",
		"com.lc.db.elasticsearch.auto-set-max-result-window.value=20000",
		"com.lc.db.elasticsearch.auto-set-max-buckets.value=30000",
		"com.lc.db.elasticsearch.logstash.config.varibles[0].name=env",
		"com.lc.db.elasticsearch.logstash.config.varibles[0].value=test"})
public abstract class ElasticsearchTestBase {

	@DynamicPropertySource
	static void hosts(DynamicPropertyRegistry registry) {
		String host = ElasticsearchNode.host(ElasticsearchNode.shared());
		// Listing the host twice, with a blank, checks that hosts are trimmed and counted once.
		registry.add("com.lc.db.elasticsearch.hosts", () -> host + ", " + host);
	}

	// Makes recent writes visible to search.
	protected static void refresh(String index) {
		ElasticsearchUtil.index(index).refresh();
	}
}
