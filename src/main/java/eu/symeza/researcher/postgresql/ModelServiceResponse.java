package eu.symeza.researcher.postgresql;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A resource as the model service answers it; payload is the resource's JSON as a string.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceResponse {

    private String id;

    private String resourceTypeName;

    private String version;

    /**
     * Kept as raw JSON text; callers must parse it themselves.
     */
    private String payload;
}
