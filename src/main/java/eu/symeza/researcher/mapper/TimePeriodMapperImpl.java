/*
 * Implements TimePeriodMapper with an injected LocalDateHelper that handles every date conversion.
 * toTimePeriod fills a builder and never sets the researcher, so the entity it returns has no
 * researcher attached by this mapper. toTimePeriodDto uses the DTO's constructor and setters, and
 * reduces the researcher to its id. Both directions copy the four string lists into new lists.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.TimePeriodDTO;
import eu.symeza.researcher.postgresql.ResearcherProfile;
import eu.symeza.researcher.postgresql.TimePeriod;
import eu.symeza.researcher.utils.LocalDateHelper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TimePeriodMapperImpl implements TimePeriodMapper {

    @Autowired
    private LocalDateHelper localDateHelper;

    @Override
    public TimePeriod toTimePeriod(TimePeriodDTO dto) {
        if ( dto == null ) {
            return null;
        }

        TimePeriod.TimePeriodBuilder timePeriod = TimePeriod.builder();

        // Start and end go through different helper methods, so swapping them would change how
        // each boundary is turned into a date.
        timePeriod.fromDate( localDateHelper.convertFromYearToLocalDate( dto.getFromDate() ) );
        timePeriod.toDate( localDateHelper.convertToYearToLocalDate( dto.getToDate() ) );
        timePeriod.id( dto.getId() );
        timePeriod.title( dto.getTitle() );
        timePeriod.description( dto.getDescription() );
        // Copying the list means later edits to the DTO's list do not change the entity; a null
        // list is skipped and leaves the builder's default in place.
        List<String> list = dto.getActivities();
        if ( list != null ) {
            timePeriod.activities( new ArrayList<String>( list ) );
        }
        List<String> list1 = dto.getResults();
        if ( list1 != null ) {
            timePeriod.results( new ArrayList<String>( list1 ) );
        }
        List<String> list2 = dto.getProjects();
        if ( list2 != null ) {
            timePeriod.projects( new ArrayList<String>( list2 ) );
        }
        List<String> list3 = dto.getFundings();
        if ( list3 != null ) {
            timePeriod.fundings( new ArrayList<String>( list3 ) );
        }

        return timePeriod.build();
    }

    @Override
    public TimePeriodDTO toTimePeriodDto(TimePeriod timePeriod) {
        if ( timePeriod == null ) {
            return null;
        }

        TimePeriodDTO timePeriodDTO = new TimePeriodDTO();

        // Null-safe, so a period with no researcher gives a null researcherId.
        timePeriodDTO.setResearcherId( timePeriodResearcherId( timePeriod ) );
        // Both dates use the same extraction, so only what extractYearFromLocalDate keeps from
        // each date reaches the DTO.
        timePeriodDTO.setFromDate( localDateHelper.extractYearFromLocalDate( timePeriod.getFromDate() ) );
        timePeriodDTO.setToDate( localDateHelper.extractYearFromLocalDate( timePeriod.getToDate() ) );
        timePeriodDTO.setId( timePeriod.getId() );
        timePeriodDTO.setTitle( timePeriod.getTitle() );
        timePeriodDTO.setDescription( timePeriod.getDescription() );
        // A null list is skipped, so the DTO keeps whatever its constructor set for that field.
        List<String> list = timePeriod.getActivities();
        if ( list != null ) {
            timePeriodDTO.setActivities( new ArrayList<String>( list ) );
        }
        List<String> list1 = timePeriod.getResults();
        if ( list1 != null ) {
            timePeriodDTO.setResults( new ArrayList<String>( list1 ) );
        }
        List<String> list2 = timePeriod.getProjects();
        if ( list2 != null ) {
            timePeriodDTO.setProjects( new ArrayList<String>( list2 ) );
        }
        List<String> list3 = timePeriod.getFundings();
        if ( list3 != null ) {
            timePeriodDTO.setFundings( new ArrayList<String>( list3 ) );
        }

        return timePeriodDTO;
    }

    /**
     * Returns null as soon as the period, its researcher or the researcher's id is missing.
     */
    private Long timePeriodResearcherId(TimePeriod timePeriod) {
        if ( timePeriod == null ) {
            return null;
        }
        ResearcherProfile researcher = timePeriod.getResearcher();
        if ( researcher == null ) {
            return null;
        }
        Long id = researcher.getId();
        if ( id == null ) {
            return null;
        }
        return id;
    }
}
