/*
 * Converts researcher email records between the persistence entity and the DTO. Id, email address,
 * isPrimary and isVisible are copied unchanged in each direction, and a null input returns null.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.ResearcherEmailDTO;
import eu.symeza.researcher.postgresql.ResearcherEmail;

import org.springframework.stereotype.Component;

@Component
public class ResearcherEmailMapperImpl implements ResearcherEmailMapper {

    @Override
    public ResearcherEmailDTO toEmailDTO(ResearcherEmail researcherEmail) {
        if ( researcherEmail == null ) {
            return null;
        }

        ResearcherEmailDTO researcherEmailDTO = new ResearcherEmailDTO();

        researcherEmailDTO.setId( researcherEmail.getId() );
        researcherEmailDTO.setEmail( researcherEmail.getEmail() );
        researcherEmailDTO.setIsPrimary( researcherEmail.getIsPrimary() );
        researcherEmailDTO.setIsVisible( researcherEmail.getIsVisible() );

        return researcherEmailDTO;
    }

    /**
     * The DTO's id is passed to the builder, so the built entity gets whatever id the DTO carries,
     * null included; the flags are neither checked nor defaulted here.
     */
    @Override
    public ResearcherEmail toEmail(ResearcherEmailDTO researcherEmailDTO) {
        if ( researcherEmailDTO == null ) {
            return null;
        }

        ResearcherEmail.ResearcherEmailBuilder researcherEmail = ResearcherEmail.builder();

        researcherEmail.id( researcherEmailDTO.getId() );
        researcherEmail.email( researcherEmailDTO.getEmail() );
        researcherEmail.isPrimary( researcherEmailDTO.getIsPrimary() );
        researcherEmail.isVisible( researcherEmailDTO.getIsVisible() );

        return researcherEmail.build();
    }
}
