package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.SkillEvidence;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * Repository for CRUD operations on the {@code skill_evidence} table.
 */
@Repository
public interface SkillEvidenceRepository extends JpaRepository<SkillEvidence, Long> {
    /**
     * Finds all evidence entries for a skill (by skill ID).
     */
    List<SkillEvidence> findByResearcherSkillSkillId(Long skillId);
    /**
     * Finds all evidence linked to a specific researcher-skill entry.
     *
     * @param researcherSkillId the ID of the researcher-skill
     * @return list of {@link SkillEvidence} entries
     */
    List<SkillEvidence> findByResearcherSkillId(Long researcherSkillId);

    /**
     * Finds only the researcher ID for a given evidence entry.
     */
    @Query("SELECT e.researcherSkill.researcher.id FROM SkillEvidence e WHERE e.id = :id")
    Optional<Long> findResearcherIdById(Long id);

    /**
     * Finds only the researcher skill ID for a given evidence entry.
     */
    @Query("SELECT e.researcherSkill.id FROM SkillEvidence e WHERE e.id = :id")
    Optional<Long> findResearcherSkillIdById(Long id);
}
