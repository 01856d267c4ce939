/*
 * Converts skills between entity and DTO as a Spring component. Towards the DTO, the category goes
 * through the injected SkillCategoryMapper. Towards the entity, a helper builds a fresh
 * SkillCategory instance from the DTO category's id and name.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.SkillCategoryDTO;
import eu.symeza.researcher.dto.SkillDTO;
import eu.symeza.researcher.postgresql.Skill;
import eu.symeza.researcher.postgresql.SkillCategory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The category goes through SkillCategoryMapper to the DTO; back to the entity only its id and
 * name are kept, without its skills.
 */
@Component
public class SkillMapperImpl implements SkillMapper {

    @Autowired
    private SkillCategoryMapper skillCategoryMapper;

    @Override
    public SkillDTO toDTO(Skill skill) {
        if ( skill == null ) {
            return null;
        }

        SkillDTO.SkillDTOBuilder skillDTO = SkillDTO.builder();

        skillDTO.id( skill.getId() );
        skillDTO.name( skill.getName() );
        skillDTO.description( skill.getDescription() );
        skillDTO.category( skillCategoryMapper.toDTO( skill.getCategory() ) );

        return skillDTO.build();
    }

    @Override
    public Skill toEntity(SkillDTO dto) {
        if ( dto == null ) {
            return null;
        }

        Skill.SkillBuilder skill = Skill.builder();

        // A null category in the DTO gives a skill whose category is null.
        skill.category( skillCategoryDTOToSkillCategory( dto.getCategory() ) );
        skill.id( dto.getId() );
        skill.name( dto.getName() );
        skill.description( dto.getDescription() );

        return skill.build();
    }

    /**
     * Builds only id and name, so other SkillCategory properties stay at their builder defaults;
     * {id: 3, name: "Methods"} becomes a category with id 3 and name Methods.
     */
    protected SkillCategory skillCategoryDTOToSkillCategory(SkillCategoryDTO skillCategoryDTO) {
        if ( skillCategoryDTO == null ) {
            return null;
        }

        SkillCategory.SkillCategoryBuilder skillCategory = SkillCategory.builder();

        skillCategory.id( skillCategoryDTO.getId() );
        skillCategory.name( skillCategoryDTO.getName() );

        return skillCategory.build();
    }
}
