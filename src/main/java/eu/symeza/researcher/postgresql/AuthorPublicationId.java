/*
 * Composite key of an author-publication link, compared by value over orcid and openaireId.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.Embeddable;

import java.io.Serializable;

import lombok.Data;

@Embeddable
@Data
public class AuthorPublicationId implements Serializable {

    private String orcid;

    private String openaireId;
}
