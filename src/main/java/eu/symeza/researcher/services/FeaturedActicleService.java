/*
 * Package-private wrappers that pass featured-article saves, deletions by id and per-researcher
 * lookups straight to FeaturedArticleRepository, with no mapping or checks.
 */
package eu.symeza.researcher.services;

import eu.symeza.researcher.postgresql.FeaturedArticle;
import eu.symeza.researcher.repositories.FeaturedArticleRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FeaturedActicleService {
    @Autowired
    FeaturedArticleRepository featuredArticleRepository;

    FeaturedArticle save(FeaturedArticle featuredArticle) {
        return featuredArticleRepository.save(featuredArticle);
    }

    void delete(Long featuredArticleId) {
        featuredArticleRepository.deleteById(featuredArticleId);
    }

    /**
     * Returns entities, not DTOs.
     */
    List<FeaturedArticle> findFeaturedArticles(Long researcherId) {
        return featuredArticleRepository.findByResearcherId(researcherId);
    }
}
