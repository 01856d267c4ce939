package eu.symeza.researcher.dto;

import eu.dnetlib.dhp.schema.solr.SolrRecord;

import java.util.List;

import lombok.Data;

/**
 * The search service's answer: the records found, under body.results.
 */
@Data
public class CustomSolrResponse {
    private Body body;

    @Data
    public static class Body {
        /**
         * Stays null unless set; there is no empty-list default.
         */
        private List<SolrRecord> results;
    }
}
