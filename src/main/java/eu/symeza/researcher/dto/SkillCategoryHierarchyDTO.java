/*
 * Pairs a skill category's id and name with summaries of its skills, which do not repeat their
 * category.
 */
package eu.symeza.researcher.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A skill category with its skills.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SkillCategoryHierarchyDTO {
    private Long id;
    private String name;
    private List<SkillSummaryDTO> skills;
}
