/*
 * Declares MapStruct conversions between skill categories and their DTOs, plus a hierarchy view of
 * a category that includes its skills.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.SkillCategoryDTO;
import eu.symeza.researcher.dto.SkillCategoryHierarchyDTO;
import eu.symeza.researcher.postgresql.SkillCategory;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface SkillCategoryMapper {

    SkillCategoryDTO toDTO(SkillCategory skillCategory);
    SkillCategory toEntity(SkillCategoryDTO skillCategoryDTO);

    SkillCategoryHierarchyDTO toHierarchyDTO(SkillCategory category);
}
