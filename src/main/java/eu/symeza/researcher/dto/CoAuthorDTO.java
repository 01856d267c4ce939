package eu.symeza.researcher.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A co-author with the number of publications shared with the researcher.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CoAuthorDTO {
    private String orcid;
    private String name;
    /**
     * Count of shared publications.
     */
    private Long count;
}
