/*
 * Spring Data JPA repository for ResearcherPid entities with Long ids.
 */
package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.ResearcherPid;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ResearcherPidRepository extends JpaRepository<ResearcherPid, Long> {
}
