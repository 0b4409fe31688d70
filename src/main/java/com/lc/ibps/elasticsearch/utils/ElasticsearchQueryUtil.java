/*
 * Turns a QueryFilter into an Elasticsearch search request, wrapped in an IbpsSearchRequest
 * together with a PageResult that holds the requested page number and size. transfer fills one
 * SearchSourceBuilder in a fixed sequence: paging, sort fields, the bool query, the fetched source
 * fields and an optional composite aggregation for grouping. The condition tree goes to transSQL.
 * It walks nested FieldLogic groups recursively and turns each DefaultQueryField into
 * Elasticsearch clauses by looking up the field's operator and relation in a static table of
 * lambdas. The isNeedKeyword flag picks, for field names and conditions alike, either the tables
 * that append ".keyword" to text fields or the ones that keep plain names. The only shared state
 * is these static tables, built once as Guava immutable maps and only read afterwards.
 */
package com.lc.ibps.elasticsearch.utils;

import com.google.common.collect.ImmutableMap;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.Collections;
import com.lc.ibps.base.db.model.DefaultFieldLogic;
import com.lc.ibps.base.db.model.DefaultQueryField;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.elasticsearch.model.IbpsSearchRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.bucket.composite.CompositeAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.composite.CompositeValuesSourceBuilder;
import org.elasticsearch.search.aggregations.bucket.composite.TermsValuesSourceBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.data.util.Pair;

/**
 * All members are static. Each transfer call builds its own request, source builder and bool
 * queries, so nothing built for one call is reused by another.
 */
public class ElasticsearchQueryUtil {

    //key:字段类型 value:筛选时需要拼接的字段名
    private static Map<String, String> fieldTypeRules = ImmutableMap.<String, String>builder()
                                                                    .put("blob", ".keyword")
                                                                    .put("clob", ".keyword")
                                                                    .put("varchar", ".keyword")
                                                                    .put("date", "")
                                                                    .put("datetime", "")
                                                                    .put("numeric", "")
                                                                    .put("number", "")
                                                                    .put("int", "").build();

    /**
     * Counterpart of fieldTypeRules, used when isNeedKeyword is false. It holds the same eight
     * type names, but every suffix is empty, so sort and group fields keep their plain lowercase
     * names. Callers read both tables with getOrDefault(..., EMPTY), so a type that is not a key
     * gets no suffix in either mode; a field typed "text" stays bare even when keywords are
     * requested.
     */
    private static Map<String, String> fieldTypeRulesEmpty = ImmutableMap.<String, String>builder()
                                                                    .put("blob", "")
                                                                    .put("clob", "")
                                                                    .put("varchar", "")
                                                                    .put("date", "")
                                                                    .put("datetime", "")
                                                                    .put("numeric", "")
                                                                    .put("number", "")
                                                                    .put("int", "").build();


