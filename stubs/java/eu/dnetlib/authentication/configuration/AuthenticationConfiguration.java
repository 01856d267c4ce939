/*
 * Stand-in for the sign-in library's configuration, which can't be had here. It is not that
 * library: it signs nobody in. It lets the service answer HTTP requests, turns on method security
 * so that every @PreAuthorize runs, and provides the bean "AuthorizationService" whose
 * PORTAL_ADMIN names the portal administrators' authority.
 */
package eu.dnetlib.authentication.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
@EnableMethodSecurity
public class AuthenticationConfiguration {

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        // Callers stay anonymous, so @PreAuthorize checks needing an authority refuse them.
        return http.csrf(csrf -> csrf.disable())
                .authorizeHttpRequests(requests -> requests.anyRequest().permitAll())
                .build();
    }

    @Bean(name = "AuthorizationService")
    public AuthorizationService authorizationService() {
        return new AuthorizationService();
    }

    public static class AuthorizationService {
        public final String PORTAL_ADMIN = "PORTAL_ADMINISTRATOR";
    }
}
