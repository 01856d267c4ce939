package eu.symeza.researcher.postgresql;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An author of a work found by the search service, keyed by ORCID.
 */
@Entity
@Table(name = "author")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Author {

    /**
     * The ORCID string is the key and the caller sets it; nothing generates it.
     */
    @Id
    private String orcid;

    private String name;
}
