/*
 * Declares MapStruct conversions between time periods and their DTOs. Dates pass through
 * LocalDateHelper's named methods: the start and end use separate converters coming in, and both
 * use year extraction going out. Unmapped targets are ignored without warning, and a null source
 * gives null. The researcher is reduced to its id going out but is not restored coming in.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.TimePeriodDTO;
import eu.symeza.researcher.postgresql.TimePeriod;
import eu.symeza.researcher.utils.LocalDateHelper;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.NullValueMappingStrategy;
import org.mapstruct.ReportingPolicy;

@Mapper(
        componentModel = "spring",
        uses = {
                LocalDateHelper.class
        },
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        nullValueMappingStrategy = NullValueMappingStrategy.RETURN_NULL
)
public interface TimePeriodMapper {
    @Mappings({
            @Mapping(target = "fromDate",  source = "fromDate", qualifiedByName = "convertFromYearToLocalDate"),
            @Mapping(target = "toDate", source = "toDate", qualifiedByName = "convertToYearToLocalDate"),
    })
    TimePeriod toTimePeriod(TimePeriodDTO dto);

    @Mappings({
            @Mapping(target = "researcherId", source = "timePeriod.researcher.id"),
            @Mapping(target = "fromDate",  source = "fromDate", qualifiedByName = "extractYear"),
            @Mapping(target = "toDate", source = "toDate", qualifiedByName = "extractYear"),
    })
    TimePeriodDTO toTimePeriodDto(TimePeriod timePeriod);
}
