/*
 * Starts the Spring Boot application, scanning components under eu.symeza.researcher and importing
 * the external AuthenticationConfiguration.
 */
package eu.symeza.researcher;

import eu.dnetlib.authentication.configuration.AuthenticationConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;

/**
 * The property files load in declaration order. The override file may be absent without failing
 * startup, and because it loads last, it wins for any key it repeats.
 */
@SpringBootApplication(scanBasePackages = "eu.symeza.researcher")
@PropertySource("classpath:authentication.properties")
@PropertySource("classpath:authorization.properties")
@PropertySource(value="classpath:dnet-override.properties", ignoreResourceNotFound=true)
@Import({AuthenticationConfiguration.class})
public class UoaResearcherProfileApplication {


	public static void main(String[] args) {
		SpringApplication.run(UoaResearcherProfileApplication.class, args);
	}

}
