/*
 * Maps funding DTOs to entities and back around FundingRepository, with researcher-scoped and
 * optional date-range queries. Creation and update both end in saveFunding. It refuses an update
 * whose id does not exist or belongs to another researcher, then loads the owning
 * ResearcherProfile and sets it on the entity before saving.
 */
package eu.symeza.researcher.services;

import eu.symeza.researcher.dto.FundingDTO;
import eu.symeza.researcher.mapper.FundingMapper;
import eu.symeza.researcher.postgresql.Funding;
import eu.symeza.researcher.postgresql.ResearcherProfile;
import eu.symeza.researcher.repositories.FundingRepository;
import eu.symeza.researcher.repositories.ResearcherProfileRepository;

import jakarta.persistence.EntityNotFoundException;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FundingService {


    @Autowired
    ResearcherProfileRepository researcherProfileRepository;
    @Autowired
    FundingRepository fundingRepository;
    @Autowired
    FundingMapper fundingMapper;

    public FundingDTO save(FundingDTO fundingDTO) {
        return saveFunding(fundingDTO);
    }

    /**
     * An unknown id raises RuntimeException with the id in the message.
     */
    public FundingDTO findById(Long id) {
        return
        fundingRepository.findById(id).map(fundingMapper::toFundingDTO)
                .orElseThrow(() -> new RuntimeException("Funding " + id + " not found"));
    }

    public void deleteFunding(Long id) {
        fundingRepository.deleteById(id);
    }

    /**
     * This pre-check throws RuntimeException for an unknown id before saveFunding could throw
     * EntityNotFoundException for the same case.
     */
    public FundingDTO updateFunding(FundingDTO request) {
        // Get funding
        fundingRepository.findById(request.getId())
                .orElseThrow(() -> new RuntimeException("Funding " + request.getId() + " not found"));
        return saveFunding(request);
    }

    /**
     * A null id means create: only the researcher must exist. With an id, the stored funding must
     * exist and belong to the same researcher.
     */
    public FundingDTO saveFunding(FundingDTO fundingDTO) {
        Long researcherId = fundingDTO.getResearcherId();
        if (fundingDTO.getId() != null) {
            Optional<Funding> entity = fundingRepository.findById(fundingDTO.getId());
            if (entity.isEmpty()) {
                throw new EntityNotFoundException("You cannot update the funding with id " + fundingDTO.getId() + ". It does not exist in DB");
            } else {
                // Example: funding 8 stored under researcher 2 but submitted with researcherId 5
                // is refused, and nothing is saved.
                if (!entity.get().getResearcher().getId().equals(fundingDTO.getResearcherId())) {
                    throw new IllegalArgumentException("You cannot update the funding with id " + fundingDTO.getId() + ". It does not match the researcher id " + fundingDTO.getResearcherId() + ".");
                }
            }
        }
        ResearcherProfile researcherProfile = researcherProfileRepository.findById(researcherId)
                .orElseThrow(() -> new EntityNotFoundException("Researcher with id " + researcherId + " not found"));
        Funding funding = fundingMapper.toFunding(fundingDTO);
        funding.setResearcher(researcherProfile);
        // The result is mapped from the entity that save returns, so ids assigned on insert are
        // included.
        return fundingMapper.toFundingDTO(fundingRepository.save(funding));
    }

    public List<FundingDTO> findByResearcherId(Long researcherId, LocalDate from, LocalDate to) {
        List<Funding> fundings;
        // The range applies only when both dates are present. Otherwise all fundings of the
        // researcher are returned.
        if (from != null && to != null) {
            fundings = fundingRepository.findByResearcherIdAndYearRange(researcherId, from, to);
        } else {
            fundings = fundingRepository.findByResearcherId(researcherId);
        }
        return fundings.stream()
                .map(fundingMapper::toFundingDTO)
                .collect(Collectors.toList());
    }
}
