/*
 * Static helpers over Spring Data Elasticsearch and the high-level REST client, both fetched from
 * the application context on each call. Writes turn an object into JSON and pick fields through a
 * name mapping. Index creation adds the mapping, then writes and deletes one mock document.
 * searchForMaps runs a SearchRequest and turns either the rows of a composite aggregation named
 * data_buckets or the sources of the hits into maps, wrapping them in a PageList when page data is
 * supplied. autoSetMaxResultWindow schedules repeated HTTP PUTs on every host that raise the index
 * max_result_window and the cluster search.max_buckets, each guarded by a unique handler
 * validator.
 */
package com.lc.ibps.elasticsearch.utils;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.Method;

import com.google.common.collect.Lists;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.IBase;
import com.lc.ibps.base.framework.data.logger.utils.ByteBuddyUtil;
import com.lc.ibps.base.framework.data.logger.utils.ReflectionMockUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.cloud.utils.ScheduledUtil;
import com.lc.ibps.elasticsearch.model.IbpsSearchRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.http.HttpHost;
import org.apache.http.entity.ContentType;
import org.apache.lucene.search.TotalHits;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.composite.ParsedComposite;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.IndexOperations;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.data.elasticsearch.core.query.IndexQuery;
import org.springframework.data.elasticsearch.core.query.IndexQueryBuilder;

public class ElasticsearchUtil {

	private final static Logger LOGGER = LoggerFactory.getLogger(ElasticsearchUtil.class);

	/**
	 * ElasticsearchRestTemplate Template
	 *
	 * @return ElasticsearchRestTemplate
	 */
	public static ElasticsearchRestTemplate template() {
		// The bean is looked up in the container on every call, so this only works once the
		// context holds it. A missing bean surfaces as a BaseException rather than a null.
		ElasticsearchRestTemplate elasticsearchRestTemplate = AppUtil.getBean(ElasticsearchRestTemplate.class);
		if (elasticsearchRestTemplate == null) {
			throw new BaseException(StateEnum.ERROR_SYSTEM_NOTFOUND_ELASTICSEARCHRESTTEMPLATE.getCode(), StateEnum.ERROR_SYSTEM_NOTFOUND_ELASTICSEARCHRESTTEMPLATE.getText());
		}
		return elasticsearchRestTemplate;
	}

	/**
	 * 获取容器中的RestHighLevelClient
	 * @return
	 */
	public static RestHighLevelClient client() {
		// The same lookup pattern as template(), used by searchForMaps for raw SearchRequest
		// execution.
		RestHighLevelClient restHighLevelClient = AppUtil.getBean(RestHighLevelClient.class);
		if (restHighLevelClient == null) {
			throw new BaseException(StateEnum.ERROR_SYSTEM_NOTFOUND_RESTHIGHLEVELCLIENT.getCode(), StateEnum.ERROR_SYSTEM_NOTFOUND_RESTHIGHLEVELCLIENT.getText());
		}
		return restHighLevelClient;
	}


	/**
	 * 获取索引操作对象
	 *
	 * @param indexName
	 * @return
	 */
	public static IndexOperations index(String indexName) {

		if(StringUtil.isBlank(indexName)){
			throw new BaseException(StateEnum.ERROR_SYSTEM_NOTFOUND_RESTHIGHLEVELCLIENT.getCode(), StateEnum.ERROR_SYSTEM_NOTFOUND_RESTHIGHLEVELCLIENT.getText());
		}

		// Elasticsearch index names must be lowercase. The write and delete helpers lowercase the
		// name in the same way, so "Ibps_User" and "ibps_user" address one index.
		IndexCoordinates indexCoordinates = IndexCoordinates.of(indexName.toLowerCase());

		return template().indexOps(indexCoordinates);
	}

	/**
	 * index是否存在
	 * @param indexName
	 * @return
	 */
	public static boolean indexExists(String indexName) {
		return index(indexName).exists();
	}

	/**
	 * 创建索引
	 *
	 * @param index
	 * @param clazz
	 */
	public static void createIndex(String index, Class<?> clazz) {
		// The index must exist before putMapping can apply the mapping derived from the class, so
		// create has to come first.
		IndexOperations indexOperations = index(index);
		indexOperations.create();
		indexOperations.putMapping(clazz);
	}

	/**
	 * One monitor shared by every createIndex call in this class. It makes the exists check and
	 * the creation a single step, so two concurrent callers cannot both try to create the same
	 * index.
	 */
	private static Integer lock = 0;

