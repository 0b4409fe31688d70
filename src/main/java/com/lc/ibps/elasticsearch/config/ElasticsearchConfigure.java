/*
 * Builds the Elasticsearch high-level REST client for the Spring Data base configuration, and only
 * does so when the enabled property is true. Host addresses come from a comma-separated property,
 * with a local default when it is blank. elasticsearchClient resolves the hosts, hands the same
 * array to ElasticsearchUtil to start the periodic settings job, and then wraps the hosts in a
 * RestClient builder. The remaining getters give the hosts as host:port strings and bind logstash
 * name/value pairs from the environment.
 */
package com.lc.ibps.elasticsearch.config;

import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.elasticsearch.utils.ElasticsearchUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.data.elasticsearch.config.AbstractElasticsearchConfiguration;

/**
 * Elasticsearch客户端配置，未配置主机时使用本地默认地址
 */
@Configuration
@ConditionalOnProperty(prefix = "com.lc.db.elasticsearch", name = "enabled", havingValue = "true", matchIfMissing = false)
public class ElasticsearchConfigure extends AbstractElasticsearchConfiguration{

	private final static Logger LOGGER = LoggerFactory.getLogger(ElasticsearchConfigure.class);

	@Autowired
	private Environment env;

	public static final String elasticsearchHostsKey = "spring.data.elasticsearch.hosts";
	private Set<HttpHost> httpHosts = new HashSet<>();

	public static final String elasticsearchHostsStrKey = "com.lc.db.elasticsearch.hosts";

	public HttpHost[] getHttpHosts(){
		final String hostsStr = EnvUtil.getProperty(env, elasticsearchHostsStrKey);
		if (StringUtil.isNotBlank(hostsStr)) {
			Set<HttpHost> htpHosts = new HashSet<>();
			String [] hostsArray = hostsStr.split(",");
			for (String host : hostsArray) {
				htpHosts.add(HttpHost.create(host.trim()));
			}

			return htpHosts.toArray(new HttpHost[0]);
		}

		// When the property is blank or missing, the default goes into the instance field set.
		// HttpHost compares by host, port and scheme, so repeated calls still leave one element.
		this.httpHosts.add(new HttpHost("127.0.0.1", 9200, "http"));
		return httpHosts.toArray(new HttpHost[0]);
	}

	public List<String> getHttpHostPortsListString(){
		List<String> listStr = new ArrayList<>();
		HttpHost[] httpHosts = getHttpHosts();
		if(null != listStr){
			for(HttpHost httpHost: httpHosts){
				listStr.add(httpHost.getHostName() + ":" + httpHost.getPort());
			}
		}
		return listStr;
	}

	public static final String logstashConfigVariblesKey = "com.lc.db.elasticsearch.logstash.config.varibles";

	/**
	 * Returns an empty list instead of null when nothing binds, so callers can iterate directly.
	 */
	public List<LogstashConfigVarible> getLogstashConfigVaribles() {
		List<LogstashConfigVarible> logstashConfigVaribleList = EnvUtil.getObjectProperties(env, logstashConfigVariblesKey, LogstashConfigVarible.class);

		if (null != logstashConfigVaribleList && !logstashConfigVaribleList.isEmpty()) {
			return logstashConfigVaribleList;
		}
		return new ArrayList<>();
	}

	public static class LogstashConfigVarible {

		private String name;

		private String value;

		public String getName() {
			return name;
		}

		public void setName(final String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(final String value) {
			this.value = value;
		}
	}


	@Override
	public RestHighLevelClient elasticsearchClient() {

		HttpHost[] httpHosts = getHttpHosts();

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Elasticsearch HttpHosts = {}", JacksonUtil.toJsonString(httpHosts));
		}

		// The job is scheduled while this bean is being built. It sends plain HTTP requests to the
		// hosts, not requests through the client returned below.
		ElasticsearchUtil.autoSetMaxResultWindow(env, httpHosts);

		RestClientBuilder restClientBuilder = RestClient.builder(httpHosts);

		return new RestHighLevelClient(restClientBuilder);
	}
}
