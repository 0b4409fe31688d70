package com.lc.ibps.elasticsearch.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.lc.ibps.elasticsearch.ElasticsearchTestBase;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchRequest;
import org.junit.jupiter.api.Test;

class ElasticsearchUtilTest extends ElasticsearchTestBase {

	private static final Map<String, String> FIELDS = Map.of("userId", "user_id", "name", "name");

	@Test
	void writesDocumentsInBulkAndSearchesThemBack() {
		List<Map<String, Object>> users = Arrays.asList(
				Map.of("user_id", "u1", "name", "Ann", "secret", "s1"),
				Map.of("user_id", "u2", "name", "Ben", "secret", "s2"));

		assertThat(ElasticsearchUtil.writeDatasToElasticsearch("bulk_users", "bulk_users", "user_id", users, FIELDS)).containsExactly("u1", "u2");
		refresh("bulk_users");

		assertThat(ElasticsearchUtil.searchForMaps(new SearchRequest("bulk_users")))
				.containsExactlyInAnyOrder(Map.of("userId", "u1", "name", "Ann"), Map.of("userId", "u2", "name", "Ben"));
	}
}
