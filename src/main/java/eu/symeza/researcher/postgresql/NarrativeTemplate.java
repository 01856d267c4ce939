/*
 * Maps one narrative template to a row. Its descriptive metadata sits in plain columns, and each
 * list-valued attribute goes to its own collection table. Hibernate fills the two timestamps, and
 * the template owns a list of authors, which in turn own their affiliations. Saving or deleting a
 * template carries through both levels below it.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

/**
 * A narrative template kept in the database. Removing an author from the list deletes its row
 * and, with it, the author's affiliations.
 */
@Entity
@Table(name = "narrative_template")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class NarrativeTemplate {
    /**
     * Assigned by the database on insert, so it is null until the template is first saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String modelId;

    private String title;

    private String doi;

    private String version;

    /**
     * Rows of a separate table keyed by this template. With no order column, the list is stored as
     * a bag, so its order on reading is not guaranteed to match the order it was saved in.
     */
    @ElementCollection
    private List<String> keywords;

    private String language;

    private String accessRights;

    private String license;

    private String trl;

    @Column(columnDefinition = "TEXT")
    private String description;

    private Date publicationDate;

    /**
     * Set by Hibernate when the row is inserted; updatable = false keeps later saves from
     * overwriting it.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date registeredAt;

    /**
     * Refreshed by Hibernate on each update of this row.
     */
    @UpdateTimestamp
    private Date modifiedAt;

    @ElementCollection
    private List<String> disciplines;

    @ElementCollection
    private List<String> products;

    @ElementCollection
    private List<String> evidence;

    @ElementCollection
    private List<String> fields;

    private String geographicalScope;

    @ElementCollection
    private List<String> intendedUse;

    @ElementCollection
    private List<String> targetAudience;

    @ElementCollection
    private List<String> careerStage;

    @ElementCollection
    private List<String> temporalCoverage;

    @Column(columnDefinition = "TEXT")
    private String downloadUrl;

    /**
     * The foreign key lives in NarrativeTemplateAuthor.narrativeTemplate, so each author added
     * here must also point back to this template, or its row is saved with no link. Cascade ALL
     * saves and deletes authors with the template.
     */
    @OneToMany(mappedBy = "narrativeTemplate", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<NarrativeTemplateAuthor> authors;
}
