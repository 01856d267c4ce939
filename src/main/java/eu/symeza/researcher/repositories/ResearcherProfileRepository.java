/*
 * Spring Data JPA access to ResearcherProfile rows by id, ORCID or OpenAIRE id, plus a native
 * PostgreSQL query that lists the years found in a researcher's activity and funding dates.
 */
package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.ResearcherProfile;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ResearcherProfileRepository extends JpaRepository<ResearcherProfile, Long> {

    /**
     * Fails with an exception if several profiles share the ORCID; the ordered variant below picks
     * the newest one instead.
     */
    Optional<ResearcherProfile> findByOrcid(String orcid);
    // Return the *latest* profile for this ORCID
    Optional<ResearcherProfile> findTopByOrcidOrderByCreatedAtDesc(String orcid);

    Optional<ResearcherProfile> findByOpenaireId(String openaireId);

    /**
     * Loads the profile with its emails, pids and activities in one query; the left joins keep a
     * profile whose collections are empty.
     */
    @Query("SELECT rp FROM ResearcherProfile rp " +
            "LEFT JOIN FETCH rp.emails " +
            "LEFT JOIN FETCH rp.pids " +
            "LEFT JOIN FETCH rp.activities " +
            "WHERE rp.id = :id")
    Optional<ResearcherProfile> findByIdWithRelations(@Param("id") Long id);

    /**
     * UNION removes duplicate years across the four selects and the result is sorted in ascending
     * order. For example, an activity from 2019 to 2021 and a funding starting in 2021 give 2019
     * and 2021, without 2020.
     */
    @Query(value = "(SELECT DISTINCT EXTRACT(YEAR FROM a.from_date) AS year\n" +
            " FROM activity a\n" +
            " WHERE a.researcher_id = :researcherId AND a.from_date IS NOT NULL)\n" +
            "UNION\n" +
            "(SELECT DISTINCT EXTRACT(YEAR FROM a.to_date) AS year\n" +
            " FROM activity a\n" +
            " WHERE a.researcher_id = :researcherId AND a.to_date IS NOT NULL)\n" +
            "UNION\n" +
            "(SELECT DISTINCT EXTRACT(YEAR FROM f.from_date) AS year\n" +
            " FROM funding f\n" +
            " WHERE f.researcher_id = :researcherId AND f.from_date IS NOT NULL)\n" +
            "UNION\n" +
            "(SELECT DISTINCT EXTRACT(YEAR FROM f.to_date) AS year\n" +
            " FROM funding f\n" +
            " WHERE f.researcher_id = :researcherId AND f.to_date IS NOT NULL)\n" +
            "ORDER BY year\n", nativeQuery = true)
    List<Integer> getAllYears(Long researcherId);

}
