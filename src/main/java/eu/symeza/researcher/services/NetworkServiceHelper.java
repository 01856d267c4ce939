package eu.symeza.researcher.services;

import java.util.Map;

import lombok.Data;

/**
 * The body that starts a network job.
 */
@Data
public class NetworkServiceHelper {
    /**
     * The only key createNetwork puts in this map is "orcid".
     */
    private Map<String, String> parameters;
}
