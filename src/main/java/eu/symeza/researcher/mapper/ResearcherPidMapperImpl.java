/*
 * Converts ResearcherPid records between entity and DTO. All seven properties (id, type, value,
 * url, source, orcidPutCode and isVisible) are copied unchanged in each direction, and neither
 * method changes its argument.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.ResearcherPidDTO;
import eu.symeza.researcher.postgresql.ResearcherPid;

import org.springframework.stereotype.Component;

@Component
public class ResearcherPidMapperImpl implements ResearcherPidMapper {

    /**
     * A null input returns null.
     */
    @Override
    public ResearcherPidDTO toResearcherPidDTO(ResearcherPid researcherPid) {
        if ( researcherPid == null ) {
            return null;
        }

        ResearcherPidDTO researcherPidDTO = new ResearcherPidDTO();

        // No value is converted or checked; a null property on the entity stays null on the DTO.
        researcherPidDTO.setId( researcherPid.getId() );
        researcherPidDTO.setType( researcherPid.getType() );
        researcherPidDTO.setValue( researcherPid.getValue() );
        researcherPidDTO.setUrl( researcherPid.getUrl() );
        researcherPidDTO.setSource( researcherPid.getSource() );
        researcherPidDTO.setOrcidPutCode( researcherPid.getOrcidPutCode() );
        researcherPidDTO.setIsVisible( researcherPid.getIsVisible() );

        return researcherPidDTO;
    }

    /**
     * A null input returns null. Otherwise the id and orcidPutCode are taken from the DTO as
     * given, so whatever the DTO carries for them, null included, ends up in the built entity; no
     * property is checked or defaulted.
     */
    @Override
    public ResearcherPid toResearcherPid(ResearcherPidDTO researcherPidDTO) {
        if ( researcherPidDTO == null ) {
            return null;
        }

        ResearcherPid.ResearcherPidBuilder researcherPid = ResearcherPid.builder();

        researcherPid.id( researcherPidDTO.getId() );
        researcherPid.type( researcherPidDTO.getType() );
        researcherPid.value( researcherPidDTO.getValue() );
        researcherPid.url( researcherPidDTO.getUrl() );
        researcherPid.source( researcherPidDTO.getSource() );
        researcherPid.orcidPutCode( researcherPidDTO.getOrcidPutCode() );
        researcherPid.isVisible( researcherPidDTO.getIsVisible() );

        return researcherPid.build();
    }
}
