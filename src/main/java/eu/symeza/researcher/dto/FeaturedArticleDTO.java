/*
 * Carries a featured article's id and its researcher's id, copied field for field by
 * FeaturedArticleMapperImpl.
 */
package eu.symeza.researcher.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A featured article of a researcher.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class FeaturedArticleDTO {
    private Long id;
    private Long researcherId;
}
