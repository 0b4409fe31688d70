/*
 * Integration tests that turn QueryFilter trees into searches through
 * ElasticsearchQueryUtil.transfer and check which of four people documents come back. The
 * PER_CLASS lifecycle lets the non-static @BeforeAll write the data once for all tests. Most cases
 * wrap their clauses in an AND group, run the search with page size 10 and compare sorted ids.
 * Together they cover the term, wildcard, empty/null and range operators, the keyword switch,
 * nested groups, sorting with paging, fetched fields and grouping.
 */
package com.lc.ibps.elasticsearch.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.base.query.WhereClause;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.model.DefaultFieldLogic;
import com.lc.ibps.base.db.model.DefaultQueryField;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.elasticsearch.ElasticsearchTestBase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.data.domain.Sort.Direction;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ElasticsearchQueryUtilTest extends ElasticsearchTestBase {

	/**
	 * Written here in lower case but searched upper-cased, so transfer is expected to accept the
	 * index name in any case.
	 */
	private static final String INDEX = "query_people";

	/** tag is a keyword field; the other fields are mapped by the node (text with a keyword subfield, long, date). */
	@Document(indexName = INDEX)
	public static class QueryPerson {
		/**
		 * With a keyword mapping, tag has no .keyword subfield, which the keyword-switch test
		 * relies on.
		 */
		@Field(type = FieldType.Keyword)
		public String tag;
	}

	@BeforeAll
	void writePeople() {
		// The index must exist with tag mapped before the writes. Otherwise dynamic mapping would
		// make tag a text field.
		ElasticsearchUtil.createIndex(INDEX, QueryPerson.class);
		Map<String, String> fields = new HashMap<>();
		// Identity field map, so each document field is written under its own name.
		for (String field : Arrays.asList("id", "name", "age", "born", "city", "tag", "note")) {
			fields.put(field, field);
		}
		// note: "" for 1, none for 3.
		ElasticsearchUtil.writeDatasToElasticsearch(INDEX, INDEX, "id", Arrays.asList(
				Map.of("id", "1", "name", "Alice Smith", "age", 30, "born", "1990-01-01", "city", "Paris", "tag", "t1", "note", ""),
				Map.of("id", "2", "name", "Bob Stone", "age", 25, "born", "1995-06-01", "city", "Rome", "tag", "t2", "note", "x"),
				Map.of("id", "3", "name", "Carol Smith", "age", 35, "born", "1985-03-01", "city", "Paris", "tag", "t3"),
				Map.of("id", "4", "name", "Dave Brown", "age", 40, "born", "1980-12-31", "city", "Rome", "tag", "", "note", "y")), fields);
		// Refresh so that every test sees all four documents.
		refresh(INDEX);
	}

	@Test
	void transfersAFilterIntoASearchThatFindsTheRightDocuments() {
		// Smith occurs in names 1 (age 30) and 3 (age 35).
		QueryFilter filter = filter(1, 10, new DefaultFieldLogic(FieldRelation.AND, field("name", QueryOP.LIKE, "Smith")));
		filter.getFieldSortList().add(new FieldSort("age", Direction.DESC));

		// Age is typed as a number and sorted descending, so 35 comes before 30: 3, then 1.
		assertThat(ids(search(filter, Map.of("age", "number"), true))).containsExactly("3", "1");
	}

	@Test
	void termRulesWithKeywords() {
		// EQUAL on a text field uses its keyword subfield, so only the exact whole name matches.
		assertThat(find(field("name", QueryOP.EQUAL, "Bob Stone"))).containsExactly("2");
		assertThat(find(field("name", QueryOP.NOT_EQUAL, "Bob Stone"))).containsExactly("1", "3", "4");
		// The comma string splits into 1 and 3.
		assertThat(find(field("id", QueryOP.IN, "1,3"))).containsExactly("1", "3");
		// A List value works the same as a comma string.
		assertThat(find(field("id", QueryOP.NOTIN, Arrays.asList("1", "3")))).containsExactly("2", "4");
		// Two OR clauses, the exact name or anything but that name, together cover all four.
		assertThat(find(or("name", QueryOP.EQUAL, "Alice Smith"), or("name", QueryOP.NOT_EQUAL, "Alice Smith"))).containsExactly("1", "2", "3", "4");
		// IN 1 finds 1 and NOTIN 1,2,3 finds 4. Joined by OR they give 1 and 4.
		assertThat(find(or("id", QueryOP.IN, "1"), or("id", QueryOP.NOTIN, "1,2,3"))).containsExactly("1", "4");
	}

	@Test
	void wildcardAndMatchRules() {
		// LEFT_LIKE puts the wildcard on the left, so names ending in Smith match: 1 and 3.
		assertThat(find(field("name", QueryOP.LEFT_LIKE, "Smith"))).containsExactly("1", "3");
		// RIGHT_LIKE puts it on the right, so only the name starting with Bob matches: 2.
		assertThat(find(field("name", QueryOP.RIGHT_LIKE, "Bob"))).containsExactly("2");
		// LIKE matches anywhere in the name. "o" occurs in names 2, 3 and 4 but not in 1.
		assertThat(find(field("name", QueryOP.LIKE, "o"))).containsExactly("2", "3", "4");
		// Lower-case smith still excludes 1 and 3, so NOTLIKE is expected to ignore case.
		assertThat(find(field("name", QueryOP.NOTLIKE, "smith"))).containsExactly("2", "4");
		// Alice*, *Brown and *Sto* joined by OR give 1, 4 and 2.
		assertThat(find(or("name", QueryOP.RIGHT_LIKE, "Alice"), or("name", QueryOP.LEFT_LIKE, "Brown"), or("name", QueryOP.LIKE, "Sto")))
				.containsExactly("1", "2", "4");
		// A group holding a single OR clause still applies that clause.
		assertThat(find(or("name", QueryOP.NOTLIKE, "smith"))).containsExactly("2", "4");
	}

	@Test
	void emptyAndNullRules() {
		// The rules take a non-null value with every field; these operators do not read it.
		assertThat(find(field("note", QueryOP.IS_EMPTY, ""))).containsExactly("1");
		assertThat(find(field("note", QueryOP.NOTEMPTY, ""))).containsExactly("2", "3", "4");
		// Null means the field is absent: only 3 has no note.
		assertThat(find(field("note", QueryOP.IS_NULL, ""))).containsExactly("3");
		assertThat(find(field("note", QueryOP.NOTNULL, ""))).containsExactly("1", "2", "4");
		// Absent (3) or empty (1), joined by OR, gives 1 and 3.
		assertThat(find(or("note", QueryOP.IS_NULL, ""), or("note", QueryOP.IS_EMPTY, ""))).containsExactly("1", "3");
		assertThat(find(or("note", QueryOP.NOTNULL, ""), or("note", QueryOP.NOTEMPTY, ""))).containsExactly("1", "2", "3", "4");
	}

	@Test
	void rangeRules() {
		// Ages for ids 1 to 4 are 30, 25, 35 and 40. Only 2 is below 30.
		assertThat(find(field("age", QueryOP.LESS, 30))).containsExactly("2");
		assertThat(find(field("age", QueryOP.LESS_EQUAL, 30))).containsExactly("1", "2");
		assertThat(find(field("age", QueryOP.GREAT, 35))).containsExactly("4");
		assertThat(find(field("age", QueryOP.GREAT_EQUAL, 35))).containsExactly("3", "4");
		// Both bounds are inclusive: the birth dates 1985-03-01 (3) and 1990-01-01 (1) both count.
		assertThat(find(field("born", QueryOP.BETWEEN, "1985-03-01,1990-01-01"))).containsExactly("1", "3");
		// Age 25 or less gives 2, over 35 gives 4, and 29 to 31 gives 1.
		assertThat(find(or("age", QueryOP.LESS_EQUAL, 25), or("age", QueryOP.GREAT, 35), or("age", QueryOP.BETWEEN, Arrays.asList(29, 31))))
				.containsExactly("1", "2", "4");
		// A single number gives BETWEEN no pair of bounds and is expected to fail with
		// IllegalArgumentException.
		assertThatThrownBy(() -> find(field("age", QueryOP.BETWEEN, 30))).isInstanceOf(IllegalArgumentException.class);
	}

	@Test
	void withoutKeywordsTermRulesUseTheBareField() {
		// With keywords off, term rules query tag itself, which is a keyword field.
		assertThat(find(false, field("tag", QueryOP.EQUAL, "t1"))).containsExactly("1");
		// With keywords on, the rule targets tag.keyword, which this mapping lacks, so nothing
		// matches.
		assertThat(find(true, field("tag", QueryOP.EQUAL, "t1"))).isEmpty();
		assertThat(find(false, field("tag", QueryOP.NOT_EQUAL, "t1"))).containsExactly("2", "3", "4");
		assertThat(find(false, field("tag", QueryOP.IN, "t1,t2"))).containsExactly("1", "2");
		assertThat(find(false, field("tag", QueryOP.NOTIN, "t1,t2"))).containsExactly("3", "4");
		// Only 4 has an empty tag.
		assertThat(find(false, field("tag", QueryOP.IS_EMPTY, ""))).containsExactly("4");
		assertThat(find(false, field("tag", QueryOP.NOTEMPTY, ""))).containsExactly("1", "2", "3");
		assertThat(find(false, or("tag", QueryOP.EQUAL, "t2"), or("tag", QueryOP.IN, "t3"), or("tag", QueryOP.IS_EMPTY, "")))
				.containsExactly("2", "3", "4");
	}

	@Test
	void nestedGroupsJoinTheirParentByTheirRelation() {
		// A nested AND group narrows the two Smiths to those over 31, which leaves 3.
		assertThat(find(field("name", QueryOP.LIKE, "Smith"), new DefaultFieldLogic(FieldRelation.AND, field("age", QueryOP.GREAT, 31))))
				.containsExactly("3");
		// An OR group on its own matches either exact name: 2 and 4.
		assertThat(find(new DefaultFieldLogic(FieldRelation.OR, field("name", QueryOP.EQUAL, "Bob Stone"), field("name", QueryOP.EQUAL, "Dave Brown"))))
				.containsExactly("2", "4");
		// A NOT group excludes what it matches: the Smiths minus 1 leave 3.
		assertThat(find(field("name", QueryOP.LIKE, "Smith"), new DefaultFieldLogic(FieldRelation.NOT, field("name", QueryOP.EQUAL, "Alice Smith"))))
				.containsExactly("3");
		// The inner clause's own OR relation joins it inside the OR group.
		assertThat(find(new DefaultFieldLogic(FieldRelation.OR, field("id", QueryOP.EQUAL, "1"), or("id", QueryOP.EQUAL, "3"))))
				.containsExactly("1", "3");
		// Id 1, OR a NOT group removing Paris, gives 1 plus 2 and 4.
		assertThat(find(new DefaultFieldLogic(FieldRelation.OR, field("id", QueryOP.EQUAL, "1"), new DefaultFieldLogic(FieldRelation.NOT, field("city", QueryOP.EQUAL, "Paris")))))
				.containsExactly("1", "2", "4");
		// Here the OR and NOT groups are the filter's root rather than nested, and the order of
		// hits is left unchecked.
		assertThat(ids(search(filter(1, 10, new DefaultFieldLogic(FieldRelation.OR, field("id", QueryOP.EQUAL, "1"), field("id", QueryOP.EQUAL, "2"))), null, true)))
				.containsExactlyInAnyOrder("1", "2");
		assertThat(ids(search(filter(1, 10, new DefaultFieldLogic(FieldRelation.NOT, field("id", QueryOP.EQUAL, "1"))), null, true)))
				.containsExactlyInAnyOrder("2", "3", "4");
	}

	@Test
	void sortsInListOrderAndPages() {
		// Page 2 of size 2 over all four documents.
		QueryFilter filter = filter(2, 2, null);
		// The expected order shows that City sorts as city. Paris (3 at age 35, 1 at 30) comes
		// before Rome (4 at 40, 2 at 25), giving 3, 1, 4, 2.
		filter.getFieldSortList().add(new FieldSort("City", Direction.ASC));
		filter.getFieldSortList().add(new FieldSort("age", Direction.DESC));

		List<Map<String, Object>> page = search(filter, Map.of("age", "number"), true);
		// Page 2 of 3, 1, 4, 2 is 4, 2.
		assertThat(ids(page)).containsExactly("4", "2");
		PageResult pageResult = ((PageList<?>) page).getPageResult();
		// The total counts all four matches, not the two rows on this page.
		assertThat(Arrays.asList(pageResult.getPage(), pageResult.getLimit(), pageResult.getTotalCount())).containsExactly(2, 2, 4);

		// Untyped, age counts as text and sorts on age.keyword, which the node does not have.
		assertThatThrownBy(() -> search(filter, null, true)).isInstanceOf(BaseException.class);
	}

	@Test
	void fetchesListedFieldsAndGroupsByDistinctValues() {
		QueryFilter fetch = filter(1, 10, new DefaultFieldLogic(FieldRelation.AND, field("id", QueryOP.EQUAL, "2")));
		// Fetching only name returns maps holding just that field, without id.
		fetch.getFieldFetchList().add("name");
		assertThat(search(fetch, null, true)).containsExactly(Map.of("name", "Bob Stone"));

		QueryFilter group = filter(1, 10, null);
		// Grouping by city and note gives one row per distinct pair. The missing note of 3 shows
		// as null and the empty note of 1 as "".
		group.getFieldGroupList().addAll(Arrays.asList("city", "note"));
		assertThat(search(group, null, true)).extracting(bucket -> bucket.get("city") + "/" + bucket.get("note"))
				.containsExactly("Paris/null", "Paris/", "Rome/x", "Rome/y");

		// Without a page, grouping still returns both cities.
		QueryFilter unpaged = new QueryFilter();
		unpaged.getFieldGroupList().add("city");
		assertThat(search(unpaged, null, true)).extracting(bucket -> bucket.get("city")).containsExactly("Paris", "Rome");
	}

	private static DefaultQueryField field(String name, QueryOP op, Object value) {
		return new DefaultQueryField(name, op, value);
	}

	/**
	 * Same as field() but joined by OR instead of the default AND.
	 */
	private static DefaultQueryField or(String name, QueryOP op, Object value) {
		return new DefaultQueryField(name, op, value, FieldRelation.OR);
	}

	private static QueryFilter filter(int pageNo, int pageSize, DefaultFieldLogic logic) {
		QueryFilter filter = new QueryFilter();
		filter.setPage(new Page(pageNo, pageSize));
		filter.setFieldLogic(logic);
		return filter;
	}

	private static List<Map<String, Object>> search(QueryFilter filter, Map<String, String> fieldTypeMap, boolean isNeedKeyword) {
		// Passes the index name upper-cased.
		return ElasticsearchUtil.searchForMaps(ElasticsearchQueryUtil.transfer(new String[] {INDEX.toUpperCase()}, null, filter, fieldTypeMap, isNeedKeyword));
	}

	private static List<String> find(WhereClause... clauses) {
		return find(true, clauses);
	}

	/** The ids of the documents that the clauses, joined under AND, find; sorted. */
	private static List<String> find(boolean isNeedKeyword, WhereClause... clauses) {
		// Sorting the ids keeps the assertions independent of hit order, which has no sort here.
		return ids(search(filter(1, 10, new DefaultFieldLogic(FieldRelation.AND, clauses)), null, isNeedKeyword)).stream().sorted().collect(Collectors.toList());
	}

	private static List<String> ids(List<Map<String, Object>> maps) {
		// Reads id from each returned map. The value is null for rows without an id field, such as
		// fetched or grouped rows.
		return maps.stream().map(map -> (String) map.get("id")).collect(Collectors.toList());
	}
}
