/*
 * Converts fundings between entity and DTO as a Spring component, using LocalDateHelper to turn
 * epoch-millisecond strings into LocalDate and back. toFunding leaves the researcher unset for the
 * caller to attach from the loaded profile, while toFundingDTO keeps only the researcher's id.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.FundingDTO;
import eu.symeza.researcher.postgresql.Funding;
import eu.symeza.researcher.postgresql.ResearcherProfile;
import eu.symeza.researcher.utils.LocalDateHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A null input yields null; dates pass through LocalDateHelper.
 */
@Component
public class FundingMapperImpl implements FundingMapper {

    @Autowired
    private LocalDateHelper localDateHelper;

    @Override
    public Funding toFunding(FundingDTO dto) {
        if ( dto == null ) {
            return null;
        }

        Funding.FundingBuilder funding = Funding.builder();

        // Only the two dates and the id are copied; fundings have no configuration value, unlike
        // activities.
        funding.fromDate( localDateHelper.convertTimestamp( dto.getFromDate() ) );
        funding.toDate( localDateHelper.convertTimestamp( dto.getToDate() ) );
        funding.id( dto.getId() );

        return funding.build();
    }

    @Override
    public FundingDTO toFundingDTO(Funding funding) {
        if ( funding == null ) {
            return null;
        }

        FundingDTO.FundingDTOBuilder fundingDTO = FundingDTO.builder();

        fundingDTO.researcherId( fundingResearcherId( funding ) );
        // A null conversion leaves the DTO date null instead of the text "null"; for example
        // 1700000000000 becomes "1700000000000".
        Long fromDate = localDateHelper.convertLocalDate( funding.getFromDate() );
        if ( fromDate != null ) {
            fundingDTO.fromDate( String.valueOf( fromDate ) );
        }
        Long toDate = localDateHelper.convertLocalDate( funding.getToDate() );
        if ( toDate != null ) {
            fundingDTO.toDate( String.valueOf( toDate ) );
        }
        fundingDTO.id( funding.getId() );

        return fundingDTO.build();
    }

    /**
     * Returns null instead of throwing when no profile is attached to the funding.
     */
    private Long fundingResearcherId(Funding funding) {
        ResearcherProfile researcher = funding.getResearcher();
        if ( researcher == null ) {
            return null;
        }
        return researcher.getId();
    }
}
