/*
 * Manages a researcher's impact categories and impact works, grouped by an activity configuration
 * id. Every mutating endpoint makes its change through ImpactWorkService or ImpactCategoryService,
 * then responds with the full, refreshed list of ImpactDTO entries for the affected researcher and
 * activity configuration, so clients can redraw without a second request. Reads are open, while
 * writes use the security-toggle expression with ownership checked by researcherId or by the
 * stored work or category id.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.ImpactDTO;
import eu.symeza.researcher.postgresql.ImpactCategory;
import eu.symeza.researcher.postgresql.ImpactWork;
import eu.symeza.researcher.services.ImpactCategoryService;
import eu.symeza.researcher.services.ImpactWorkService;
import eu.symeza.researcher.utils.ImpactHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/impact")
public class ImpactController {

	@Autowired
	private ImpactWorkService impactWorkService;

	@Autowired
	private ImpactCategoryService impactCategoryService;

	@GetMapping("/statistics/{researcherId}")
	public ResponseEntity<Map<Long, Number>> getImpactStatistics(@PathVariable Long researcherId) {
		// Builds a two-entry map keyed by the SOCIETAL and ECONOMICAL constants, each value being
		// how many impact works the researcher has under that configuration; for example, 3
		// societal and 0 economical works yield {SOCIETAL: 3, ECONOMICAL: 0}.
		Map<Long, Number> map = new HashMap<>();
		map.put(ImpactHelper.SOCIETAL,
				impactWorkService.findImpactWorksByResearcherIdAndActivityConfiguration(researcherId, ImpactHelper.SOCIETAL).size());
		map.put(ImpactHelper.ECONOMICAL,
				impactWorkService.findImpactWorksByResearcherIdAndActivityConfiguration(researcherId, ImpactHelper.ECONOMICAL)
						.size());

		return ResponseEntity.ok(map);
	}

	@PostMapping("/initialize/{researcherId}")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#researcherId)) : true")
	public ResponseEntity<String> initializeAll(@PathVariable Long researcherId) {
		// A null configuration id is passed to the service; its boolean result becomes "ok" when
		// true and "already initialized" when false.
		return ResponseEntity.ok(impactCategoryService.initializeCategories(researcherId, null) ? "ok" : "already initialized");
	}

	@PostMapping("/initialize/{researcherId}/{id}")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#researcherId)) : true")
	ResponseEntity<List<ImpactDTO>> initializeById(@PathVariable Long researcherId, @PathVariable Long id) {
		// The initialization result is discarded here; the response is the current list for that
		// researcher and configuration either way.
		impactCategoryService.initializeCategories(researcherId, id);
		return ResponseEntity.ok(impactWorkService.findByResearcherIdAndActivityConfiguration(researcherId, id));
	}

	@PostMapping("/save")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#impactWork.researcherId)) : true")
	public ResponseEntity<List<ImpactDTO>> createWork(@RequestBody ImpactWork impactWork) {
		impactWorkService.save(impactWork);
		// The list is reloaded using the researcherId and activityConfiguration of the submitted
		// work.
		return ResponseEntity.ok(impactWorkService.findByResearcherIdAndActivityConfiguration(impactWork.getResearcherId(),
				impactWork.getActivityConfiguration()));
	}

	@DeleteMapping("/{id}")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByImpactWorkId(#id)) : true")
	public ResponseEntity<List<ImpactDTO>> delete(@PathVariable Long id) {

		// The work is read before deletion because its researcherId and activityConfiguration are
		// needed to build the response after it is gone.
		ImpactWork work = impactWorkService.findById(id);

		impactWorkService.deleteById(id);

		return ResponseEntity.ok(impactWorkService.findByResearcherIdAndActivityConfiguration(work.getResearcherId(),
				work.getActivityConfiguration()));
	}

	@PostMapping("/category/save")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#impactCategory.researcherId)) : true")
	public ResponseEntity<List<ImpactDTO>> createCategory(@RequestBody ImpactCategory impactCategory) {

		impactCategoryService.save(impactCategory);
		// Same refresh pattern, keyed by the posted category's own fields.
		return ResponseEntity.ok(impactWorkService.findByResearcherIdAndActivityConfiguration(impactCategory.getResearcherId(),
				impactCategory.getActivityConfiguration()));
	}

	@PostMapping("/category/save/dto")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#impactDTO.researcherId)) : true")
	public ResponseEntity<List<ImpactDTO>> saveCategoryFromDTO(@RequestBody ImpactDTO impactDTO) {
		// The response is keyed by the values on the saved category rather than the incoming DTO.
		ImpactCategory saved = impactCategoryService.save(impactDTO);
		return ResponseEntity.ok(impactWorkService.findByResearcherIdAndActivityConfiguration(saved.getResearcherId(),
				saved.getActivityConfiguration()));
	}

	@DeleteMapping("/category/{id}")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByImpactCategoryId(#id)) : true")
	public ResponseEntity<List<ImpactDTO>> deleteCategory(@PathVariable Long id) {

		// Loaded first for the same reason as in work deletion; the service call then removes the
		// category together with its subcategories and works.
		ImpactCategory category = impactCategoryService.findById(id);

		impactCategoryService.deleteByIdWithSubCategoriesAndWorks(id);

		return ResponseEntity.ok(impactWorkService.findByResearcherIdAndActivityConfiguration(category.getResearcherId(),
				category.getActivityConfiguration()));
	}

	@GetMapping("/{activityConfiguration}/{researcherId}")
	public ResponseEntity<List<ImpactDTO>> getImpactByActivityConfiguration(
			@PathVariable Long activityConfiguration,
			@PathVariable Long researcherId) {
		// Path order is configuration then researcher, while the service takes the researcher
		// first.
		return ResponseEntity.ok(
				impactWorkService.findByResearcherIdAndActivityConfiguration(researcherId, activityConfiguration));
	}
}
