package eu.symeza.researcher.services;

import eu.symeza.researcher.dto.ImpactDTO;
import eu.symeza.researcher.postgresql.ImpactCategory;
import eu.symeza.researcher.postgresql.ImpactWork;
import eu.symeza.researcher.repositories.ImpactCategoryRepository;
import eu.symeza.researcher.repositories.ImpactWorkRepository;
import eu.symeza.researcher.utils.ImpactHelper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This service works on entities directly rather than DTOs, except for the combined category and
 * work view.
 */
@Service
public class ImpactWorkService {

    @Autowired
    private ImpactWorkRepository impactWorkRepository;
    @Autowired
    private ImpactCategoryRepository impactCategoryRepository;

    /**
     * Saves an ImpactWork entity.
     *
     * @param impactWork The ImpactWork to be saved.
     * @return The saved ImpactWork.
     */
    public ImpactWork save(ImpactWork impactWork) {
        return impactWorkRepository.save(impactWork);
    }


    /**
     * Deletes an ImpactWork by its ID.
     *
     * @param id The ID of the ImpactWork to be deleted.
     */
    public void deleteById(Long id) {
        impactWorkRepository.deleteById(id);
    }

    /**
     * Finds an ImpactWork by its ID.
     *
     * @param id The ID of the ImpactWork to be found.
     * @return The ImpactWork with the specified ID, or null if not found.
     */
    public ImpactWork findById(Long id) {
        // Unlike the other services, a missing id yields null rather than an exception, so callers
        // must check for it.
        return impactWorkRepository.findById(id).orElse(null);
    }

    /**
     * Finds all ImpactWorks for a specific researcher and activity configuration.
     *
     * @param researcherId         The ID of the researcher.
     * @param activityConfiguration The activity configuration ID.
     * @return A list of ImpactWork entities.
     */
    public List<ImpactWork> findImpactWorksByResearcherIdAndActivityConfiguration(Long researcherId, Long activityConfiguration) {
        // Results come ordered by creation time, which keeps works in a stable order for the
        // combined view below.
        return impactWorkRepository.findByResearcherIdAndActivityConfigurationOrderByCreatedAt(researcherId, activityConfiguration);
    }

    /**
     * Finds all ImpactDTOs for a specific researcher and activity configuration.
     * This method retrieves both categories and their associated works.
     *
     * @param researcherId         The ID of the researcher.
     * @param activityConfiguration The activity configuration ID.
     * @return A list of ImpactDTO objects containing categories and works.
     */
    public List<ImpactDTO> findByResearcherIdAndActivityConfiguration(Long researcherId, Long activityConfiguration) {
        List<ImpactDTO> list = new ArrayList<>();
        List<ImpactWork> works = findImpactWorksByResearcherIdAndActivityConfiguration(researcherId, activityConfiguration);
        // Categories use the same researcher and configuration filter and the same creation-time
        // order as the works.
        List<ImpactCategory> categories = impactCategoryRepository.findByResearcherIdAndActivityConfigurationOrderByCreatedAt(researcherId, activityConfiguration);
        // Categories are added before works. Each helper's return value is what gets passed on, so
        // keep using the returned list rather than the initial one.
        list = ImpactHelper.addImpactCategories(list, categories);
        return ImpactHelper.addImpactWorks(list, works);
    }
}
