package eu.symeza.researcher.dto;

import lombok.Data;

/**
 * A persistent identifier of a researcher profile.
 */
@Data
public class ResearcherPidDTO {
    private Long id;
    private String type;
    private String value;
    private String url;
    private String source;
    /**
     * Copied both ways by the mapper, so a round trip keeps it.
     */
    private String orcidPutCode;
    private Boolean isVisible;
}
