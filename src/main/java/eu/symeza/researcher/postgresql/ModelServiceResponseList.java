package eu.symeza.researcher.postgresql;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A page of resources as the model service answers a listing or a search.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceResponseList {

    /**
     * Null, not empty, when the answer has no results field.
     */
    private ModelServiceResponse[] results;
}
