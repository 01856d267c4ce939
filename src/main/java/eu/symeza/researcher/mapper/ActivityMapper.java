package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.ActivityDTO;
import eu.symeza.researcher.postgresql.Activity;
import eu.symeza.researcher.utils.LocalDateHelper;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

/**
 * Dates travel in the DTO as epoch milliseconds and are stored as dates.
 */
@Mapper(componentModel = "spring", uses = {LocalDateHelper.class})
public interface ActivityMapper {

    // Text dates become stored dates through convertTimestamp.
    @Mappings({
            // The researcher is set by the caller from the loaded profile.
            @Mapping(target = "researcher", ignore = true),
            @Mapping(target = "fromDate", source = "fromDate", qualifiedByName = "convertTimestamp"),
            @Mapping(target = "toDate", source = "toDate", qualifiedByName = "convertTimestamp")
    })
    Activity toActivity(ActivityDTO dto);

    @Mappings({
            // A null researcher gives a null researcherId rather than an exception, as
            // activityResearcherId shows.
            @Mapping(target = "researcherId", source = "researcher.id"),
            @Mapping(target = "fromDate", source = "fromDate", qualifiedByName = "convertLocalDate"),
            @Mapping(target = "toDate", source = "toDate", qualifiedByName = "convertLocalDate")
    })
    ActivityDTO toActivityDTO(Activity activity);
}
