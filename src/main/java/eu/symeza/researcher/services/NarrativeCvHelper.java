package eu.symeza.researcher.services;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The payload of a narrative CV resource in the model service: its owner, its model and its
 * answer.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NarrativeCvHelper {
    private String ownerId;
    private String modelId;
    /**
     * Any JSON value binds to Object; a JSON object becomes a Map.
     */
    private Object answer;
}
