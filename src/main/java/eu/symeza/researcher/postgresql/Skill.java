/*
 * Maps one entry of the skill catalogue: a name, a long description and the category it belongs
 * to. Researcher skills point at it from the other side.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "skill")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Skill {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    @Column(columnDefinition = "TEXT")
    private String description;

    /**
     * Loaded eagerly by default as a many-to-one. category_id is the key that SkillCategory.skills
     * is mapped by.
     */
    @ManyToOne
    @JoinColumn(name = "category_id")
    private SkillCategory category;

    /**
     * Inverse side with no cascade; rows are written through ResearcherSkill.skill. Excluded from
     * equals, hashCode and toString to stop recursion through that link.
     */
    @OneToMany(mappedBy = "skill")
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Set<ResearcherSkill> researcherSkills;
}
