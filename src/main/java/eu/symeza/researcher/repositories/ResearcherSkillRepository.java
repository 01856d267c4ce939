package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.ResearcherSkill;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * Repository for CRUD operations on the {@code researcher_skill} table.
 * <p>
 * Provides basic Spring Data methods plus a query that eagerly fetches
 * the {@link eu.symeza.researcher.postgresql.Skill} and its
 * {@link eu.symeza.researcher.postgresql.SkillCategory} to avoid N+1
 * problems.
 */
@Repository
public interface ResearcherSkillRepository extends JpaRepository<ResearcherSkill, Long> {

    /**
     * Retrieves all skills of a specific researcher, eagerly fetching
     * the associated {@link eu.symeza.researcher.postgresql.Skill} and its
     * {@link eu.symeza.researcher.postgresql.SkillCategory}.
     *
     * @param researcherId the ID of the researcher
     * @return list of {@link eu.symeza.researcher.postgresql.ResearcherSkill} entities
     */
    @Query("""
    SELECT rs FROM ResearcherSkill rs
    JOIN FETCH rs.skill s
    JOIN FETCH s.category
    WHERE rs.researcher.id = :researcherId
""")
    List<ResearcherSkill> findByResearcherId(Long researcherId);

    /**
     * Finds only the researcher ID for a given skill entry.
     */
    @Query("SELECT rs.researcher.id FROM ResearcherSkill rs WHERE rs.id = :id")
    Optional<Long> findResearcherIdById(Long id);

    /**
     * Fetches all skills of a researcher with their associated
     * skill category and evidence (activity or funding) in a single query.
     * Uses {@code JOIN FETCH} to avoid N+1 problems.
     *
     * @param researcherId the ID of the researcher
     * @return list of skills with evidence eagerly loaded
     */
    @Query("""
    SELECT DISTINCT rs FROM ResearcherSkill rs
    JOIN FETCH rs.skill s
    JOIN FETCH s.category
    LEFT JOIN FETCH rs.evidence e
    LEFT JOIN FETCH e.activity
    LEFT JOIN FETCH e.funding
    WHERE rs.researcher.id = :researcherId
    ORDER BY rs.id
""")
    List<ResearcherSkill> findByResearcherIdWithEvidence(Long researcherId);
}
