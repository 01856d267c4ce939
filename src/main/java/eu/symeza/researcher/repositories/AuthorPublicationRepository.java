/*
 * Finds the co-authors of an ORCID: first every publication that ORCID appears on, then a count of
 * each other author's links to those publications, grouped by ORCID and name. ORCIDs are compared
 * case-insensitively, so the given author is left out whatever its case.
 */
package eu.symeza.researcher.repositories;

import eu.symeza.researcher.dto.CoAuthorDTO;
import eu.symeza.researcher.postgresql.AuthorPublication;
import eu.symeza.researcher.postgresql.AuthorPublicationId;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface AuthorPublicationRepository extends JpaRepository<AuthorPublication, AuthorPublicationId> {

    @Query("""
    SELECT new eu.symeza.researcher.dto.CoAuthorDTO(a.orcid, a.name, COUNT(ap.publication))
    FROM AuthorPublication ap
    JOIN ap.publication p
    JOIN ap.author a
    WHERE p.openaireId IN (
        SELECT ap2.publication.openaireId
        FROM AuthorPublication ap2
        WHERE LOWER(ap2.author.orcid) = LOWER(:orcid)
    )
    AND LOWER(a.orcid) <> LOWER(:orcid)
    GROUP BY a.orcid, a.name
""")
    List<CoAuthorDTO> findCoAuthorsByOrcid(String orcid);
}
