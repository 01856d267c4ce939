/*
 * Converts activities between entity and DTO as a Spring component, using LocalDateHelper to turn
 * epoch-millisecond strings into LocalDate and back. Going to the entity, the researcher is left
 * unset, so the caller must attach the loaded profile before saving. Going to the DTO, only the
 * researcher's id is kept.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.ActivityDTO;
import eu.symeza.researcher.postgresql.Activity;
import eu.symeza.researcher.postgresql.ResearcherProfile;
import eu.symeza.researcher.utils.LocalDateHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A null input yields null; dates pass through LocalDateHelper.
 */
@Component
public class ActivityMapperImpl implements ActivityMapper {

    @Autowired
    private LocalDateHelper localDateHelper;

    @Override
    public Activity toActivity(ActivityDTO dto) {
        if ( dto == null ) {
            return null;
        }

        Activity.ActivityBuilder activity = Activity.builder();

        activity.fromDate( localDateHelper.convertTimestamp( dto.getFromDate() ) );
        activity.toDate( localDateHelper.convertTimestamp( dto.getToDate() ) );
        activity.id( dto.getId() );
        activity.activityConfiguration( dto.getActivityConfiguration() );

        return activity.build();
    }

    @Override
    public ActivityDTO toActivityDTO(Activity activity) {
        if ( activity == null ) {
            return null;
        }

        ActivityDTO.ActivityDTOBuilder activityDTO = ActivityDTO.builder();

        activityDTO.researcherId( activityResearcherId( activity ) );
        // A null result leaves the DTO date unset, so it stays null rather than the text "null"
        // that String.valueOf would give; a value of 1700000000000 becomes "1700000000000".
        Long fromDate = localDateHelper.convertLocalDate( activity.getFromDate() );
        if ( fromDate != null ) {
            activityDTO.fromDate( String.valueOf( fromDate ) );
        }
        Long toDate = localDateHelper.convertLocalDate( activity.getToDate() );
        if ( toDate != null ) {
            activityDTO.toDate( String.valueOf( toDate ) );
        }
        activityDTO.id( activity.getId() );
        activityDTO.activityConfiguration( activity.getActivityConfiguration() );

        return activityDTO.build();
    }

    /**
     * Walks to researcher.id without throwing: an activity with no profile maps to a null
     * researcherId.
     */
    private Long activityResearcherId(Activity activity) {
        ResearcherProfile researcher = activity.getResearcher();
        if ( researcher == null ) {
            return null;
        }
        return researcher.getId();
    }
}
