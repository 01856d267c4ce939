/*
 * Maps activity DTOs to entities and back around ActivityRepository, scoped by researcher and
 * optionally by a date range. Create and update share saveActivity. That method rejects an update
 * whose id is unknown or whose stored owner differs from the DTO's researcherId, then attaches the
 * loaded ResearcherProfile before saving. Lookups filter by date only when both bounds are given.
 */
package eu.symeza.researcher.services;

import eu.symeza.researcher.dto.ActivityDTO;
import eu.symeza.researcher.mapper.ActivityMapper;
import eu.symeza.researcher.postgresql.Activity;
import eu.symeza.researcher.postgresql.ResearcherProfile;
import eu.symeza.researcher.repositories.ActivityRepository;
import eu.symeza.researcher.repositories.ResearcherProfileRepository;

import jakarta.persistence.EntityNotFoundException;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityService {

    @Autowired
    private ActivityRepository activityRepository;
    @Autowired
    private ActivityMapper activityMapper;

    @Autowired
    private ResearcherProfileRepository researcherProfileRepository;

    /**
     * Whether this creates or updates depends only on whether the DTO carries an id.
     */
    public ActivityDTO save(ActivityDTO activityDTO) {
        return saveActivity(activityDTO);
    }

    /**
     * An unknown id raises a plain RuntimeException, not EntityNotFoundException as in
     * saveActivity.
     */
    public ActivityDTO findById(Long id) {
        return activityRepository.findById(id)
                .map(activityMapper::toActivityDTO).orElseThrow(() -> new RuntimeException("Activity not found"));
    }

    public void deleteActivity(Long id) {
        activityRepository.deleteById(id);
    }


    public ActivityDTO updateActivity(ActivityDTO dto) {
        return saveActivity(dto);
    }

    public List<ActivityDTO> findByResearcherId(Long researcherId, LocalDate from, LocalDate to) {
        List<Activity> activities;
        // A single bound is ignored: with from set and to null, every activity of the researcher
        // is returned.
        if (from != null && to != null) {
            activities = activityRepository.findByResearcherIdAndYearRange(researcherId, from, to);
        } else {
            activities = activityRepository.findByResearcherId(researcherId);
        }
        return activities.stream()
                .map(activityMapper::toActivityDTO)
                .collect(Collectors.toList());
    }

    /**
     * Same rule as findByResearcherId: the range filter applies only when both dates are non-null.
     */
    public List<ActivityDTO> findByActivityConfigurationAndResearcherId(Long activityConfiguration, Long researcherId, LocalDate from, LocalDate to) {
        List<Activity> activities;
        if (from != null && to != null) {
            activities = activityRepository.findByActivityConfigurationAndResearcherIdAndYearRange(activityConfiguration, researcherId, from, to);
        } else {
            activities = activityRepository.findByActivityConfigurationAndResearcherId(activityConfiguration, researcherId);
        }
        return activities.stream()
                .map(activityMapper::toActivityDTO)
                .collect(Collectors.toList());
    }


    public List<ActivityDTO> findByResearcherIdAndYearRange(Long researcherId, LocalDate from, LocalDate to) {
        List<Activity> activities = activityRepository.findByResearcherIdAndYearRange(researcherId, from, to);
        return activities.stream()
                .map(activityMapper::toActivityDTO)
                .collect(Collectors.toList());
    }

    /**
     * Order matters here. The ownership check runs before the researcher is loaded, so a DTO
     * moving activity 5 from researcher 3 to researcher 4 fails with IllegalArgumentException even
     * if researcher 4 exists.
     */
    public ActivityDTO saveActivity(ActivityDTO activityDTO) {
        Long researcherId = activityDTO.getResearcherId();
        if (activityDTO.getId() != null) {
            Optional<Activity> entity = activityRepository.findById(activityDTO.getId());
            if (entity.isEmpty()) {
                throw new EntityNotFoundException("You cannot update the activity with id " + activityDTO.getId() + ". It does not exist in DB");
            } else {
                // A null researcherId in the DTO never equals the stored id, so updates without an
                // owner are rejected here.
                if (!entity.get().getResearcher().getId().equals(activityDTO.getResearcherId())) {
                    throw new IllegalArgumentException("You cannot update the activity with id " + activityDTO.getId() + ". It does not match the researcher id " + activityDTO.getResearcherId() + ".");
                }
            }
        }
        ResearcherProfile researcherProfile = researcherProfileRepository.findById(researcherId)
                .orElseThrow(() -> new EntityNotFoundException("Researcher with id " + researcherId + " not found"));
        Activity activity = activityMapper.toActivity(activityDTO);
        // The researcher comes from the database rather than the mapper, so the saved activity
        // always points at an existing profile.
        activity.setResearcher(researcherProfile);
        activityRepository.save(activity);
        return activityMapper.toActivityDTO(activity);
    }


    /**
     * Yields null when the researcher has no activity with a from date.
     */
    public Integer getEarliestFromYear(Long researcherId) {
        LocalDate earliestDate = activityRepository.findEarliestFromDateByResearcher(researcherId);
        return (earliestDate != null) ? earliestDate.getYear() : null; // Extract year
    }


    public List<Integer> getAllYears(Long researcherId) {
        return activityRepository.findAllYears(researcherId);
    }
}