	/**
	 * 创建索引
	 *
	 * @param base     数据处理Service
	 * @param clazz    PO实体类
	 * @param idAttribute 默认ID，当前端数据中json串中有 id 时，使用该值替换原默认的id;
	 *                 例如:用户表，如果使用主键ID作为ID就显得不那么友好，这时可以自定义为用户名等。
	 *                 注意：这个要和业务中一致，帮助类使用默认主键ID，业务中就要使用主键ID
	 * @param fieldAttributeSetting   mysql的字段与ELK中的字段映射关系，例如: 参数的 userId 与数据库的 user_id 对应
	 */
	public static void createIndex(IBase<?, ?> base, Class<?> clazz, String idAttribute, Map<String, String> fieldAttributeSetting) {
		try {
			// Reads the indexName of the class's @Document annotation; a missing annotation throws
			// and is logged below. When it differs from the service's index, the class is replaced
			// by the one ByteBuddyUtil returns before the mapping is built.
			String primaryIndexName = getDocumentIndexValue(clazz);
			String index = base.getElasticsearchIndex();

			if (!index.equals(primaryIndexName)) {
				clazz = ByteBuddyUtil.createElasticsearchDynamicSubPoClass(clazz);
			}

			synchronized (lock) {
				if (!indexExists(index)) {
					// 创建索引
					createIndex(index, clazz);
					// 使用模拟数据向索引写入一条数据
					Object data = ReflectionMockUtil.mock(clazz, idAttribute);
					// The mock object goes through the same field mapping path as real writes, and
					// the returned id is used to remove it again, so the new index ends up with no
					// documents.
					String id = ElasticsearchUtil.writeToElasticsearch(index, index, idAttribute, data, fieldAttributeSetting);
					// 删除模拟写入的数据
					deleteFromElasticsearch(index, index, id);
				}
			}
		} catch (Exception e) {
			// Every failure is logged rather than rethrown, so the caller carries on even if the
			// index was not created.
			LOGGER.error("初始化索引失败，详细请查看:", e);
		}
	}

