package com.blueplustechnologies.core.service.api.v1;

import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Stand-in for the core library's REST client plumbing (the maker's library is served by no
 * registry). The services call the backend over HTTP with the RestTemplate that the caller hands
 * in; the base URL is the system property "core.api.url".
 */
abstract class ApiService {
    static final String DEFAULT_URL = "http://localhost:8080/api/v1";

    protected RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        // spring-android registers no Gson converter by itself, and Jackson is not on the class path.
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        this.restTemplate = restTemplate;
    }

    protected String url(String path) {
        return System.getProperty("core.api.url", DEFAULT_URL) + path;
    }
}
