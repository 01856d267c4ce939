/*
 * Declares the MapStruct mapping, exposed as a Spring bean, between featured-article entities and
 * their DTOs in both directions.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.FeaturedArticleDTO;
import eu.symeza.researcher.postgresql.FeaturedArticle;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface FeaturedArticleMapper {

    FeaturedArticle toFeaturedArticle(FeaturedArticleDTO dto);

    FeaturedArticleDTO toFeaturedArticleDTO(FeaturedArticle featuredArticle);
}
