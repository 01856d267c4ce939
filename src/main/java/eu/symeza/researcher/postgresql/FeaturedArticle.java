/*
 * Maps the featured_article table: an identity-generated id plus the researcher's id, kept as a
 * plain column rather than a relation to the profile entity.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "featured_article")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class FeaturedArticle {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long researcherId;
}
