/*
 * Maps one author of a narrative template, known by ORCID and name. The author sits between the
 * template that owns it and the affiliations it owns, and it holds the key that links it upward.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "narrative_template_author")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class NarrativeTemplateAuthor {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Fills narrative_template_id, the column the template's authors list is mapped by. It is
     * lazy, and it stays out of equals, hashCode and toString so those don't recurse through the
     * template.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "narrative_template_id")
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private NarrativeTemplate narrativeTemplate;

    private String orcid;

    private String name;

    /**
     * Cascade ALL saves and deletes affiliations with this author. Each affiliation must set its
     * author field, since that field holds the key.
     */
    @OneToMany(mappedBy = "author", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<NarrativeTemplateAffiliation> affiliations;
}
