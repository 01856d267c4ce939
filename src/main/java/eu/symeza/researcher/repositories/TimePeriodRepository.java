/*
 * Spring Data JPA access to TimePeriod rows for each researcher.
 */
package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.TimePeriod;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TimePeriodRepository extends JpaRepository<TimePeriod, Long> {
    List<TimePeriod> findByResearcherId(Long researcherId);
    /**
     * Removes every TimePeriod of the researcher and returns the removed entities; it needs an
     * active transaction.
     */
    List<TimePeriod> deleteAllByResearcherId(Long researcherId);
}
