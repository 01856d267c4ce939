/*
 * Maps one titled period in a researcher's profile, from fromDate to toDate, with a long
 * description. It also holds four string lists naming the activities, results, projects and
 * fundings of that period. Each list is kept in its own collection table keyed by this row.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "time_period")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TimePeriod {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A lazy back-reference to the profile. It is excluded from equals, hashCode and toString so
     * those don't walk into the profile.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "researcher_id")
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private ResearcherProfile researcher;

    /**
     * A LocalDate maps to a date column with no time of day or zone.
     */
    private LocalDate fromDate;

    private LocalDate toDate;

    private String title;

    @Column(columnDefinition = "TEXT")
    private String description;

    /**
     * Plain strings rather than relations, so nothing here loads or links the named activities.
     */
    @ElementCollection
    private List<String> activities;

    @ElementCollection
    private List<String> results;

    @ElementCollection
    private List<String> projects;

    @ElementCollection
    private List<String> fundings;
}
