/*
 * Holds a narrative CV payload, its format, and a configured resource type name.
 */
package eu.symeza.researcher.postgresql;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;

@Data
public class NarrativeCv {

    @Value("${narrativeCv.resourceType}")
    String resourceTypeName;

    String payload;

    String payloadFormat;
}
