/*
 * Spring Data JPA access to NarrativeTemplate entities, with a derived lookup of templates by
 * String model id.
 */
package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.NarrativeTemplate;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface NarrativeTemplateRepository extends JpaRepository<NarrativeTemplate, Long> {
    List<NarrativeTemplate> findByModelId(String modelId);
}
