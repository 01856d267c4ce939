package eu.symeza.researcher.dto;

import lombok.Data;

/**
 * An email of a researcher profile.
 */
@Data
public class ResearcherEmailDTO {
    private Long id;
    private String email;
    /**
     * Boxed, so null stays distinct from false.
     */
    private Boolean isPrimary;
    private Boolean isVisible;
}
