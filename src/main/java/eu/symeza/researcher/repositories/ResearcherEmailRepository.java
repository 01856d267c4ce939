/*
 * Spring Data JPA repository for ResearcherEmail entities, offering only the inherited CRUD
 * methods.
 */
package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.ResearcherEmail;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ResearcherEmailRepository extends JpaRepository<ResearcherEmail, Long> {
}
