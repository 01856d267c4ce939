/*
 * Maps skills to DTOs and back, with categories handled by SkillCategoryMapper; coming in,
 * researcherSkills and the category's skills are left unset.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.SkillDTO;
import eu.symeza.researcher.postgresql.Skill;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(
        componentModel = "spring",
        uses = {SkillCategoryMapper.class}
)
public interface SkillMapper {

    SkillDTO toDTO(Skill skill);

    @Mappings({
            @Mapping(target = "researcherSkills", ignore = true),
            @Mapping(target = "category.skills", ignore = true)
    })
    Skill toEntity(SkillDTO dto);
}
