/*
 * Holds a researcher's profile as flat mutable fields plus nested lists of emails, identifiers,
 * activities, fundings, timeline periods and skills; Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString.
 */
package eu.symeza.researcher.dto;

import java.util.List;

import lombok.Data;

@Data
public class ResearcherProfileDTO {
    private Long id;
    private String fullname;
    private String firstname;
    private String lastname;
    private String title;
    private String openaireId;
    private String bio;
    private String source;
    /**
     * Starts as true on construction. Being a boxed Boolean, it can still be set to null, which
     * callers that unbox it must handle.
     */
    private Boolean profileVisibility = true;
    private String orcid;
    private String networkJobId;
    private String modelId;
    private String fullnameSource;
    private String bioSource;
    private String image;
    private String location;
    private String organization;

    // Social media profiles
    private String linkedin;
    private String mastodon;
    private String bluesky;
    private String twitter;
    private String github;

    private List<ResearcherEmailDTO> emails;
    private List<ResearcherPidDTO> pids;
    private List<ActivityDTO> activities;
    private List<FundingDTO> fundings;
    private List<TimePeriodDTO> timeline;
    private String jobId;
    private List<ResearcherSkillDTO> skills;
}
