/*
 * Maps one affiliation of a narrative template author: an institution id and name plus a
 * department, linked to the author through author_id.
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
@Table(name = "narrative_template_affiliation")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class NarrativeTemplateAffiliation {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * This field writes author_id, the key that the author's affiliations list is mapped by. It is
     * excluded from equals, hashCode and toString so they don't run back into the author, whose
     * list leads here again.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "author_id")
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private NarrativeTemplateAuthor author;

    private String affiliationId;

    private String affiliationName;

    private String department;
}
