package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.NarrativeCvDTO;
import eu.symeza.researcher.postgresql.NarrativeCv;

/**
 * Builds the resource that the model service stores for a narrative CV.
 */
public interface NarrativeCvMapper {

    /**
     * A null DTO yields null in the implementation.
     */
    NarrativeCv toNarrativeCv(NarrativeCvDTO narrativeCvDTO);
}
