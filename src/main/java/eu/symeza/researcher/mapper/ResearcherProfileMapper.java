package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.ResearcherProfileDTO;
import eu.symeza.researcher.postgresql.ResearcherProfile;

import org.mapstruct.BeanMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.NullValuePropertyMappingStrategy;

/**
 * MapStruct mapper for converting between {@link ResearcherProfile} entities and {@link ResearcherProfileDTO} objects,
 * including nested relationships (skills, activities, fundings, etc.).
 */
@Mapper(componentModel = "spring",
    uses = { ActivityMapper.class, FundingMapper.class, TimePeriodMapper.class, ResearcherSkillMapper.class })

public interface ResearcherProfileMapper {

    /**
     * Updates the basic fields of the profile, skipping null DTO values and ignoring activities, fundings, timeline
     * and skills.
     */
    @BeanMapping(nullValuePropertyMappingStrategy = NullValuePropertyMappingStrategy.IGNORE)
    @Mappings({
        // These collections are left untouched on the existing entity so a basic update cannot
        // replace or clear them. Null DTO properties are skipped, so stored values survive a
        // partial update.
        @Mapping(target = "activities", ignore = true),
        @Mapping(target = "fundings", ignore = true),
        @Mapping(target = "timeline", ignore = true),
        @Mapping(target = "skills", ignore = true)
    })
    void updateBasicResearcherProfileFromDto(ResearcherProfileDTO dto, @MappingTarget ResearcherProfile entity);

    /**
     * Full mapping from DTO to Entity, including all nested collections.
     */
    ResearcherProfile toResearcherProfile(ResearcherProfileDTO dto);

    /**
     * Mapping from DTO to Entity, but only creating the "basic" fields and ignoring children collections.
     */
    @Mappings({
        // Emails and identifiers are ignored here as well, unlike the basic update, which still
        // maps them; the created entity has none of the six child collections filled from the DTO.
        @Mapping(target = "emails", ignore = true), @Mapping(target = "pids", ignore = true),
        @Mapping(target = "activities", ignore = true), @Mapping(target = "fundings", ignore = true),
        @Mapping(target = "timeline", ignore = true), @Mapping(target = "skills", ignore = true)
    })
    ResearcherProfile toBasicResearcherProfile(ResearcherProfileDTO dto);

    // Declared with the same input and output types as the full mapping, so it yields the same
    // kind of entity from a DTO.
    ResearcherProfile toRearcherProfile(ResearcherProfileDTO dto);

    /**
     * Converts the Entity to DTO. Nested structures are mapped through the mappers listed in {@code uses}.
     */
    ResearcherProfileDTO toResearcherProfileDTO(ResearcherProfile entity);
}
