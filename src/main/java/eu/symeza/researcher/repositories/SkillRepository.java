package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.Skill;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Repository for {@link Skill}.
 */

@Repository
public interface SkillRepository extends JpaRepository<Skill, Long> {
    /**
     * Derived query
     *
     * @param categoryId category primary key
     * @return all skills for that category
     */
    List<Skill> findByCategoryId(Long categoryId);
}
