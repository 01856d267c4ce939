/*
 * Carries a skill's id, name and description, with its category embedded as a SkillCategoryDTO.
 */
package eu.symeza.researcher.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A skill with its category.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SkillDTO {
    private Long id;
    private String name;
    private String description;
    private SkillCategoryDTO category;
}
