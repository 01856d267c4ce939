package eu.symeza.researcher.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A skill as listed under its category.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SkillSummaryDTO {
    /**
     * Carries no category, as it sits under one.
     */
    private Long id;
    private String name;
    private String description;
}
