package eu.symeza.researcher.services;

import eu.symeza.researcher.dto.ImpactDTO;
import eu.symeza.researcher.postgresql.ImpactCategory;
import eu.symeza.researcher.postgresql.ImpactWork;
import eu.symeza.researcher.repositories.ImpactCategoryRepository;
import eu.symeza.researcher.repositories.ImpactWorkRepository;
import eu.symeza.researcher.utils.ImpactHelper;

import jakarta.persistence.EntityNotFoundException;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImpactCategoryService {

    @Autowired
    private ImpactCategoryRepository impactCategoryRepository;
    @Autowired
    private ImpactWorkRepository impactWorkRepository;


    /**
     * Saves an ImpactCategory entity.
     *
     * @param impactCategory The ImpactCategory to be saved.
     * @return The saved ImpactCategory.
     */
    public ImpactCategory save(ImpactCategory impactCategory) {
        return impactCategoryRepository.save(impactCategory);
    }

    /**
     * Saves an ImpactDTO entity.
     *
     * @param impactDTO The ImpactDTO to be saved.
     * @return The saved parent ImpactCategory.
     */
    public ImpactCategory save(ImpactDTO impactDTO) {
        // The DTO's children are the complete wanted state. Sub-categories and works left out of
        // it are deleted, so a partial list drops the rest.
        ImpactCategory category;

        // 1. Save or update parent category
        if (impactDTO.getImpactCategoryId() != null) {
            // findById gives null for an unknown id, which leads to the create branch and a newly
            // generated id instead of an error.
            ImpactCategory existing = findById(impactDTO.getImpactCategoryId());
            if (existing != null) {
                // Objects.equals treats two null researcher ids as equal. Any other mismatch
                // throws before anything is saved.
                if (!Objects.equals(existing.getResearcherId(), impactDTO.getResearcherId())) {
                    throw new IllegalArgumentException("You cannot update the impact category with id " + impactDTO.getImpactCategoryId() + ". It does not match the researcher id " + impactDTO.getResearcherId() + ".");
                }
                // Only the category and subCategory text change; researcherId,
                // activityConfiguration and parent stay as stored.
                existing.setCategory(impactDTO.getCategory());
                existing.setSubCategory(impactDTO.getSubCategory());
                category = impactCategoryRepository.save(existing);
            } else {
                // Category ID exists but couldn't find - create new
                category = impactCategoryRepository.save(buildCategory(impactDTO));
            }
        } else {
            category = impactCategoryRepository.save(buildCategory(impactDTO));
        }

        // 2. Get existing sub-categories for this parent
        List<ImpactCategory> existingSubCategories = impactCategoryRepository.findByResearcherIdAndActivityConfigurationAndParentCategoryId(
                category.getResearcherId(), category.getActivityConfiguration(), category.getId());

        // If children is null, this set stays empty and step 5 deletes every existing sub-category
        // together with its works.
        Set<Long> keptSubCategoryIds = new HashSet<>();

        if (impactDTO.getChildren() != null) {
            for (ImpactDTO child : impactDTO.getChildren()) {
                ImpactCategory subCategory;

                // Try to find existing sub-category by ID
                if (child.getImpactCategoryId() != null) {
                    // Only ids under this parent are matched. An id from anywhere else is not
                    // taken over and creates a new sub-category.
                    ImpactCategory existingSub = existingSubCategories.stream()
                            .filter(s -> s.getId().equals(child.getImpactCategoryId()))
                            .findFirst()
                            .orElse(null);

                    if (existingSub != null) {
                        // Update existing sub-category
                        existingSub.setCategory(child.getCategory());
                        existingSub.setSubCategory(child.getSubCategory());
                        subCategory = impactCategoryRepository.save(existingSub);
                    } else {
                        // Create new
                        subCategory = impactCategoryRepository.save(buildSubCategory(child, category));
                    }
                } else {
                    // Create new sub-category
                    subCategory = impactCategoryRepository.save(buildSubCategory(child, category));
                }
                // The id comes from the saved entity, so a newly created sub-category is kept and
                // survives step 5.
                keptSubCategoryIds.add(subCategory.getId());

                // 3. Get existing works for this sub-category
                List<ImpactWork> existingWorks = impactWorkRepository.findByResearcherIdAndActivityConfigurationAndCategoryIdAndSubCategoryId(
                        category.getResearcherId(), category.getActivityConfiguration(), category.getId(), subCategory.getId());

                Set<Long> keptWorkIds = new HashSet<>();

                // A null works list leaves keptWorkIds empty, so step 4 deletes every existing
                // work of this sub-category.
                if (child.getImpactWorks() != null) {
                    for (ImpactWork work : child.getImpactWorks()) {
                        if (work.getId() != null) {
                            // Try to find existing work by ID
                            ImpactWork existingWork = existingWorks.stream()
                                    .filter(w -> w.getId().equals(work.getId()))
                                    .findFirst()
                                    .orElse(null);

                            if (existingWork != null) {
                                // Update existing work
                                existingWork.setTitle(work.getTitle());
                                existingWork.setUrl(work.getUrl());
                                existingWork.setYear(work.getYear());
                                impactWorkRepository.save(existingWork);
                                keptWorkIds.add(existingWork.getId());
                            } else {
                                // Create new (ID provided but not found)
                                ImpactWork saved = impactWorkRepository.save(buildWork(work, category, subCategory));
                                keptWorkIds.add(saved.getId());
                            }
                        } else {
                            // Create new (no ID)
                            ImpactWork saved = impactWorkRepository.save(buildWork(work, category, subCategory));
                            keptWorkIds.add(saved.getId());
                        }
                    }
                }

                // 4. Delete works that were not kept
                for (ImpactWork existingWork : existingWorks) {
                    if (!keptWorkIds.contains(existingWork.getId())) {
                        impactWorkRepository.deleteById(existingWork.getId());
                    }
                }
            }
        }

        // 5. Delete sub-categories that were not kept
        for (ImpactCategory existingSub : existingSubCategories) {
            if (!keptSubCategoryIds.contains(existingSub.getId())) {
                deleteSubCategoryAndWorks(existingSub);
            }
        }

        return category;
    }

    /**
     * The parent id is taken from the DTO, so a top-level save may itself be filed under another
     * category.
     */
    private ImpactCategory buildCategory(ImpactDTO dto) {
        return ImpactCategory.builder()
                .researcherId(dto.getResearcherId())
                .activityConfiguration(dto.getActivityConfiguration())
                .category(dto.getCategory())
                .subCategory(dto.getSubCategory())
                .parentCategoryId(dto.getImpactParentCategoryId())
                .build();
    }

    /**
     * Researcher and configuration come from the parent, never from the child DTO, which keeps the
     * pair that step 2 looks up consistent.
     */
    private ImpactCategory buildSubCategory(ImpactDTO child, ImpactCategory parent) {
        return ImpactCategory.builder()
                .researcherId(parent.getResearcherId())
                .activityConfiguration(parent.getActivityConfiguration())
                .category(child.getCategory())
                .subCategory(child.getSubCategory())
                .parentCategoryId(parent.getId())
                .build();
    }

    /**
     * Category and subCategory names are copied into the work when it is created. Later text
     * updates in save do not rewrite them.
     */
    private ImpactWork buildWork(ImpactWork work, ImpactCategory category, ImpactCategory subCategory) {
        return ImpactWork.builder()
                .researcherId(category.getResearcherId())
                .activityConfiguration(category.getActivityConfiguration())
                .categoryId(category.getId())
                .subCategoryId(subCategory.getId())
                .category(category.getCategory())
                .subCategory(subCategory.getSubCategory())
                .title(work.getTitle())
                .url(work.getUrl())
                .year(work.getYear())
                .build();
    }

    /**
     * Deletes an ImpactCategory by its ID, along with its sub-categories and associated works.
     * If the category has a parent, it deletes the sub-category and its works.
     *
     * @param id The ID of the category to be deleted.
     */
    public void deleteByIdWithSubCategoriesAndWorks(Long id) {
        ImpactCategory category = impactCategoryRepository.findById(id)
                .orElseThrow(() -> new EntityNotFoundException("Impact category with id " + id + " not found"));
        // A top-level category first deletes each sub-category with its works, then itself. A
        // sub-category removes only itself and its works.
        if (category.getParentCategoryId() == null) {
            List<ImpactCategory> subCategories = impactCategoryRepository.findByResearcherIdAndActivityConfigurationAndParentCategoryId(
                    category.getResearcherId(), category.getActivityConfiguration(), category.getId());
            System.out.println("Subs Category" + subCategories.size());
            for (ImpactCategory subCategory : subCategories) {
                deleteSubCategoryAndWorks(subCategory);
            }
            impactCategoryRepository.deleteById(id);
        } else {
            deleteSubCategoryAndWorks(category);
        }
    }

    /**
     * Deletes a sub-category and its associated works.
     * This method is called when a sub-category is deleted.
     *
     * @param category The ImpactCategory representing the sub-category to be deleted.
     */
    public void deleteSubCategoryAndWorks(ImpactCategory category) {
        // The parent id is used as categoryId, matching how buildWork files works. The works are
        // deleted before the category row.
        List<ImpactWork> works = impactWorkRepository.findByResearcherIdAndActivityConfigurationAndCategoryIdAndSubCategoryId(
                category.getResearcherId(), category.getActivityConfiguration(), category.getParentCategoryId(), category.getId());
        for (ImpactWork work : works) {
            impactWorkRepository.deleteById(work.getId());
        }
        impactCategoryRepository.deleteById(category.getId());
    }

    /**
     * Finds an ImpactCategory by its ID.
     *
     * @param id The ID of the category to be found.
     * @return The ImpactCategory with the specified ID, or null if not found.
     */
    public ImpactCategory findById(Long id) {
        // Returns null instead of throwing; save(ImpactDTO) relies on this to fall back to
        // creating.
        return impactCategoryRepository.findById(id).orElse(null);
    }

    /**
     * Initializes the categories for a researcher based on their ID and activity configuration.
     * If no categories exist, it creates new ones.
     *
     * @param researcherId         The ID of the researcher.
     * @param activityConfiguration The activity configuration ID.
     * @return True if categories were created, false if they already exist.
     */
    public Boolean initializeCategories(Long researcherId, Long activityConfiguration) {
        // && binds tighter than ||. With no configuration, seeding happens only if the researcher
        // has no categories at all; with a configuration, only if none exist for it.
        if ((activityConfiguration == null) && (impactCategoryRepository.findByResearcherId(researcherId).isEmpty()) ||
                ((activityConfiguration != null) && impactCategoryRepository.findByResearcherIdAndActivityConfigurationOrderByCreatedAt(researcherId, activityConfiguration).isEmpty())) {
            List<ImpactCategory> list = ImpactHelper.initializeImpactCategories(researcherId, activityConfiguration);
            // Top-level categories are saved before the helper builds sub-categories from the same
            // instances.
            list.forEach(category -> impactCategoryRepository.save(category));
            List<ImpactCategory> subCategoriesList = ImpactHelper.initializeImpactSubCategories(researcherId, list, activityConfiguration);
            subCategoriesList.forEach(category -> impactCategoryRepository.save(category));
            return true;
        }
        return false;
    }
}
