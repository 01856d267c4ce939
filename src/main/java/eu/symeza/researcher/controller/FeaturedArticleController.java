/*
 * Serves CRUD endpoints for featured articles, passing each request to FeaturedArticleService and
 * returning its DTO. Create, update and delete share the security-toggle pattern: admins always
 * pass, other callers must satisfy ORCID bean checks, and the read is open.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.FeaturedArticleDTO;
import eu.symeza.researcher.services.FeaturedArticleService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/featured-articles")
public class FeaturedArticleController {

	@Autowired
	private FeaturedArticleService featuredArticleService;

	/**
	 * Spring supplies the service through this constructor, so the field is set when the instance
	 * is built, before any handler runs.
	 */
	public FeaturedArticleController(FeaturedArticleService featuredArticleService) {
		this.featuredArticleService = featuredArticleService;
	}

	@PostMapping("/create")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#dto.researcherId)) : true")
	public ResponseEntity<FeaturedArticleDTO> createArticle(@RequestBody FeaturedArticleDTO dto) {
		return ResponseEntity.ok(featuredArticleService.createArticle(dto));
	}

	@GetMapping("/{id}")
	public ResponseEntity<FeaturedArticleDTO> getArticle(@PathVariable Long id) {
		return ResponseEntity.ok(featuredArticleService.getArticleById(id));
	}

	/**
	 * For non-admins both checks must pass: one against the stored article found by the body's id
	 * and one against the researcherId in the body, so the existing owner and the submitted owner
	 * are both verified.
	 */
	@PutMapping("/{id}")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || (@ORCID.checkOrcidByFeaturedArticleId(#dto.id) && @ORCID.checkOrcidByResearcherId(#dto.researcherId))) : true")
	public ResponseEntity<FeaturedArticleDTO> updateArticle(@RequestBody FeaturedArticleDTO dto) {
		return ResponseEntity.ok(featuredArticleService.updateArticle(dto));
	}

	/**
	 * Delete has only the article id, so the ownership check runs on the stored article; success
	 * returns 204 with no body.
	 */
	@DeleteMapping("/{id}")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByFeaturedArticleId(#id)) : true")
	public ResponseEntity<Void> deleteArticle(@PathVariable Long id) {
		featuredArticleService.deleteArticle(id);
		return ResponseEntity.noContent().build();
	}

}
