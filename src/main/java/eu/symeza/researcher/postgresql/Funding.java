/*
 * Maps the funding table: one funding of a researcher profile with a from/to date range. The id is
 * assigned by the database identity column on insert, and the profile is reached lazily through
 * the researcher_id foreign key.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "funding")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Funding {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Owning side of ResearcherProfile.fundings; left out of equals, hashCode and toString so
     * they do not walk back into the profile.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "researcher_id")
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private ResearcherProfile researcher;

    /**
     * A plain date with no time or zone; FundingMapperImpl converts it to and from epoch
     * milliseconds.
     */
    private LocalDate fromDate;

    private LocalDate toDate;
}
