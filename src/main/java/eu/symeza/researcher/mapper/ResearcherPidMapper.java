/*
 * Declares the MapStruct mapping, as a Spring bean, between researcher PID entities and
 * ResearcherPidDTO in both directions.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.ResearcherPidDTO;
import eu.symeza.researcher.postgresql.ResearcherPid;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface ResearcherPidMapper {

    ResearcherPidDTO toResearcherPidDTO(ResearcherPid researcherPid);

    ResearcherPid toResearcherPid(ResearcherPidDTO researcherPidDTO);
}