	/**
	 * 将数据写入ELK索引
	 *
	 * @param indexName            索引名称
	 * @param indexType            索引类型
	 * @param idAttribute 默认ID，当前端数据中json串中有 id 时，使用该值替换原默认的id;
	 *                    例如:用户表，如果使用主键ID作为ID就显得不那么友好，这时可以自定义为用户名等。
	 *                    注意：这个要和业务中一致，帮助类使用默认主键ID，业务中就要使用主键ID
	 * @param dataObject           mysql的记录对象，使用 Object，为了刚方法最大限度通用
	 * @param fieldAttributeSetting mysql的字段与ELK中的字段映射关系，例如: 参数的 userId 与数据库的 user_id 对应
	 */
	public static String writeToElasticsearch(String indexName, @Deprecated String indexType, String idAttribute, Object dataObject, Map<String, String> fieldAttributeSetting) {
		// The object is serialized once. Each mapping entry stores the JSON attribute named by its
		// value under its key. For example, {"name":"userName"} with JSON
		// {"id":"7","userName":"amy"} and idAttribute "id" gives source {"name":"amy"} and
		// document id "7". Unmapped attributes are not stored.
		Iterator<Map.Entry<String, String>> iterator = fieldAttributeSetting.entrySet().iterator();
		Map<String, Object> dataMap = new HashMap<>();
		String jsonData = JacksonUtil.toJsonString(dataObject);
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			dataMap.put(entry.getKey(), JacksonUtil.get(jsonData, entry.getValue()));
		}
		// The id comes from the same JSON. Indexing under an existing id replaces that document
		// instead of adding a second one.
		String id = JacksonUtil.get(jsonData, idAttribute).toString();
		List<IndexQuery> querys = new ArrayList<>();
		querys.add(new IndexQueryBuilder().withId(id).withSource(JacksonUtil.toJsonString(dataMap)).build());
		template().bulkIndex(querys, IndexCoordinates.of(indexName.toLowerCase()));
		return id;
	}
	/**
	 * 将多条数据写入ELK索引
	 *
	 * @param indexName             索引名称
	 * @param indexType             索引类型
	 * @param idAttribute  默认ID，当前端数据中json串中有 id 时，使用该值替换原默认的id;
	 *                     例如:用户表，如果使用主键ID作为ID就显得不那么友好，这时可以自定义为用户名等。
	 *                     注意：这个要和业务中一致，帮助类使用默认主键ID，业务中就要使用主键ID
	 * @param dataObjects           mysql的记录对象，使用 Object，为了刚方法最大限度通用
	 * @param fieldAttributeSetting mysql的字段与ELK中的字段映射关系，例如: 参数的 userId 与数据库的 user_id 对应
	 */
	public static List<String> writeDatasToElasticsearch(String indexName, String indexType, String idAttribute, List<?> dataObjects, Map<String, String> fieldAttributeSetting) {
		// Empty input returns an empty list and sends no request.
		if(BeanUtils.isEmpty(dataObjects)){
			return Collections.emptyList();
		}

		List<IndexQuery> querys = new ArrayList<>();
		List<String> ids = new ArrayList<>();
		for(Object dataObject : dataObjects){
			Map<String, Object> dataMap = new HashMap<>();
			String jsonData = JacksonUtil.toJsonString(dataObject);
			String id = JacksonUtil.get(jsonData, idAttribute).toString();
			ids.add(id);
			Iterator<Map.Entry<String, String>> iterator = fieldAttributeSetting.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				dataMap.put(entry.getKey(), JacksonUtil.get(jsonData, entry.getValue()));
			}
			querys.add(new IndexQueryBuilder().withId(id).withSource(JacksonUtil.toJsonString(dataMap)).build());

		}
		// All documents go out in one bulk request. The ids are returned in input order, matching
		// the order of the data objects.
		template().bulkIndex(querys, IndexCoordinates.of(indexName.toLowerCase()));

		return ids;
	}

	/**
	 * 删除索引中的数据
	 *
	 * @param indexName
	 * @param indexType
	 * @param id
	 */
	public static void deleteFromElasticsearch(String indexName, String indexType, String id) {
		// indexType is not used; the delete is by document id alone within the lowercased index.
		template().delete(id, IndexCoordinates.of(indexName.toLowerCase()));
	}

	private static String getDocumentIndexValue(Class<?> clazz) {
		if(Objects.isNull(clazz)) {
			return "";
		}
		final Document document = clazz.getAnnotation(Document.class);
		if(Objects.isNull(document)) {
			throw new BaseException(StateEnum.ERROR_SYSTEM_HASNT_ANNOTATION_OF_DOCUMENT.getCode(), String.format(StateEnum.ERROR_SYSTEM_HASNT_ANNOTATION_OF_DOCUMENT.getText(), clazz.getCanonicalName()), clazz.getCanonicalName());
		}
		return document.indexName();
	}

	public static List<Map<String, Object>> searchForMaps(final SearchRequest request) {
		// No page data is attached, so the result is a plain list and no total is computed.
		return searchForMaps(new IbpsSearchRequest(request, null));
	}

	public static List<Map<String, Object>> searchForMaps(final IbpsSearchRequest ibpsSearchRequest) {

		try {

			// A missing request yields null, not an empty list, so callers must check for null.
			if(ibpsSearchRequest == null || ibpsSearchRequest.getRequest() == null){
				return null;
			}

			SearchRequest request = ibpsSearchRequest.getRequest();

			PageResult pageResult = ibpsSearchRequest.getPageResult();

			boolean pageable = pageResult != null;

			RestHighLevelClient restHighLevelClient = client();

			SearchResponse searchResponse = restHighLevelClient.search(request, RequestOptions.DEFAULT);

			List<Map<String, Object>> maps = new ArrayList<>();

			//判断当前结果是什么样的返回
			boolean isComposite = isComposite(searchResponse);
			// The bucket path sets no total count on the page result; only the hits path below
			// fills it in.
			if(isComposite){//分桶聚合的结果
				maps = bucketAsMaps(searchResponse);
				if(pageable){
					PageList<Map<String, Object>> pageMaps = new PageList<>(maps);
					pageMaps.setPageResult(pageResult);
					return pageMaps;
				}else{
					return maps;
				}

			}else{// hits 返回数据
				maps = sourceAsMaps(searchResponse);

				if(!pageable) return maps;

				PageList<Map<String, Object>> pageMaps = new PageList<>(maps);
				// The total is the hit count the response reports for the whole query, not the
				// number of rows on this page.
				TotalHits totalHits = searchResponse.getHits().getTotalHits();
				long total = totalHits.value;
				pageResult.setTotalCount((int) total);
				pageMaps.setPageResult(pageResult);
				return pageMaps;
			}


		} catch (final Exception e) {
			// Any failure, including I/O from the search call, is rethrown wrapped in
			// BaseException.
			throw new BaseException(e);
		}
	}

	private static boolean isComposite(final SearchResponse searchResponse) {
		Aggregations aggregations = searchResponse.getAggregations();
		if(Objects.isNull(aggregations)) return false;
		// Only an aggregation named data_buckets selects the bucket path. A response with other
		// aggregations is still read from its hits.
		Aggregation aggregation = aggregations.get("data_buckets");
		return Objects.nonNull(aggregation);
	}

	public static List<Map<String, Object>> bucketAsMaps(final SearchResponse searchResponse) {
		if (searchResponse == null) {
			throw new BaseException(StateEnum.ERROR_SYSTEM_SEARCHRESPONSE_NULL.getCode(), StateEnum.ERROR_SYSTEM_SEARCHRESPONSE_NULL.getText());
		}

		Aggregations aggregations = searchResponse.getAggregations();
		Aggregation aggregation = aggregations.get("data_buckets");
		if(Objects.nonNull(aggregation)) {
			// The cast expects data_buckets to be a composite aggregation.
			ParsedComposite composite = (ParsedComposite)aggregation;
			return bucketAsMaps(composite);
		}
		return Lists.newArrayList();
	}

	public static List<Map<String, Object>> bucketAsMaps(ParsedComposite composite) {
		// Each bucket's key map becomes one row, and doc counts are not included. For example,
		// sources dept and status give rows like {"dept":"A","status":1}.
		List<ParsedComposite.ParsedBucket> parsedBuckets = composite.getBuckets();
		List<Map<String, Object>> maps = new ArrayList<>();
		if (parsedBuckets == null || parsedBuckets.size() <= 0) {
			return maps;
		}

		for (ParsedComposite.ParsedBucket bucket : parsedBuckets) {
			maps.add(bucket.getKey());
		}

		return maps;
	}


	public static List<Map<String, Object>> sourceAsMaps(final SearchResponse searchResponse) {
		if (searchResponse == null) {
			throw new BaseException(StateEnum.ERROR_SYSTEM_SEARCHRESPONSE_NULL.getCode(), StateEnum.ERROR_SYSTEM_SEARCHRESPONSE_NULL.getText());
		}

		SearchHits searchHits = searchResponse.getHits();

		return sourceAsMaps(searchHits);
	}

	public static List<Map<String, Object>> sourceAsMaps(SearchHits searchHits) {
		List<Map<String, Object>> maps = new ArrayList<>();

		if (searchHits == null) return maps;

		TotalHits totalHits = searchHits.getTotalHits();
		long total = totalHits.value;

		//命中的数量
		if (total <= 0) return maps;

		SearchHit[] searchHitArray = searchHits.getHits();

		for (SearchHit searchHit : searchHitArray) {
			// Only the stored _source is returned; hit metadata such as _id or score is not added
			// to the map.
			Map<String, Object> sourceMap = searchHit.getSourceAsMap();
			maps.add(sourceMap);
		}

		return maps;
	}

	/**
	 * 自动设置elasticsearch最大结果
	 *
	 * @param env
	 * @param hosts
	 */
	public static void autoSetMaxResultWindow(final Environment env, final HttpHost[] hosts) {

		//默认开启自动设置
		boolean isOpen = EnvUtil.getProperty(env, "com.lc.db.elasticsearch.auto-set.enabled", Boolean.class, true);
		if (isOpen) {
			LOGGER.info("Running auto set elasticsearch index settings Scheduled.");
			//默认间隔5分钟
			final long period = EnvUtil.getProperty(env, "com.lc.db.elasticsearch.auto-set.interval", Long.class, 5L);
			Function<Void, Void> execution = new Function<Void, Void>() {
				@Override
				public Void apply(Void t) {
					// Both settings are applied on every run, and each one handles its own errors,
					// so a failure in the first does not stop the second.
					setMaxResultWindow(env, hosts);
					setMaxBuckets(env, hosts);
					return null;
				}
			};

			// A single thread runs the job, so two runs never overlap inside this process.
			ScheduledUtil.createAndRunningScheduledThreadPoolExecutor(1, "auto-set", 1L, period, TimeUnit.MINUTES, execution);
		}
	}


	/**
	 * 设置单个index最大结果
	 *
	 * @param env
	 * @param hosts
	 */
	private static void setMaxResultWindow(final Environment env, final HttpHost[] hosts) {

		IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;

		try {

			String key = "com.lc.db.elasticsearch.auto-set-max-result-window";
			// When validating the key reports errors, this run is skipped with a warning. The
			// finally block always calls processAfterInvoke, even after an early return or a
			// failed creation that leaves the validator null.
			uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator2(key, "set", null, null);

			// 校验
			HandlerValidationErrors errors = uniqueHandlerValidator.validate(key);

			// 校验失败则输出错误日志
			if (null != errors && errors.hasError()) {
				LOGGER.warn("Validation[{}] Handler is running, message => {}", "auto-set-max-result-window", errors.toString());
				return;
			}

			long value = EnvUtil.getProperty(env, "com.lc.db.elasticsearch.auto-set-max-result-window.value", Long.class, 1000000000L);

			Map<String, Map<String, Long>> settings = new HashMap<>();
			Map<String, Long> setting = new HashMap<>();
			settings.put("index", setting);
			// With the default value, the body is {"index":{"max_result_window":1000000000}}.
			setting.put("max_result_window", value);

			String indexPattern = EnvUtil.getProperty(env, "com.lc.db.elasticsearch.auto-set-max-result-window.index-pattern", String.class, "*");

			String api = EnvUtil.getProperty(env, "com.lc.db.elasticsearch.auto-set-max-result-window.api", String.class, "/_settings");

			for (HttpHost host : hosts) {
				String uri = host.toURI() + "/" + indexPattern + api;
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Request uri[{}]", uri);
				}
				HttpRequest request = new HttpRequest(uri);
				request.method(Method.PUT);
				request.body(JacksonUtil.toJsonString(settings), ContentType.APPLICATION_JSON.toString());

				try {
					// A failure on one host is logged, and the loop continues with the remaining
					// hosts.
					request.execute();
				} catch (final Exception e) {
					LOGGER.warn(e.getMessage(), e);
				}
			}

		} catch (final Exception e) {
			LOGGER.warn(e.getMessage(), e);
		} finally {
			HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
		}
	}

	/**
	 * 设置search.max_buckets
	 *
	 * @param env
	 * @param hosts
	 */
	private static void setMaxBuckets(Environment env, HttpHost[] hosts) {

		IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;

		try {

			String key = "com.lc.db.elasticsearch.auto-set-max-buckets";
			// This uses the same guard as setMaxResultWindow, under its own key, so the two jobs
			// do not block each other.
			uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator2(key, "set-buckets", null, null);

			// 校验
			HandlerValidationErrors errors = uniqueHandlerValidator.validate(key);

			// 校验失败则输出错误日志
			if (null != errors && errors.hasError()) {
				LOGGER.warn("Validation[{}] Handler is running, message => {}", "auto-set-max-buckets", errors.toString());
				return;
			}

			long value = EnvUtil.getProperty(env, "com.lc.db.elasticsearch.auto-set-max-buckets.value", Long.class, 1000000L);

			Map<String, Map<String, Long>> settings = new HashMap<>();
			Map<String, Long> setting = new HashMap<>();
			// Transient cluster settings do not survive a full cluster restart; the repeated
			// schedule puts the value back. The default body is
			// {"transient":{"search.max_buckets":1000000}}.
			settings.put("transient", setting);
			setting.put("search.max_buckets", value);

			String api = EnvUtil.getProperty(env, "com.lc.db.elasticsearch.auto-set-max-buckets.api", String.class, "/_cluster/settings");

			for (HttpHost host : hosts) {
				String uri = host.toURI() + api;
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Request uri[{}]", uri);
				}
				HttpRequest request = new HttpRequest(uri);
				request.method(Method.PUT);
				request.body(JacksonUtil.toJsonString(settings), ContentType.APPLICATION_JSON.toString());

				try {
					request.execute();
				} catch (final Exception e) {
					// As with the result window, each host is attempted independently.
					LOGGER.warn(e.getMessage(), e);
				}
			}

		} catch (final Exception e) {
			LOGGER.warn(e.getMessage(), e);
		} finally {
			HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
		}
	}


	// ---- 例子：关键字查询数据
	public static void demo(){

		String indices = "ibps_party_employee";//the name of the index

		// A query_string query matches the text against the index's default fields rather than one
		// named field.
		QueryStringQueryBuilder queryStringQueryBuilder = QueryBuilders.queryStringQuery("管理员");//like "管理员"

		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
		sourceBuilder.query(queryStringQueryBuilder);

		SearchRequest request = new SearchRequest();
		request.indices(indices);//set the index name
		request.source(sourceBuilder);

		// The one-argument overload is used here, so the result is an unpaged list of source maps.
		List<Map<String, Object>> maps = ElasticsearchUtil.searchForMaps(request);

		System.out.println( maps );
	}

}
