/*
 * Manages a researcher's time periods. Reads map stored rows to DTOs, and save and update both go
 * through one shared routine that checks the target row before writing. A non-null DTO id means an
 * update: that row must exist and already belong to the researcher id the DTO carries. The
 * researcher profile is then loaded and attached to the mapped entity before it is saved.
 */
package eu.symeza.researcher.services;

import eu.symeza.researcher.dto.TimePeriodDTO;
import eu.symeza.researcher.mapper.TimePeriodMapper;
import eu.symeza.researcher.postgresql.ResearcherProfile;
import eu.symeza.researcher.postgresql.TimePeriod;
import eu.symeza.researcher.repositories.ResearcherProfileRepository;
import eu.symeza.researcher.repositories.TimePeriodRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TimePeriodService {

    @Autowired
    TimePeriodRepository timePeriodRepository;
    @Autowired
    ResearcherProfileRepository researcherProfileRepository;
    @Autowired
    TimePeriodMapper timePeriodMapper;

    public List<TimePeriodDTO> getAllTimePeriodsByResearcherId(Long researcherId) {
        return timePeriodRepository.findByResearcherId(researcherId).stream().map(timePeriodMapper::toTimePeriodDto).toList();
    }

    public TimePeriodDTO getTimePeriodById(Long id) {
        // A missing id here raises a plain RuntimeException, while the write path uses
        // EntityNotFoundException.
        return timePeriodRepository.findById(id).map(timePeriodMapper::toTimePeriodDto)
                .orElseThrow(() -> new RuntimeException("Time period not found"));
    }

    public TimePeriodDTO save(TimePeriodDTO timePeriodDTO) {
        return saveTimePeriod(timePeriodDTO);
    }

    /**
     * Behaves exactly like save: only the presence of an id in the DTO decides between insert and
     * update.
     */
    public TimePeriodDTO update(TimePeriodDTO timePeriodDTO) {
        return saveTimePeriod(timePeriodDTO);
    }

    public void delete(Long id) {
        timePeriodRepository.deleteById(id);
    }

    private TimePeriodDTO saveTimePeriod(TimePeriodDTO timePeriodDTO) {

        Long researcherId = timePeriodDTO.getResearcherId();

        if (timePeriodDTO.getId() != null) {
            Optional<TimePeriod> entity = timePeriodRepository.findById(timePeriodDTO.getId());
            if (entity.isEmpty())
                throw new EntityNotFoundException("You cannot update the timePeriod with id " + timePeriodDTO.getId() + ". It does not exist in DB");
            // Stops a period from moving to another researcher. For example, a row owned by
            // researcher 5 cannot be rewritten with researcherId 7 in the DTO.
            if (!entity.get().getResearcher().getId().equals(timePeriodDTO.getResearcherId()))
                throw new IllegalArgumentException("You cannot update the time period with id " + timePeriodDTO.getId() + ". It does not match the researcher id " + timePeriodDTO.getResearcherId() + ".");
        }
        ResearcherProfile researcherProfile = researcherProfileRepository.findById(researcherId)
                .orElseThrow(() -> new EntityNotFoundException("Researcher with id " + researcherId + " not found"));
        TimePeriod timePeriod = timePeriodMapper.toTimePeriod(timePeriodDTO);
        timePeriod.setResearcher(researcherProfile);
        timePeriodRepository.save(timePeriod);
        return timePeriodMapper.toTimePeriodDto(timePeriod);

    }

}
