/*
 * Converts skill categories to flat DTOs holding only id and name, and back again. It also builds
 * a hierarchy view that lists the category's skills as short summaries. Only toHierarchyDTO reads
 * the category's skills, so an entity made by toEntity never has skills set. Null input gives
 * null.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.SkillCategoryDTO;
import eu.symeza.researcher.dto.SkillCategoryHierarchyDTO;
import eu.symeza.researcher.dto.SkillSummaryDTO;
import eu.symeza.researcher.postgresql.Skill;
import eu.symeza.researcher.postgresql.SkillCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class SkillCategoryMapperImpl implements SkillCategoryMapper {

    @Override
    public SkillCategoryDTO toDTO(SkillCategory skillCategory) {
        if ( skillCategory == null ) {
            return null;
        }

        SkillCategoryDTO.SkillCategoryDTOBuilder skillCategoryDTO = SkillCategoryDTO.builder();

        skillCategoryDTO.id( skillCategory.getId() );
        skillCategoryDTO.name( skillCategory.getName() );

        return skillCategoryDTO.build();
    }

    @Override
    public SkillCategory toEntity(SkillCategoryDTO skillCategoryDTO) {
        if ( skillCategoryDTO == null ) {
            return null;
        }

        SkillCategory.SkillCategoryBuilder skillCategory = SkillCategory.builder();

        // Only id and name are copied, so the category's skills are left at the builder's default.
        skillCategory.id( skillCategoryDTO.getId() );
        skillCategory.name( skillCategoryDTO.getName() );

        return skillCategory.build();
    }

    @Override
    public SkillCategoryHierarchyDTO toHierarchyDTO(SkillCategory category) {
        if ( category == null ) {
            return null;
        }

        SkillCategoryHierarchyDTO.SkillCategoryHierarchyDTOBuilder skillCategoryHierarchyDTO = SkillCategoryHierarchyDTO.builder();

        skillCategoryHierarchyDTO.id( category.getId() );
        skillCategoryHierarchyDTO.name( category.getName() );
        // A null skill set stays null in the DTO; it is not turned into an empty list.
        skillCategoryHierarchyDTO.skills( skillSetToSkillSummaryDTOList( category.getSkills() ) );

        return skillCategoryHierarchyDTO.build();
    }

    /**
     * A summary keeps only id, name and description and has no link back to its category, so
     * building the hierarchy cannot loop back through category and skills.
     */
    protected SkillSummaryDTO skillToSkillSummaryDTO(Skill skill) {
        if ( skill == null ) {
            return null;
        }

        SkillSummaryDTO.SkillSummaryDTOBuilder skillSummaryDTO = SkillSummaryDTO.builder();

        skillSummaryDTO.id( skill.getId() );
        skillSummaryDTO.name( skill.getName() );
        skillSummaryDTO.description( skill.getDescription() );

        return skillSummaryDTO.build();
    }

    protected List<SkillSummaryDTO> skillSetToSkillSummaryDTOList(Set<Skill> set) {
        if ( set == null ) {
            return null;
        }

        // The list follows the set's iteration order, and a null element in the set becomes a null
        // entry in the list.
        List<SkillSummaryDTO> list = new ArrayList<SkillSummaryDTO>( set.size() );
        for ( Skill skill : set ) {
            list.add( skillToSkillSummaryDTO( skill ) );
        }

        return list;
    }
}
