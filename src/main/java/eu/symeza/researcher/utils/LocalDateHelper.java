/*
 * Date conversions that MapStruct mappers select by @Named qualifiers, turning epoch-millisecond
 * strings and year strings into LocalDate values and back.
 */
package eu.symeza.researcher.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.mapstruct.Named;
import org.springframework.stereotype.Component;

@Component
public class LocalDateHelper {
    @Named("convertTimestamp")
    public LocalDate convertTimestamp(String timestampString) {
        if (timestampString != null) {
            // Read in the JVM's default time zone, so the same timestamp can give a different date
            // on a server in another zone. A non-numeric string throws NumberFormatException.
            long timestamp = Long.parseLong(timestampString);
            return Instant.ofEpochMilli(timestamp)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate();
        }
        return null;
    }

    @Named("convertLocalDate")
    public Long convertLocalDate(LocalDate localDate) {
        if (localDate != null) {
            // Uses midnight in the same default zone, so converting back with convertTimestamp
            // gives the same date.
            return localDate.atStartOfDay(ZoneId.systemDefault())
                    .toInstant()
                    .toEpochMilli();
        }
        return null;
    }

    // Convert startDate (String) to LocalDate
    @Named("convertFromYearToLocalDate")
    public LocalDate convertFromYearToLocalDate(String fromYear) {
        // Has no null check: a null or non-numeric year throws NumberFormatException.
        return LocalDate.of(Integer.parseInt(fromYear), 1, 1); // January 1st of startDate year
    }

    // Convert endDate (String) to LocalDate
    @Named("convertToYearToLocalDate")
    public LocalDate convertToYearToLocalDate(String toYear) {
        return LocalDate.of(Integer.parseInt(toYear), 12, 31); // December 31st of endDate year
    }

    // Convert LocalDate to String, storing only the year
    @Named("extractYear")
    public String extractYearFromLocalDate(LocalDate localDate) {
        // A null date throws NullPointerException.
        return String.valueOf(localDate.getYear());
    }
}
