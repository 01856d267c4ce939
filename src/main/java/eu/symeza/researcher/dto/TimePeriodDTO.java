/*
 * Carries one timeline period of a researcher: date strings, a title, a description and string
 * lists of linked activities, results, projects and fundings.
 */
package eu.symeza.researcher.dto;

import java.util.List;

import lombok.Data;

/**
 * Dates travel as years, converted by LocalDateHelper.
 */
@Data
public class TimePeriodDTO {
    private Long id;
    private Long researcherId;
    private String fromDate;
    private String toDate;
    private String title;
    private String description;
    private List<String> activities;
    private List<String> results;
    private List<String> projects;
    private List<String> fundings;
}
