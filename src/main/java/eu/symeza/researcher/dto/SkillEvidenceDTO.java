package eu.symeza.researcher.dto;

import eu.symeza.researcher.postgresql.EvidenceType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Evidence for a researcher skill: an activity, a funding or a text, as its type says.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SkillEvidenceDTO {
    private Long id;
    private Long researcherSkillId;
    /**
     * Says which of activity, funding or description holds the evidence.
     */
    private EvidenceType type;
    private ActivityDTO activity;
    private FundingDTO funding;
    private String description;
}
