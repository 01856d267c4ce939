package eu.symeza.researcher.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A narrative CV as stored in the model service; answer is the CV's content.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class NarrativeCvDTO {
    /**
     * A String id, unlike the Long ids of the other DTOs.
     */
    private String id;
    private String modelId;
    private String version;
    private Long ownerId;
    private String answer;
}
