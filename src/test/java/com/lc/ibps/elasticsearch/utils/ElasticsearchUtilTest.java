/*
 * Integration tests that drive ElasticsearchUtil against a live cluster set up by
 * ElasticsearchTestBase. Index creation is checked from an annotated class, alone or through a
 * service supplying the index name. Maps are written singly or in bulk through a field-name map
 * and deleted again. They are read back as plain lists, as pages carrying a total, and as
 * composite-aggregation buckets. Each test writes its data and calls refresh before any search,
 * and index names are compared in lower case because mixed-case names end up stored lower-cased.
 */
package com.lc.ibps.elasticsearch.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.IBase;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.elasticsearch.ElasticsearchTestBase;
import com.lc.ibps.elasticsearch.model.IbpsSearchRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.search.aggregations.bucket.composite.CompositeAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.composite.TermsValuesSourceBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

class ElasticsearchUtilTest extends ElasticsearchTestBase {

	/**
	 * Each key is the stored field name and each value the input map's key, so input "user_id" is
	 * stored as "userId" and an unlisted key such as "secret" is dropped.
	 */
	private static final Map<String, String> FIELDS = Map.of("userId", "user_id", "name", "name");

	@Document(indexName = "people")
	public static class Person {
		public String id;
		@Field(type = FieldType.Keyword)
		public String code;
		public String name;
	}

	public static class Unmapped {
		public String id;
	}

	@Test
	void createsIndicesWithTheClassMapping() {
		ElasticsearchUtil.createIndex("people_plain", Person.class);
		assertThat(ElasticsearchUtil.indexExists("people_plain")).isTrue();
		assertThat(properties("people_plain")).containsOnlyKeys("code");

		Map<String, String> fields = Map.of("id", "id", "code", "code", "name", "name");
		// The service's index is the class's own, then another (a generated subclass of the class).
		for (String index : Arrays.asList("people", "People_Service")) {
			// The lambda is the service, and the only thing it supplies is the index name.
			IBase<Person, String> service = () -> index;
			ElasticsearchUtil.createIndex(service, Person.class, "id", fields);
			refresh(index);

			// "People_Service" is stored as "people_service", so existence is checked under the
			// lower-cased name.
			assertThat(ElasticsearchUtil.indexExists(index.toLowerCase())).isTrue();
			// name reaches the mapping only through the mock document, which is deleted again.
			assertThat(properties(index)).containsOnlyKeys("id", "code", "name");
			assertThat(((Map<?, ?>) properties(index).get("code")).get("type")).isEqualTo("keyword");
			assertThat(count(index)).isZero();
		}
	}

	@Test
	void createIndexLogsAClassWithoutDocumentAndRejectsABlankName() {
		// The call returns without throwing, yet leaves no index behind.
		ElasticsearchUtil.createIndex(() -> "unmapped", Unmapped.class, "id", Map.of("id", "id"));

		assertThat(ElasticsearchUtil.indexExists("unmapped")).isFalse();
		// A blank name raises BaseException instead of answering false.
		assertThatThrownBy(() -> ElasticsearchUtil.indexExists(" ")).isInstanceOf(BaseException.class);
	}

	@Test
	void writesDocumentsInBulkAndSearchesThemBack() {
		List<Map<String, Object>> users = Arrays.asList(
				Map.of("user_id", "u1", "name", "Ann", "secret", "s1"),
				Map.of("user_id", "u2", "name", "Ben", "secret", "s2"));

		// The returned ids are read from "user_id" and keep the input order, which containsExactly
		// checks.
		assertThat(ElasticsearchUtil.writeDatasToElasticsearch("bulk_users", "bulk_users", "user_id", users, FIELDS)).containsExactly("u1", "u2");
		refresh("bulk_users");

		// The hits come back under the stored names: "user_id" becomes "userId" and "secret" is
		// gone.
		assertThat(ElasticsearchUtil.searchForMaps(new SearchRequest("bulk_users")))
				.containsExactlyInAnyOrder(Map.of("userId", "u1", "name", "Ann"), Map.of("userId", "u2", "name", "Ben"));
	}

