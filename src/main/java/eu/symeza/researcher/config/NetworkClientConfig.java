/*
 * Builds two named WebClient beans, one based at the jobs service URL and one at the models
 * service URL, so consumers choose between them by bean name.
 */
package eu.symeza.researcher.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.function.client.WebClient;

@Configuration
public class NetworkClientConfig {

    @Bean(name = "networkClient")
    public WebClient networkClient(@Value("${services.jobs.url}") String baseUrl) {
        // Relative request URIs made with this client resolve against this base URL.
        return WebClient.builder().baseUrl(baseUrl).build();
    }

    @Bean(name = "narrativeCvClient")
    public WebClient narrativeCvClient(@Value("${services.models.url}") String baseUrl) {
        return WebClient.builder().baseUrl(baseUrl).build();
    }

}
