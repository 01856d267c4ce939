/*
 * Holds a researcher narrative template, with its authors and their affiliations, as a
 * Jackson-mapped data holder whose accessors, equality and toString Lombok generates.
 */
package eu.symeza.researcher.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class NarrativeTemplateDTO {
    private String id;
    /**
     * Jackson builds the object through the no-arg constructor, so this default stays unless the
     * input carries the property, and an explicit null replaces it.
     */
    private String resourceType = "researcher_template_1";
    private String modelId;
    private String title;
    private String doi;
    private String version;
    private List<String> keywords;
    private String language;
    private String accessRights;
    private String license;
    private String trl; // Technology Readiness Level
    private String description;
    private Date publicationDate;
    private Date registeredAt;
    private Date modifiedAt;
    private List<String> disciplines;
    private List<String> products;
    private List<String> evidence;
    private List<String> fields;
    private String geographicalScope;
    private List<String> intendedUse;
    private List<String> targetAudience;
    private List<String> careerStage;
    private List<String> temporalCoverage;
    private String downloadUrl;
    private List<AuthorDTO> authors;

    /**
     * Each author carries its own affiliation list, so one template can tie several authors to
     * several organisations.
     */
    @Data
    public static class AuthorDTO {
        private String name;
        private String id;
        private List<AffiliationDTO> affiliations;
    }

    @Data
    public static class AffiliationDTO {
        private String affiliationId;
        private String affiliationName;
        private String department;
    }
}
