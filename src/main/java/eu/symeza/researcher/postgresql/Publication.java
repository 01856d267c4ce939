package eu.symeza.researcher.postgresql;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A work found by the search service, keyed by its OpenAIRE id.
 */
@Entity
@Table(name = "publication")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Publication {

    /**
     * Set by the caller, not generated.
     */
    @Id
    private String openaireId;

    /**
     * TEXT, so long titles are not held to the default 255-character column length.
     */
    @Column(columnDefinition = "TEXT")
    private String title;
}
