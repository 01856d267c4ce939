/*
 * Maps one email address of a researcher profile, with flags for primary and visible, tied to the
 * profile by researcher_id.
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

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "researcher_email")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ResearcherEmail {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String email;

    /**
     * A wrapper Boolean, so the flag can be null as well as true or false.
     */
    private Boolean isPrimary;

    private Boolean isVisible;

    /**
     * A lazy back-reference to the owning profile. It is excluded from equals, hashCode and
     * toString so they don't walk into the profile.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "researcher_id")
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private ResearcherProfile researcher;
}
