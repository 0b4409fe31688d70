/*
 * Runs the search component end to end. It starts an Elasticsearch node in this JVM and boots
 * Spring against it. It then indexes three books and searches them with paging, sorting and
 * grouping. Next it writes one employee record before the demo call, and finally deletes a book
 * and counts what remains. The Spring context and the node are shut down in finally, whatever
 * fails.
 */
package com.lc.ibps;

import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultFieldLogic;
import com.lc.ibps.base.db.model.DefaultQueryField;
import com.lc.ibps.base.framework.IBase;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.elasticsearch.ElasticsearchNode;
import com.lc.ibps.elasticsearch.utils.ElasticsearchQueryUtil;
import com.lc.ibps.elasticsearch.utils.ElasticsearchUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.elasticsearch.action.search.SearchRequest;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.domain.Sort.Direction;
import org.springframework.data.elasticsearch.annotations.Document;

/**
 * The host application's part: a Spring Boot application that scans com.lc.ibps. Its main runs the
 * component against an Elasticsearch node started in this JVM.
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class ElasticsearchExample {

	private static final String BOOKS = "example_books";

	@Document(indexName = BOOKS)
	public static class Book {
		public String id;
		public String title;
		public String shelf;
		public Integer pages;
	}

	public static void main(String[] args) {
		ElasticsearchClusterRunner node = ElasticsearchNode.start();
		// Command-line arguments enable the component and point it at the node's host:port. They
		// take precedence over any property files.
		ConfigurableApplicationContext application = new SpringApplicationBuilder(ElasticsearchExample.class).run(
				"--com.lc.db.elasticsearch.enabled=true",
				"--com.lc.db.elasticsearch.hosts=" + ElasticsearchNode.host(node));
		try {
			// Identity map of the four book fields, used both when creating the index and when
			// writing.
			Map<String, String> fields = Map.of("id", "id", "title", "title", "shelf", "shelf", "pages", "pages");
			// IBase has a single abstract method, so a lambda serves as a service whose index is
			// the books index.
			IBase<Book, String> bookService = () -> BOOKS;
			ElasticsearchUtil.createIndex(bookService, Book.class, "id", fields);
			// The third argument names the id field, as it does in createIndex. pages is written
			// as an integer.
			ElasticsearchUtil.writeDatasToElasticsearch(BOOKS, BOOKS, "id", Arrays.asList(
					Map.of("id", "1", "title", "Elasticsearch in Action", "shelf", "A", "pages", 500),
					Map.of("id", "2", "title", "Spring in Action", "shelf", "B", "pages", 400),
					Map.of("id", "3", "title", "Lucene in Action", "shelf", "A", "pages", 450)), fields);
			// Elasticsearch searches only see writes after a refresh. Without this call the
			// searches below could find nothing yet.
			ElasticsearchUtil.index(BOOKS).refresh();

			QueryFilter filter = new QueryFilter();
			// Page 1 of size 2. All three titles contain "in Action", so two rows come back while
			// the total still counts three.
			filter.setPage(new Page(1, 2));
			filter.setFieldLogic(new DefaultFieldLogic(FieldRelation.AND, new DefaultQueryField("title", QueryOP.LIKE, "in Action")));
			// Sorting by pages descending puts the 500-page book first and the 450-page book
			// second.
			filter.getFieldSortList().add(new FieldSort("pages", Direction.DESC));
			// The type map marks pages as a number, so the sort uses the numeric field rather than
			// a keyword subfield. The last argument asks term rules to use keyword subfields.
			List<Map<String, Object>> page = ElasticsearchUtil.searchForMaps(ElasticsearchQueryUtil.transfer(new String[] {BOOKS}, null, filter, Map.of("pages", "number"), true));
			// The cast works because the search returns a PageList that carries the page numbers.
			System.out.println("Page 1 of " + ((PageList<?>) page).getPageResult().getTotalCount() + " books: " + page);

			QueryFilter byShelf = new QueryFilter();
			byShelf.setPage(new Page(1, 10));
			// A group list turns the search into distinct values: one row per shelf, here A and B.
			byShelf.getFieldGroupList().add("shelf");
			System.out.println("Shelves: " + ElasticsearchUtil.searchForMaps(ElasticsearchQueryUtil.transfer(new String[] {BOOKS}, null, byShelf, true)));

			// Writes and refreshes one employee record before the demo call runs.
			ElasticsearchUtil.writeToElasticsearch("ibps_party_employee", "ibps_party_employee", "id", Map.of("id", "e1", "name", "系统管理员"), Map.of("id", "id", "name", "name"));
			ElasticsearchUtil.index("ibps_party_employee").refresh();
			System.out.print("Demo: ");
			ElasticsearchUtil.demo();

			// Deletes by document id. After the refresh, a plain SearchRequest over the index is
			// expected to count two books.
			ElasticsearchUtil.deleteFromElasticsearch(BOOKS, BOOKS, "3");
			ElasticsearchUtil.index(BOOKS).refresh();
			System.out.println("Deleted book 3, books left: " + ElasticsearchUtil.searchForMaps(new SearchRequest(BOOKS)).size());
		} finally {
			// Closing comes in finally, and ElasticsearchNode.stop cleans the temporary data
			// folder even if close fails.
			application.close();
			ElasticsearchNode.stop(node);
		}
	}
}
