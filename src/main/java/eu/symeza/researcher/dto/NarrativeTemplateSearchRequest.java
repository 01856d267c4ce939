/*
 * Carries narrative template search criteria: title, DOI and researcher template id as single
 * strings, every other criterion as a list of strings; Lombok @Data supplies accessors, equals,
 * hashCode and toString.
 */
package eu.symeza.researcher.dto;

import java.util.List;

import lombok.Data;

@Data
public class NarrativeTemplateSearchRequest {

    private String title;
    private List<String> keywords;
    private String doi;
    private List<String> language;
    private List<String> accessRights;
    private List<String> license;
    private List<String> geographicalScope;
    private List<String> intendedUse;
    private List<String> targetAudience;
    private List<String> careerStage;
    private List<String> temporalCoverage;

    private List<String> authorName;
    private List<String> authorId;

    private String researcherTemplateId;


}
