package com.lc.ibps;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The host application's part: a Spring Boot application that scans com.lc.ibps.
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class ElasticsearchExample {
}
