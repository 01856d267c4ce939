/*
 * Spring Data JPA repository for Publication entities with String ids.
 */
package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.Publication;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PublicationRepository extends JpaRepository<Publication, String> {
}
