package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.SkillCategory;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * Repository for CRUD operations on {@link SkillCategory}.
 */
@Repository
public interface SkillCategoryRepository extends JpaRepository<SkillCategory, Long> {
    /**
     * Fetches all skill categories with their associated skills in a single query,
     * using a {@code LEFT JOIN FETCH} to eagerly load the {@code skills} collection.
     *
     * <p><b>Purpose:</b> when looping over categories and their skills,
     * Hibernate would otherwise execute one additional SELECT per category to
     * load its collection
     *
     * @return list of SkillCategory entities with skills eagerly loaded
     */
    @Query("""
    SELECT DISTINCT c FROM SkillCategory c
    LEFT JOIN FETCH c.skills
""")
    List<SkillCategory> findAllWithSkills();
}
