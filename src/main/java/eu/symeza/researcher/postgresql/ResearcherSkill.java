/*
 * Joins a researcher profile to one catalogue skill. The row carries free-text notes and owns the
 * evidence backing that skill. Both the profile and the skill are many-to-one sides, so this row
 * is the only place the pair is recorded.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A researcher holds each skill at most once. Removing an evidence from the set deletes its row.
 */
@Entity
@Table(name = "researcher_skill", uniqueConstraints = @UniqueConstraint(columnNames = {"researcher_id", "skill_id"}))
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ResearcherSkill {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // A lazy back-reference to the profile. It is excluded from equals, hashCode and toString so
    // they don't recurse into the profile.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "researcher_id")
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private ResearcherProfile researcher;

    // A many-to-one link loads eagerly by default, so reading a researcher skill also reads its
    // catalogue skill. This link takes part in equals and hashCode.
    @ManyToOne
    @JoinColumn(name = "skill_id")
    private Skill skill;

    @Column(columnDefinition = "TEXT")
    private String notes;

    // Each evidence must set researcherSkill to this row, because that field holds the foreign
    // key. Since this is a Set, two unsaved evidences equal in every compared field are kept only
    // once.
    @OneToMany(mappedBy = "researcherSkill", cascade = CascadeType.ALL, orphanRemoval = true)
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Set<SkillEvidence> evidence;
}
