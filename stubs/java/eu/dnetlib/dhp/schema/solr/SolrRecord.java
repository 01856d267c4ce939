/*
 * Stand-in for the search service's record schema, which can't be had here: only the members that
 * ResearcherProfileService reads (the record's id, its main title, and its authors with their
 * full names and pids).
 */
package eu.dnetlib.dhp.schema.solr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SolrRecord {

    private Header header;

    private Result result;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Header {
        private String id;
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result {
        private String maintitle;
        private List<Author> author;
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Author {
        private String fullname;
        private List<Pid> pid;
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Pid {
        private String typeCode;
        private String value;
    }
}
