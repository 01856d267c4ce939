/*
 * Turns a narrative CV DTO into the generic resource record that the model service stores. That
 * record holds a resource type name from configuration, a JSON payload and the payload format
 * "json". The payload is a NarrativeCvHelper built from the owner id as text, the model id and the
 * answer. The DTO's id and version are not copied.
 */
package eu.symeza.researcher.mapper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.symeza.researcher.dto.NarrativeCvDTO;
import eu.symeza.researcher.postgresql.NarrativeCv;
import eu.symeza.researcher.services.NarrativeCvHelper;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The resource type comes from narrativeCv.resourceType; the payload is the JSON of the CV's
 * owner, model and answer, as NarrativeCvService reads it back.
 */
@Component
public class NarrativeCvMapperImpl implements NarrativeCvMapper {

    /**
     * Read from the narrativeCv.resourceType property, with no default given in the placeholder.
     */
    @Value("${narrativeCv.resourceType}")
    private String resourceTypeName;

    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public NarrativeCv toNarrativeCv(NarrativeCvDTO narrativeCvDTO) {
        if ( narrativeCvDTO == null ) {
            return null;
        }

        // The Long owner id is written as text, so 42 becomes "42", and a null owner stays null
        // rather than becoming "null".
        NarrativeCvHelper payload = new NarrativeCvHelper(
                narrativeCvDTO.getOwnerId() == null ? null : String.valueOf( narrativeCvDTO.getOwnerId() ),
                narrativeCvDTO.getModelId(),
                narrativeCvDTO.getAnswer() );

        NarrativeCv narrativeCv = new NarrativeCv();

        narrativeCv.setResourceTypeName( resourceTypeName );
        try {
            narrativeCv.setPayload( objectMapper.writeValueAsString( payload ) );
        }
        catch ( JsonProcessingException e ) {
            // A serialisation failure surfaces as an unchecked IllegalArgumentException that keeps
            // the Jackson error as its cause.
            throw new IllegalArgumentException( "Narrative CV cannot be written as JSON", e );
        }
        narrativeCv.setPayloadFormat( "json" );

        return narrativeCv;
    }
}
