package eu.symeza.researcher.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A skill category without its skills.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SkillCategoryDTO {
    /**
     * Category without its skills.
     */
    private Long id;
    private String name;
}