    /**
     * Condition table used when isNeedKeyword is true, keyed first by operator and then by how the
     * condition joins its group. Every AND entry adds its clause straight to the group's must or
     * must_not list. Every OR entry wraps the same clause in a fresh bool query and adds that to
     * the group's should list, which lets transSQL lift OR groups out unchanged. Set, exact-match,
     * wildcard and empty-string operators target the ".keyword" subfield. Range operators,
     * BETWEEN, NOTLIKE (a match query) and the null checks use the bare field name. Each inner map
     * holds only the AND and OR keys.
     */
    private static Map<QueryOP, Map<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>> rules = ImmutableMap.<QueryOP, Map<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>>builder()
                                                                                                                         .put(QueryOP.IN,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.must(QueryBuilders.termsQuery(p.getFirst() + ".keyword", (Collection<?>) p.getSecond())))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.termsQuery(p.getFirst() + ".keyword", (Collection<?>) p.getSecond()))))

                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.NOTIN,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.mustNot(QueryBuilders.termsQuery(p.getFirst() + ".keyword", (Collection<?>) p.getSecond())))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().mustNot(QueryBuilders.termsQuery(p.getFirst() + ".keyword", (Collection<?>) p.getSecond()))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.NOT_EQUAL,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.mustNot(QueryBuilders.termQuery(p.getFirst() + ".keyword", p.getSecond())))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().mustNot(QueryBuilders.termQuery(p.getFirst() + ".keyword", p.getSecond()))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.EQUAL,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.must(QueryBuilders.termQuery(p.getFirst() + ".keyword", p.getSecond())))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.termQuery(p.getFirst() + ".keyword", p.getSecond()))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.LESS,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.must(QueryBuilders.rangeQuery(p.getFirst()).lt(p.getSecond().toString())))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.rangeQuery(p.getFirst()).lt(p.getSecond().toString()))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.LESS_EQUAL,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.must(QueryBuilders.rangeQuery(p.getFirst()).lte(p.getSecond().toString())))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.rangeQuery(p.getFirst()).lte(p.getSecond().toString()))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.GREAT,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.must(QueryBuilders.rangeQuery(p.getFirst()).gt(p.getSecond().toString())))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.rangeQuery(p.getFirst()).gt(p.getSecond().toString()))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.GREAT_EQUAL,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.must(QueryBuilders.rangeQuery(p.getFirst()).gte(p.getSecond().toString())))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.rangeQuery(p.getFirst()).gte(p.getSecond().toString()))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.LEFT_LIKE,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.must(QueryBuilders.wildcardQuery(p.getFirst() + ".keyword", "*" + p.getSecond())))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.wildcardQuery(p.getFirst() + ".keyword", "*" + p.getSecond()))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.RIGHT_LIKE,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.must(QueryBuilders.wildcardQuery(p.getFirst() + ".keyword", p.getSecond() + "*")))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.wildcardQuery(p.getFirst() + ".keyword", p.getSecond() + "*"))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.LIKE,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.must(QueryBuilders.wildcardQuery(p.getFirst() + ".keyword", "*" + p.getSecond() + "*")))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.wildcardQuery(p.getFirst() + ".keyword", "*" + p.getSecond() + "*"))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.NOTLIKE,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.mustNot(QueryBuilders.matchQuery(p.getFirst(), p.getSecond())))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().mustNot(QueryBuilders.matchQuery(p.getFirst(), p.getSecond()))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.IS_EMPTY,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.must(QueryBuilders.termQuery(p.getFirst() + ".keyword", "")))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.termQuery(p.getFirst() + ".keyword", ""))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.NOTEMPTY,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.mustNot(QueryBuilders.termQuery(p.getFirst() + ".keyword", "")))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().mustNot(QueryBuilders.termQuery(p.getFirst() + ".keyword", ""))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.NOTNULL,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.must(QueryBuilders.existsQuery(p.getFirst())))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.existsQuery(p.getFirst()))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.IS_NULL,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND,
                                                                                                                                              (q, p) -> q.mustNot(QueryBuilders.existsQuery(p.getFirst())))
                                                                                                                                         .put(FieldRelation.OR,
                                                                                                                                              (q, p) -> q.should(QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(p.getFirst()))))
                                                                                                                                         .build())
                                                                                                                         .put(QueryOP.BETWEEN,
                                                                                                                              ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                         .put(FieldRelation.AND, (q, p) -> {
                                                                                                                                             // BETWEEN needs both bounds at once, so the value
                                                                                                                                             // must arrive as a List. Any other type, including
                                                                                                                                             // null, fails here before a query is built.
                                                                                                                                             if (!(p.getSecond() instanceof List)) {
                                                                                                                                                 throw new IllegalArgumentException("the value of queryField must be List");
                                                                                                                                             }
                                                                                                                                             // Unchecked cast; the elements may be of any type
                                                                                                                                             // because only their toString text is used.
                                                                                                                                             List<Object> objList = (List<Object>) p.getSecond();
                                                                                                                                             // Builds one inclusive range with the first element
                                                                                                                                             // as the lower bound and the second as the upper.
                                                                                                                                             // For [10, 20] the clause is gte "10" and lte "20",
                                                                                                                                             // so 10 and 20 themselves match. A list with fewer
                                                                                                                                             // than two elements throws
                                                                                                                                             // IndexOutOfBoundsException, a null element throws
                                                                                                                                             // NullPointerException, and elements after the
                                                                                                                                             // second are ignored.
                                                                                                                                             q.must(QueryBuilders.rangeQuery(p.getFirst()).gte(objList.get(0).toString()).lte(objList.get(1).toString()));
                                                                                                                                         })
                                                                                                                                         .put(FieldRelation.OR, (q, p) -> {
                                                                                                                                             // Same List check as the AND form; the OR form
                                                                                                                                             // differs only in where the resulting range is
                                                                                                                                             // placed.
                                                                                                                                             if (!(p.getSecond() instanceof List)) {
                                                                                                                                                 throw new IllegalArgumentException("the value of queryField must be List");
                                                                                                                                             }
                                                                                                                                             List<Object> objList = (List<Object>) p.getSecond();
                                                                                                                                             // The range is wrapped in its own bool must and
                                                                                                                                             // added as a should clause. This is the same shape
                                                                                                                                             // as every other OR entry, so transSQL can move it
                                                                                                                                             // into the parent's should list unchanged.
                                                                                                                                             q.should(QueryBuilders.boolQuery().must(QueryBuilders.rangeQuery(p.getFirst()).gte(objList.get(0).toString()).lte(objList.get(1).toString())));
                                                                                                                                         })
                                                                                                                                         .build())
                                                                                                                         .build();


    /**
     * Condition table used when isNeedKeyword is false. Set, equality and empty-string operators
     * query the bare field name, because the appended "" changes nothing, so they rely on the
     * field itself being mapped for exact terms. Range, BETWEEN, NOTLIKE and null entries are the
     * same as in rules. The three wildcard operators still target the ".keyword" subfield, so
     * LIKE-style conditions build the same query in both modes. Example: EQUAL on "status" with
     * value "A" becomes term status="A" here, but term status.keyword="A" in rules.
     */
    private static Map<QueryOP, Map<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>> rulesEmpty = ImmutableMap.<QueryOP, Map<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>>builder()
                                                                                                                                 .put(QueryOP.IN,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.must(QueryBuilders.termsQuery(p.getFirst() + "", (Collection<?>) p.getSecond())))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.termsQuery(p.getFirst() + "", (Collection<?>) p.getSecond()))))

                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.NOTIN,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.mustNot(QueryBuilders.termsQuery(p.getFirst() + "", (Collection<?>) p.getSecond())))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().mustNot(QueryBuilders.termsQuery(p.getFirst() + "", (Collection<?>) p.getSecond()))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.NOT_EQUAL,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.mustNot(QueryBuilders.termQuery(p.getFirst() + "", p.getSecond())))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().mustNot(QueryBuilders.termQuery(p.getFirst() + "", p.getSecond()))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.EQUAL,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.must(QueryBuilders.termQuery(p.getFirst() + "", p.getSecond())))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.termQuery(p.getFirst() + "", p.getSecond()))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.LESS,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.must(QueryBuilders.rangeQuery(p.getFirst()).lt(p.getSecond().toString())))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.rangeQuery(p.getFirst()).lt(p.getSecond().toString()))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.LESS_EQUAL,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.must(QueryBuilders.rangeQuery(p.getFirst()).lte(p.getSecond().toString())))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.rangeQuery(p.getFirst()).lte(p.getSecond().toString()))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.GREAT,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.must(QueryBuilders.rangeQuery(p.getFirst()).gt(p.getSecond().toString())))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.rangeQuery(p.getFirst()).gt(p.getSecond().toString()))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.GREAT_EQUAL,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.must(QueryBuilders.rangeQuery(p.getFirst()).gte(p.getSecond().toString())))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.rangeQuery(p.getFirst()).gte(p.getSecond().toString()))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.LEFT_LIKE,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.must(QueryBuilders.wildcardQuery(p.getFirst() + ".keyword", "*" + p.getSecond())))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.wildcardQuery(p.getFirst() + ".keyword", "*" + p.getSecond()))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.RIGHT_LIKE,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.must(QueryBuilders.wildcardQuery(p.getFirst() + ".keyword", p.getSecond() + "*")))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.wildcardQuery(p.getFirst() + ".keyword", p.getSecond() + "*"))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.LIKE,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.must(QueryBuilders.wildcardQuery(p.getFirst() + ".keyword", "*" + p.getSecond() + "*")))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.wildcardQuery(p.getFirst() + ".keyword", "*" + p.getSecond() + "*"))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.NOTLIKE,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.mustNot(QueryBuilders.matchQuery(p.getFirst(), p.getSecond())))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().mustNot(QueryBuilders.matchQuery(p.getFirst(), p.getSecond()))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.IS_EMPTY,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.must(QueryBuilders.termQuery(p.getFirst() + "", "")))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.termQuery(p.getFirst() + "", ""))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.NOTEMPTY,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.mustNot(QueryBuilders.termQuery(p.getFirst() + "", "")))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().mustNot(QueryBuilders.termQuery(p.getFirst() + "", ""))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.NOTNULL,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.must(QueryBuilders.existsQuery(p.getFirst())))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().must(QueryBuilders.existsQuery(p.getFirst()))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.IS_NULL,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND,
                                                                                                                                                      (q, p) -> q.mustNot(QueryBuilders.existsQuery(p.getFirst())))
                                                                                                                                                 .put(FieldRelation.OR,
                                                                                                                                                      (q, p) -> q.should(QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(p.getFirst()))))
                                                                                                                                                 .build())
                                                                                                                                 .put(QueryOP.BETWEEN,
                                                                                                                                      ImmutableMap.<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                                                                                                                                                 .put(FieldRelation.AND, (q, p) -> {
                                                                                                                                                     // As in rules, the BETWEEN value must be a List; a
                                                                                                                                                     // null or scalar value throws
                                                                                                                                                     // IllegalArgumentException.
                                                                                                                                                     if (!(p.getSecond() instanceof List)) {
                                                                                                                                                         throw new IllegalArgumentException("the value of queryField must be List");
                                                                                                                                                     }
                                                                                                                                                     List<Object> objList = (List<Object>) p.getSecond();
                                                                                                                                                     // Both bounds come from positions 0 and 1 as strings
                                                                                                                                                     // and both are inclusive; for ["a", "m"] the range
                                                                                                                                                     // is gte "a" lte "m". Lists shorter than two fail
                                                                                                                                                     // with IndexOutOfBoundsException, and a null element
                                                                                                                                                     // fails with NullPointerException.
                                                                                                                                                     q.must(QueryBuilders.rangeQuery(p.getFirst()).gte(objList.get(0).toString()).lte(objList.get(1).toString()));
                                                                                                                                                 })
                                                                                                                                                 .put(FieldRelation.OR, (q, p) -> {
                                                                                                                                                     // The OR variant performs the same List check before
                                                                                                                                                     // touching the value.
                                                                                                                                                     if (!(p.getSecond() instanceof List)) {
                                                                                                                                                         throw new IllegalArgumentException("the value of queryField must be List");
                                                                                                                                                     }
                                                                                                                                                     List<Object> objList = (List<Object>) p.getSecond();
                                                                                                                                                     // Added as should(bool(must(range))), the shape
                                                                                                                                                     // transSQL expects from every OR entry when it
                                                                                                                                                     // flattens or nests groups.
                                                                                                                                                     q.should(QueryBuilders.boolQuery().must(QueryBuilders.rangeQuery(p.getFirst()).gte(objList.get(0).toString()).lte(objList.get(1).toString())));
                                                                                                                                                 })
                                                                                                                                                 .build())
                                                                                                                                 .build();
    /**
     * Default suffix returned when a type name is not a key of the chosen suffix table.
     */
    private static final String EMPTY = "";
    private static final String WILDCARD = "*";
    private static final String KEYWORD = ".keyword";

    
    /**
     * Convenience overload with no field type map. Passing null makes every sort and group field
     * count as "varchar", so with isNeedKeyword true each such field gets ".keyword" appended.
     * Example: sorting on "Name" becomes a sort on "name.keyword".
     */
    public static IbpsSearchRequest transfer(String[] index, String[] type,QueryFilter queryFilter, boolean isNeedKeyword) {
    	return transfer(index, type, queryFilter, null, isNeedKeyword);        
    }

    /**
     * Builds the request in this order: paging, sorting, conditions, fetched fields, grouping. It
     * then attaches the source and prepares the page echo. fieldTypeMap maps lowercase field names
     * to type names such as "int" or "varchar"; a field missing from it, or a null map, is treated
     * as "varchar". queryFilter must not be null, because its getters are called without a check,
     * and index and its entries must be non-null for toLowerCase.
     */
    public static IbpsSearchRequest transfer(String[] index, @Deprecated String[] type,QueryFilter queryFilter, Map<String, String> fieldTypeMap, boolean isNeedKeyword) {
        // Index names are lowercased because Elasticsearch only accepts lowercase index names;
        // "Orders" becomes "orders".
        SearchRequest request = new SearchRequest(toLowerCase(index));

        // Fresh source builder for each call; every later section only adds to it.
        SearchSourceBuilder sourceBuilder = SearchSourceBuilder.searchSource();

        // Without a page, from and size are never set, so Elasticsearch's defaults apply to the
        // hits.
        if (Objects.nonNull(queryFilter.getPage())) {
            // The hit offset is taken from the page's start index as it stands; it is not derived
            // here from page number and size.
            sourceBuilder.from(queryFilter.getPage().getStartIndex());
            // The page size limits hits per response, and the same value later also caps the
            // number of composite buckets.
            sourceBuilder.size(queryFilter.getPage().getPageSize());
        }

        //排序字段
        if (Collections.isNotEmpty(queryFilter.getFieldSortList())) {
            // Sort fields are added in list order, so the first entry is the primary sort key and
            // later ones only break ties.
            queryFilter.getFieldSortList().forEach(fieldSort -> {
                // Lowercased before both the type lookup and the sort, so fieldTypeMap keys must
                // be lowercase to be found.
                String fieldName = fieldSort.getField().toLowerCase();
                // The table comes from the same flag for every field, so all sort fields in one
                // request follow one suffix policy.
                Map<String, String> selectedFieldTypeRules = isNeedKeyword ? fieldTypeRules : fieldTypeRulesEmpty;
                // Two-step lookup: the field name gives a type (default "varchar"), then the type
                // gives a suffix (default EMPTY). With isNeedKeyword true: "name" typed "varchar"
                // gives "name.keyword", "age" typed "int" gives "age", and "memo" typed "text"
                // gives "memo" because "text" is not a table key. With isNeedKeyword false all
                // three stay bare.
                fieldName = fieldName + selectedFieldTypeRules.getOrDefault(fieldTypeMap == null ? "varchar" : fieldTypeMap.getOrDefault(fieldName, "varchar"), EMPTY);
                // The direction's enum name must equal a SortOrder constant name (ASC or DESC);
                // otherwise valueOf throws IllegalArgumentException and no request is built.
                sourceBuilder.sort(fieldName, SortOrder.valueOf(fieldSort.getDirection().name()));
            });
        }

        //字段查询条件
        if (Objects.nonNull(queryFilter.getFieldLogic()) && Collections.isNotEmpty(queryFilter.getFieldLogic().getWhereClauses())) {
            // Root bool query for the whole request. transSQL attaches the top group to it and
            // returns this same object, so its return value is not read here.
            BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
            // The top group's own relation decides how it is attached. AND makes it a single must
            // clause of the root, NOT makes it a single must_not clause, and OR spreads its
            // clauses into the root's should list. Example: a top OR group holding EQUAL a=1 and
            // EQUAL b=2, both with relation OR, leaves the root with two should clauses and
            // nothing else. Elasticsearch then requires at least one of them to match.
            transSQL(queryFilter.getFieldLogic(), queryBuilder, queryFilter.getFieldLogic().getFieldRelation(), isNeedKeyword);
            // Set only when conditions exist. Without it the source carries no query and
            // Elasticsearch matches all documents of the indices.
            sourceBuilder.query(queryBuilder);
        }

        //需要返回的字段
        if (Objects.nonNull(queryFilter.getFieldFetchList()) && Collections.isNotEmpty(queryFilter.getFieldFetchList())) {
            // Names are passed as includes with no excludes, so only the listed fields are
            // returned in each hit's _source.
            sourceBuilder.fetchSource(queryFilter.toFieldFetchArray(), null);
        }

        //分组查询
        if (Objects.nonNull(queryFilter.getFieldGroupList()) && Collections.isNotEmpty(queryFilter.getFieldGroupList())) {
            // Composite sources keep list order, and that order is also the order of the keys in
            // each bucket.
            List<CompositeValuesSourceBuilder<?>> sources = new ArrayList<>();
            // Grouping fields go through the same lowercase-and-suffix steps as sort fields.
            queryFilter.getFieldGroupList().forEach(fieldGroup -> {
                // The lowercased name is both the source name, which is the key name in each
                // bucket, and the base for the suffixed field.
                String fieldName = fieldGroup.toLowerCase();
                // Chosen from the same flag for each field, so every group field in one request
                // uses one suffix policy.
                Map<String, String> selectedFieldTypeRules = isNeedKeyword ? fieldTypeRules : fieldTypeRulesEmpty;
                // Same two-step suffix lookup as for sorting. A group on "dept" typed "varchar"
                // with isNeedKeyword true aggregates over "dept.keyword", while its bucket key
                // stays named "dept".
                String field = fieldName + selectedFieldTypeRules.getOrDefault(fieldTypeMap == null ? "varchar" : fieldTypeMap.getOrDefault(fieldName, "varchar"), EMPTY);
                // One terms source per grouping field, so each bucket stands for one distinct
                // combination of values. missingBucket(true) keeps documents that lack the field
                // in a bucket with a null key instead of leaving them out.
                TermsValuesSourceBuilder terms = new TermsValuesSourceBuilder(fieldName)
                        .field(field)
                        .missingBucket(true);
                // Sources are appended in loop order; the composite key order therefore follows
                // getFieldGroupList.
                sources.add(terms);
            });

            // All grouping fields form a single composite aggregation named "data_buckets", the
            // name under which its buckets appear in the response.
            CompositeAggregationBuilder composite = new CompositeAggregationBuilder("data_buckets", sources);
            // The number of buckets per response equals the page size; without a page the node's
            // default applies.
            if (Objects.nonNull(queryFilter.getPage())) {
                composite.size(queryFilter.getPage().getPageSize());
            }
            // The aggregation runs over the documents the query matches, so buckets only cover
            // documents that satisfy the conditions.
            sourceBuilder.aggregation(composite);
            // Total-hit counting is switched off for grouped requests, so the response does not
            // report an exact total; grouped results are read from the buckets.
            sourceBuilder.trackTotalHits(false);
        }

        request.source(sourceBuilder);

        // The page result stays empty when the filter has no page.
        PageResult pageResult = new PageResult();
        // The page number and size, when there is a page, are echoed back for the caller to build
        // the result.
        if (Objects.nonNull(queryFilter.getPage())) {
            pageResult.setPage(queryFilter.getPage().getPageNo());
            pageResult.setLimit(queryFilter.getPage().getPageSize());
        }

        return new IbpsSearchRequest(request, pageResult);
    }

    
    /**
     * Recursive translation of one FieldLogic group. It builds a new bool query for this group's
     * own where clauses and recurses into nested groups, passing this group's builder as their
     * parent. It then attaches the finished group to baseQueryBuilder according to relation and
     * returns baseQueryBuilder itself. Recursion depth equals the nesting depth of the FieldLogic
     * tree.
     */
    private static QueryBuilder transSQL(FieldLogic fieldLogic, BoolQueryBuilder baseQueryBuilder, FieldRelation relation, boolean isNeedKeyword) {
		// Each group gets its own builder, so its clauses can either be joined as one unit or
		// spread into the parent.
		BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        // Chosen in every recursive call from the same flag, so one request never mixes the two
        // condition tables.
        Map<QueryOP, Map<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>> selectedRules =isNeedKeyword ? rules : rulesEmpty;
        // Clauses are processed and appended in list order, so the generated query keeps the
        // filter's order.
        fieldLogic.getWhereClauses().forEach((whereClause) -> {
            // Only DefaultQueryField and DefaultFieldLogic are translated; a where clause of any
            // other type has no effect on the query.
            if (whereClause instanceof DefaultQueryField) {
            	DefaultQueryField queryField = ((DefaultQueryField) whereClause);
                // The field's own relation picks the AND or OR lambda for this condition. It is
                // separate from the group relation passed to transSQL.
                FieldRelation fieldRelation = queryField.getFieldRelation();
                //并非所有查询转换(TO Elasticsearch语句)都处理
                if (!selectedRules.containsKey(queryField.getCompare())) {
                    // An operator missing from the table stops the whole translation with a
                    // BaseException carrying the operator's op text. Both tables contain the same
                    // seventeen operators.
                    throw new BaseException(StateEnum.ILLEGAL_UNSUPPORTED_OPERATION.getCode(), String.format(StateEnum.ILLEGAL_UNSUPPORTED_OPERATION.getText(), queryField.getCompare().op()), queryField.getCompare().op());
                }
                // Inner map for this operator, holding one lambda per field relation.
                Map<FieldRelation, BiConsumer<BoolQueryBuilder, Pair<String, Object>>> biMap = selectedRules.get(queryField.getCompare());
                // Inner maps hold only AND and OR, so the condition's relation must be one of
                // these two for bi to be non-null.
                BiConsumer<BoolQueryBuilder, Pair<String, Object>> bi = biMap.get(fieldRelation);

                // The field name is lowercased before it reaches the lambda, and the value is the
                // condition's real value; IN and NOTIN expect a Collection and BETWEEN a List.
                // Example: EQUAL on "Status" with "A" and relation AND, with isNeedKeyword true,
                // adds must term status.keyword="A" to this group.
                bi.accept(queryBuilder, Pair.of(queryField.getField().toLowerCase(), queryField.getRealValue()));
            } else if (whereClause instanceof DefaultFieldLogic) {
            	// A nested group carries its own relation, read just below.
            	DefaultFieldLogic subFieldLogic = ((DefaultFieldLogic) whereClause);
                // The nested group uses this group's builder as its parent, so its AND, NOT or OR
                // relation decides how it appears inside this group, not at the root.
                transSQL(subFieldLogic, queryBuilder, subFieldLogic.getFieldRelation(), isNeedKeyword);
            }
        });

        // Decides how this group's conditions join the parent. OR copies each clause of the group
        // into the parent's should list, so the group's own wrapper is dropped. AND adds the whole
        // group as one must clause of the parent. NOT adds it as one must_not clause. A relation
        // outside these three adds nothing to the parent.
        switch (relation) {
            // Example: an OR group holding one AND condition a=1 has a single must term on a;
            // after flattening, the parent gets that term alone as a should clause.
            case OR: {
                // Must and should entries move up as they are; each must_not entry moves up
                // wrapped in its own negation.
                Iterator<QueryBuilder> queryIterator = queryBuilder.must().iterator();
                // Each must clause becomes a separate alternative in the parent. AND conditions
                // a=1 and b=2 inside an OR group therefore become two should clauses of the
                // parent, matching documents with either value.
                while (queryIterator.hasNext()) {
                    QueryBuilder query = queryIterator.next();
                    baseQueryBuilder.should(query);
                }
                // Should entries are already wrapped bool queries built by the OR lambdas, so they
                // move up as is.
                queryBuilder.should().forEach(baseQueryBuilder::should);
                // Wrapping keeps the negation: a must_not term on x becomes should(bool(must_not
                // x)), which matches documents where x does not hold.
                queryBuilder.mustNot().forEach(query -> baseQueryBuilder.should(QueryBuilders.boolQuery().mustNot(query)));
                break;
            }
            case AND: {
                // The whole group becomes one must clause, so its internal must, must_not and
                // should lists keep their meaning inside it.
                baseQueryBuilder.must(queryBuilder);
                break;
            }
            case NOT: {
                // The whole group is negated: any document that matches the group is excluded.
                baseQueryBuilder.mustNot(queryBuilder);
                break;
            }
        }
        // Returns the parent that was passed in, now holding this group; the caller's builder is
        // changed in place.
        return baseQueryBuilder;
    }

    /**
     * Returns a new array of the same length with each name lowercased by String.toLowerCase under
     * the default locale. An empty array gives an empty array, and the input array is left
     * unchanged.
     */
    private static String[] toLowerCase(String[] names) {
        String[] result = new String[names.length];
        for(int i=0;i<names.length;i++) {
            // A null entry throws NullPointerException here.
            result[i] = names[i].toLowerCase();
        }
        return result;
    }

}
