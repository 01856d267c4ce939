/*
 * Declares MapStruct mappings, exposed as a Spring bean, between narrative templates and their
 * DTOs, including the nested author and affiliation types and lists of each. Besides creating new
 * objects, it can update an existing entity in place.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.NarrativeTemplateDTO;
import eu.symeza.researcher.postgresql.NarrativeTemplate;
import eu.symeza.researcher.postgresql.NarrativeTemplateAffiliation;
import eu.symeza.researcher.postgresql.NarrativeTemplateAuthor;

import java.util.List;

import org.mapstruct.BeanMapping;
import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.NullValuePropertyMappingStrategy;

@Mapper(componentModel = "spring")
public interface NarrativeTemplateMapper {

    NarrativeTemplate toNarrativeTemplate(NarrativeTemplateDTO dto);

    NarrativeTemplateDTO toNarrativeTemplateDTO(NarrativeTemplate entity);

    /**
     * Null DTO values keep the stored ones; authors are left to the caller.
     */
    @BeanMapping(nullValuePropertyMappingStrategy = NullValuePropertyMappingStrategy.IGNORE)
    void updateNarrativeTemplateFromDto(NarrativeTemplateDTO dto, @MappingTarget NarrativeTemplate entity);

    NarrativeTemplateAuthor toAuthor(NarrativeTemplateDTO.AuthorDTO dto);

    NarrativeTemplateDTO.AuthorDTO toAuthorDTO(NarrativeTemplateAuthor entity);

    NarrativeTemplateAffiliation toAffiliation(NarrativeTemplateDTO.AffiliationDTO dto);

    NarrativeTemplateDTO.AffiliationDTO toAffiliationDTO(NarrativeTemplateAffiliation entity);

    /**
     * Each list method maps element by element through the single-item method of the matching type
     * above it.
     */
    List<NarrativeTemplateAuthor> toAuthors(List<NarrativeTemplateDTO.AuthorDTO> dtos);

    List<NarrativeTemplateDTO.AuthorDTO> toAuthorDTOs(List<NarrativeTemplateAuthor> entities);

    List<NarrativeTemplateAffiliation> toAffiliations(List<NarrativeTemplateDTO.AffiliationDTO> dtos);

    List<NarrativeTemplateDTO.AffiliationDTO> toAffiliationDTOs(List<NarrativeTemplateAffiliation> entities);
}
