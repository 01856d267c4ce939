/*
 * Public featured-article operations that convert between FeaturedArticleDTO and the entity
 * through FeaturedArticleMapper around each repository call. Unlike the activity and funding
 * services, it does not check researcher ownership.
 */
package eu.symeza.researcher.services;

import eu.symeza.researcher.dto.FeaturedArticleDTO;
import eu.symeza.researcher.mapper.FeaturedArticleMapper;
import eu.symeza.researcher.postgresql.FeaturedArticle;
import eu.symeza.researcher.repositories.FeaturedArticleRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FeaturedArticleService {
    @Autowired
    FeaturedArticleRepository featuredArticleRepository;
    @Autowired
    FeaturedArticleMapper featuredArticleMapper;

    /**
     * The DTO is built from the entity that save returns, so a generated id appears in the result.
     */
    public FeaturedArticleDTO createArticle(FeaturedArticleDTO dto) {
        FeaturedArticle entity = featuredArticleMapper.toFeaturedArticle(dto);
        entity =  featuredArticleRepository.save(entity);
        return featuredArticleMapper.toFeaturedArticleDTO(entity);
    }

    /**
     * An unknown id raises a plain RuntimeException with a fixed message.
     */
    public FeaturedArticleDTO getArticleById(Long id) {
        return featuredArticleRepository.findById(id)
                .map(featuredArticleMapper::toFeaturedArticleDTO).orElseThrow(() -> new RuntimeException("Article not found"));
    }

    public List<FeaturedArticleDTO> getAllArticles() {
        return featuredArticleRepository.findAll().stream().map(featuredArticleMapper::toFeaturedArticleDTO).toList();
    }
    public List<FeaturedArticleDTO> getAllArticlesByResearcherId(Long researcherId) {
        return featuredArticleRepository.findByResearcherId(researcherId).stream().map(featuredArticleMapper::toFeaturedArticleDTO).toList();
    }
    public void deleteArticle(Long id) {
        featuredArticleRepository.deleteById(id);
    }

    /**
     * The initial lookup only confirms the id exists, throwing RuntimeException otherwise. The
     * entity actually saved is rebuilt entirely from the DTO, so any field the DTO leaves null is
     * saved as given.
     */
    public FeaturedArticleDTO updateArticle(FeaturedArticleDTO dto) {
        // Get Article by id
        FeaturedArticle entity = featuredArticleRepository.findById(dto.getId())
                .orElseThrow(() -> new RuntimeException("Article " + dto.getId() + " not found"));
        entity = featuredArticleMapper.toFeaturedArticle(dto);
        return featuredArticleMapper.toFeaturedArticleDTO(featuredArticleRepository.save(entity));
    }
}
