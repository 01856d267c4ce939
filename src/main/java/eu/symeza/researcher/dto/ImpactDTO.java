package eu.symeza.researcher.dto;

import eu.symeza.researcher.postgresql.ImpactWork;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An impact category with its sub-categories (children), or a sub-category with its works;
 * countWorks counts the works on that level.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ImpactDTO {
    private Long impactCategoryId;
    private Long impactParentCategoryId;
    private Long activityConfiguration;
    private Long researcherId;
    private String category;
    private String subCategory;
    /**
     * A primitive int, so an unset count reads as zero, never null.
     */
    private int countWorks;
    /**
     * Filled on category level; sub-categories carry their works instead.
     */
    private List<ImpactDTO> children;
    private List<ImpactWork> impactWorks;
}
