/*
 * Declares the MapStruct mapping, as a Spring bean, between researcher email entities and
 * ResearcherEmailDTO in both directions.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.ResearcherEmailDTO;
import eu.symeza.researcher.postgresql.ResearcherEmail;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface ResearcherEmailMapper {

    ResearcherEmailDTO toEmailDTO(ResearcherEmail researcherEmail);

    ResearcherEmail toEmail(ResearcherEmailDTO researcherEmailDTO);
}
