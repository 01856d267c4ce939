/*
 * Empty interface marked as a Spring repository, with no methods.
 */
package eu.symeza.researcher.repositories;

import org.springframework.stereotype.Repository;

@Repository
public interface ResearcherRepository {
}
