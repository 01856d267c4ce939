/*
 * Implements FeaturedArticleMapper as a Spring component by copying id and researcherId through
 * each type's builder. A null argument returns null in either direction.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.FeaturedArticleDTO;
import eu.symeza.researcher.postgresql.FeaturedArticle;

import org.springframework.stereotype.Component;

@Component
public class FeaturedArticleMapperImpl implements FeaturedArticleMapper {

    @Override
    public FeaturedArticle toFeaturedArticle(FeaturedArticleDTO dto) {
        if ( dto == null ) {
            return null;
        }

        FeaturedArticle.FeaturedArticleBuilder featuredArticle = FeaturedArticle.builder();

        // The id is copied as given, so a DTO without an id yields an entity with a null id, which
        // the identity column fills in when the entity is persisted.
        featuredArticle.id( dto.getId() );
        featuredArticle.researcherId( dto.getResearcherId() );

        return featuredArticle.build();
    }

    @Override
    public FeaturedArticleDTO toFeaturedArticleDTO(FeaturedArticle featuredArticle) {
        if ( featuredArticle == null ) {
            return null;
        }

        FeaturedArticleDTO.FeaturedArticleDTOBuilder featuredArticleDTO = FeaturedArticleDTO.builder();

        featuredArticleDTO.id( featuredArticle.getId() );
        featuredArticleDTO.researcherId( featuredArticle.getResearcherId() );

        return featuredArticleDTO.build();
    }
}
