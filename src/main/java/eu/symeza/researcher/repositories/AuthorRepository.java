/*
 * Spring Data JPA repository for Author entities with String ids.
 */
package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.Author;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AuthorRepository extends JpaRepository<Author, String> {
}
