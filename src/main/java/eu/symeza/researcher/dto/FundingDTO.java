package eu.symeza.researcher.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Dates travel as epoch milliseconds, converted by LocalDateHelper.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class FundingDTO {
    private Long id;
    private Long researcherId;
    /**
     * Epoch milliseconds as text; null when no date is stored.
     */
    private String fromDate;
    private String toDate;
}
