package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.ImpactCategory;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Repository for managing ImpactCategory entities.
 * <p>
 * Provides basic CRUD operations and specialized queries for finding impact categories
 * with support for filtering by researcher, activity configuration, and hierarchy.
 */
@Repository
public interface ImpactCategoryRepository extends JpaRepository<ImpactCategory, Long> {

    /**
     * Finds all impact categories for a specific researcher.
     *
     * @param researcherId the ID of the researcher
     * @return list of impact categories
     */
    List<ImpactCategory> findByResearcherId(Long researcherId);

    /**
     * Finds impact categories for a specific researcher and activity
     * configuration ordered by creation time.
     *
     * @param researcherId the ID of the researcher
     * @param activityConfigurationId the ID of the activity configuration
     * @return list of impact categories
     */
    List<ImpactCategory> findByResearcherIdAndActivityConfigurationOrderByCreatedAt(
            Long researcherId,
            Long activityConfigurationId
    );

    /**
     * Finds subcategories for a parent category with specific researcher and
     * activity configuration filters.
     *
     * @param researcherId the ID of the researcher
     * @param activityConfigurationId the ID of the activity configuration
     * @param parentCategoryId the ID of the parent category
     * @return list of impact categories
     */
    List<ImpactCategory> findByResearcherIdAndActivityConfigurationAndParentCategoryId(
            Long researcherId,
            Long activityConfigurationId,
            Long parentCategoryId
    );
}
