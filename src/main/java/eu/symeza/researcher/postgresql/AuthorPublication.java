/*
 * Maps the author_publication join table, whose composite key holds an ORCID and an openaireId;
 * the two @MapsId associations fill those key parts from the linked author and publication.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MapsId;
import jakarta.persistence.Table;

import lombok.Data;

/**
 * Links an author to one of their publications.
 */
@Entity
@Table(name = "author_publication")
@Data
public class AuthorPublication {

    @EmbeddedId
    private AuthorPublicationId id;

    @ManyToOne
    @MapsId("orcid")
    @JoinColumn(name = "orcid")
    private Author author;

    @ManyToOne
    @MapsId("openaireId")
    @JoinColumn(name = "openaire_id")
    private Publication publication;
}
