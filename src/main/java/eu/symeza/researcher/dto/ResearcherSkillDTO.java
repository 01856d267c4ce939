/*
 * Pairs a researcher, referenced only by id, with one skill plus free-text notes and evidence;
 * Lombok generates the accessors, both constructors and a builder.
 */
package eu.symeza.researcher.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ResearcherSkillDTO {
    private Long id;
    private Long researcherId;
    private SkillDTO skill;
    private String notes;
    private List<SkillEvidenceDTO> evidence;
}
