package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.ImpactWork;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Repository for managing ImpactWork entities.
 * <p>
 * Provides basic CRUD operations and specialized queries for finding impact works
 * with support for filtering by researcher, activity configuration, category,
 * and subcategory.
 */
@Repository
public interface ImpactWorkRepository extends JpaRepository<ImpactWork, Long> {

    /**
     * Finds all impact works for a specific researcher and activity
     * configuration, ordered by creation time.
     *
     * @param researcherId the ID of the researcher
     * @param activityConfigurationId the ID of the activity configuration
     * @return list of impact works
     */
    List<ImpactWork> findByResearcherIdAndActivityConfigurationOrderByCreatedAt(
            Long researcherId,
            Long activityConfigurationId
    );

    /**
     * Finds all works in a specific category and subcategory for a researcher
     * and activity configuration.
     *
     * @param researcherId the ID of the researcher
     * @param activityConfigurationId the ID of the activity configuration
     * @param categoryId the ID of the category
     * @param subCategoryId the ID of the subcategory
     * @return list of impact works
     */
    List<ImpactWork> findByResearcherIdAndActivityConfigurationAndCategoryIdAndSubCategoryId(
            Long researcherId,
            Long activityConfigurationId,
            Long categoryId,
            Long subCategoryId
    );
}
