/*
 * A MapStruct interface, generated as a Spring bean, that converts researcher skills in both
 * directions and uses the listed mappers for nested objects.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.ResearcherSkillDTO;
import eu.symeza.researcher.postgresql.ResearcherSkill;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(
        componentModel = "spring",
        uses = {
                SkillEvidenceMapper.class,
                SkillMapper.class,
        }
)
public interface ResearcherSkillMapper {

    // Flattens the owning researcher to just its id.
    @Mapping(source = "researcher.id", target = "researcherId")
    ResearcherSkillDTO toDTO(ResearcherSkill researcherSkill);

    @Mappings({
            // Rebuilds a researcher holding only the id. On the nested skill, name, description,
            // category and researcherSkills are ignored.
            @Mapping(source = "researcherId", target = "researcher.id"),
            @Mapping(target = "skill.name", ignore = true),
            @Mapping(target = "skill.description", ignore = true),
            @Mapping(target = "skill.category", ignore = true),
            @Mapping(target = "skill.researcherSkills", ignore = true)
    })
    ResearcherSkill toEntity(ResearcherSkillDTO researcherSkillDTO);
}
