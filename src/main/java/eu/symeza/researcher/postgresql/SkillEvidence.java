/*
 * Maps one piece of evidence for a researcher's skill. It records an evidence type, an activity
 * and a funding it may point to, and a description. It belongs to one researcher skill through
 * researcher_skill_id.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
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
@Table(name = "skill_evidence")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SkillEvidence {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Holds the key of the owning ResearcherSkill's evidence set. It is kept out of equals,
     * hashCode and toString to avoid recursion.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "researcher_skill_id")
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private ResearcherSkill researcherSkill;

    /**
     * Stored by constant name, not by ordinal, so reordering EvidenceType constants leaves stored
     * rows readable, but renaming one does not.
     */
    @Enumerated(EnumType.STRING)
    private EvidenceType type;

    /**
     * Lazy, so the activity is fetched only when read. Unlike researcherSkill, it does take part
     * in equals and hashCode.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "activity_id")
    private Activity activity;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "funding_id")
    private Funding funding;

    @Column(columnDefinition = "TEXT")
    private String description;
}