	@Test
	void writesMappedFieldsUnderTheIdAndDeletesByIdWhateverTheCase() throws IOException {
		String id = ElasticsearchUtil.writeToElasticsearch("Mixed_Users", "Mixed_Users", "user_id", Map.of("user_id", "u9", "name", "Zoe", "secret", "s"), FIELDS);

		assertThat(id).isEqualTo("u9");
		// The index and id were given as "Mixed_Users", but the document is found under
		// "mixed_users".
		assertThat(ElasticsearchUtil.client().get(new GetRequest("mixed_users", "u9"), RequestOptions.DEFAULT).getSourceAsMap())
				.isEqualTo(Map.of("userId", "u9", "name", "Zoe"));

		// A delete under yet another casing still removes the same document.
		ElasticsearchUtil.deleteFromElasticsearch("MIXED_users", "MIXED_users", "u9");
		assertThat(ElasticsearchUtil.client().exists(new GetRequest("mixed_users", "u9"), RequestOptions.DEFAULT)).isFalse();

		// An empty list and a null list both yield an empty id list, with a blank second argument.
		assertThat(ElasticsearchUtil.writeDatasToElasticsearch("mixed_users", "", "user_id", Arrays.asList(), FIELDS)).isEmpty();
		assertThat(ElasticsearchUtil.writeDatasToElasticsearch("mixed_users", "", "user_id", null, FIELDS)).isEmpty();
	}

	@Test
	void searchesIntoAPageWithItsTotalAndIntoBuckets() {
		writeDepartments();

		// size(2) caps the hits at two, while the page total must still report all three
		// documents.
		SearchRequest paged = new SearchRequest("departments").source(new SearchSourceBuilder().size(2));
		// Passing a PageResult turns the result into a PageList that carries the total.
		List<Map<String, Object>> page = ElasticsearchUtil.searchForMaps(new IbpsSearchRequest(paged, new PageResult()));
		assertThat(page).hasSize(2).isInstanceOf(PageList.class);
		assertThat(((PageList<?>) page).getPageResult().getTotalCount()).isEqualTo(3);

		// Three documents fall into two buckets, "a" holding two, yet each bucket yields one map,
		// in key order a then b.
		CompositeAggregationBuilder buckets = new CompositeAggregationBuilder("data_buckets",
				Arrays.asList(new TermsValuesSourceBuilder("dept").field("dept.keyword")));
		SearchRequest grouped = new SearchRequest("departments").source(new SearchSourceBuilder().aggregation(buckets));
		assertThat(ElasticsearchUtil.searchForMaps(new IbpsSearchRequest(grouped, null)))
				.containsExactly(Map.of("dept", "a"), Map.of("dept", "b"));
	}

	@Test
	void searchGivesAPlainListNullForNoRequestAndBaseExceptionOnFailure() {
		writeDepartments();

		// A bare SearchRequest returns every hit in an ordinary list, not a PageList.
		assertThat(ElasticsearchUtil.searchForMaps(new SearchRequest("departments"))).hasSize(3).isNotInstanceOf(PageList.class);
		// The cast picks the IbpsSearchRequest overload, which returns null for a null request.
		assertThat(ElasticsearchUtil.searchForMaps((IbpsSearchRequest) null)).isNull();
		assertThatThrownBy(() -> ElasticsearchUtil.searchForMaps(new SearchRequest("no_such_index"))).isInstanceOf(BaseException.class);
	}

	@Test
	void demoPrintsTheEmployeeWhoseNameHoldsTheKeyword() {
		// demo searches ibps_party_employee, so two employees are written there first, and only
		// one is expected in the output.
		Map<String, String> fields = Map.of("id", "id", "name", "name");
		ElasticsearchUtil.writeDatasToElasticsearch("ibps_party_employee", "", "id",
				Arrays.asList(Map.of("id", "e1", "name", "系统管理员"), Map.of("id", "e2", "name", "张三")), fields);
		refresh("ibps_party_employee");

		// System.out is swapped to capture what demo prints and restored in finally, so a failure
		// cannot leave later tests writing into the buffer.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream writes UTF-8 and is read back as UTF-8, so the Chinese names compare intact.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			ElasticsearchUtil.demo();
		} finally {
			System.setOut(console);
		}
		assertThat(out.toString(StandardCharsets.UTF_8)).contains("name=系统管理员").doesNotContain("张三");
	}

	private static void writeDepartments() {
		// Department "a" appears twice so that the bucket test can show duplicates collapsing into
		// one bucket.
		ElasticsearchUtil.writeDatasToElasticsearch("departments", "", "id", Arrays.asList(
				Map.of("id", "1", "dept", "a"), Map.of("id", "2", "dept", "b"), Map.of("id", "3", "dept", "a")),
				Map.of("id", "id", "dept", "dept"));
		refresh("departments");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> properties(String index) {
		// The field definitions sit under the mapping's top-level "properties" key.
		return (Map<String, Object>) ElasticsearchUtil.index(index).getMapping().get("properties");
	}

	private static long count(String index) {
		try {
			// The name is lower-cased to match how indices are stored, and IOException is wrapped
			// so callers inside assertions need no throws clause.
			return ElasticsearchUtil.client().count(new CountRequest(index.toLowerCase()), RequestOptions.DEFAULT).getCount();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
