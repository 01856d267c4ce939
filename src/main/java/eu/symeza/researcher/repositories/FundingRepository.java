/*
 * Spring Data JPA access to Funding rows by researcher, by ownership of a batch of ids, or by date
 * window.
 */
package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.Funding;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface FundingRepository extends JpaRepository<Funding, Long> {
    List<Funding> findByResearcherId(Long researcherId);
    boolean existsByIdAndResearcherId(Long id, Long researcherId);

    @Query("SELECT f.id FROM Funding f WHERE f.researcher.id = :researcherId AND f.id IN :ids")
    List<Long> findOwnedIds(Long researcherId, Collection<Long> ids);

    /**
     * Uses the same three-case window as the activity query: both dates overlapping, only fromDate
     * set and inside the window, or only toDate set and inside it. Rows with neither date never
     * match.
     */
    @Query("SELECT f FROM Funding f WHERE ((f.fromDate <= :endDate AND f.toDate >= :startDate) OR (f.toDate IS NULL and f.fromDate >= :startDate and f.fromDate <= :endDate) OR  (f.fromDate IS NULL and f.toDate >= :startDate and f.toDate <= :endDate)) AND"+
            "(f.researcher.id = :researcherId )")
    List<Funding> findByResearcherIdAndYearRange(Long researcherId, LocalDate startDate, LocalDate endDate);
}
