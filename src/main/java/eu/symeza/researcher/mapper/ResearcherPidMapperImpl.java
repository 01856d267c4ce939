package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.ResearcherPidDTO;
import eu.symeza.researcher.postgresql.ResearcherPid;

import org.springframework.stereotype.Component;

/**
 * Copies every persistent identifier field in both directions, including id and the ORCID put
 * code, so a round trip keeps all seven values.
 */
@Component
public class ResearcherPidMapperImpl implements ResearcherPidMapper {

    /**
     * The parameter names mention email, but this maps identifier records; a null input returns
     * null.
     */
    @Override
    public ResearcherPidDTO toResearcherPidDTO(ResearcherPid researcherEmail) {
        if ( researcherEmail == null ) {
            return null;
        }

        ResearcherPidDTO researcherPidDTO = new ResearcherPidDTO();

        researcherPidDTO.setId( researcherEmail.getId() );
        researcherPidDTO.setType( researcherEmail.getType() );
        researcherPidDTO.setValue( researcherEmail.getValue() );
        researcherPidDTO.setUrl( researcherEmail.getUrl() );
        researcherPidDTO.setSource( researcherEmail.getSource() );
        researcherPidDTO.setOrcidPutCode( researcherEmail.getOrcidPutCode() );
        researcherPidDTO.setIsVisible( researcherEmail.getIsVisible() );

        return researcherPidDTO;
    }

    @Override
    public ResearcherPid toResearcherPid(ResearcherPidDTO researcherEmailDTO) {
        if ( researcherEmailDTO == null ) {
            return null;
        }

        ResearcherPid.ResearcherPidBuilder researcherPid = ResearcherPid.builder();

        researcherPid.id( researcherEmailDTO.getId() );
        researcherPid.type( researcherEmailDTO.getType() );
        researcherPid.value( researcherEmailDTO.getValue() );
        researcherPid.url( researcherEmailDTO.getUrl() );
        researcherPid.source( researcherEmailDTO.getSource() );
        researcherPid.orcidPutCode( researcherEmailDTO.getOrcidPutCode() );
        researcherPid.isVisible( researcherEmailDTO.getIsVisible() );

        return researcherPid.build();
    }
}
