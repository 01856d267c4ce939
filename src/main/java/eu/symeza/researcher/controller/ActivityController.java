/*
 * Exposes REST endpoints for creating, reading, updating and deleting a researcher's activities
 * and for querying their years, each delegating directly to ActivityService and wrapping the
 * result in a 200 response. Write endpoints are guarded by a @PreAuthorize expression that applies
 * only when the ProfileCheck bean reports security enabled; the read endpoints carry no such
 * guard.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.ActivityDTO;
import eu.symeza.researcher.services.ActivityService;

import java.util.List;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/activities")
public class ActivityController {

	@Autowired
	private ActivityService activityService;

	/**
	 * When security is on, the caller passes with the PORTAL_ADMIN authority or when the ORCID
	 * bean's check accepts the researcherId in the request body; when it is off, the expression is
	 * simply true.
	 */
	@PostMapping("/create")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#activityDTO.researcherId)) : true")
	public ResponseEntity<ActivityDTO> createActivity(@RequestBody ActivityDTO activityDTO) {
		ActivityDTO savedActivity = activityService.save(activityDTO);
		return ResponseEntity.ok(savedActivity);
	}

	@GetMapping("/{id}")
	public ResponseEntity<ActivityDTO> getActivity(@PathVariable Long id) {
		return ResponseEntity.ok(activityService.findById(id));
	}

	@PutMapping("/{id}")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#dto.researcherId)) : true")
	public ResponseEntity<ActivityDTO> updateActivity(@RequestBody ActivityDTO dto) {
		// Updates without an id stop here, before the service is reached; the exception is not
		// handled in this class.
		if (dto.getId() == null) {
			throw new IllegalArgumentException("Activity has null id! You cannot update a profile without a valid id");
		}

		return ResponseEntity.ok(activityService.updateActivity(dto));
	}

	/**
	 * Only the activity id is available on delete, so ownership is checked through
	 * checkOrcidByActivityId instead of a researcherId.
	 */
	@DeleteMapping("/{id}")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByActivityId(#id)) : true")
	public ResponseEntity<Void> deleteActivity(@PathVariable Long id) {
		activityService.deleteActivity(id);
		return ResponseEntity.noContent().build();
	}

	@GetMapping("/earliest-year")
	public ResponseEntity<Integer> getEarliestFromYear(@RequestParam Long researcherId) {
		return ResponseEntity.ok(activityService.getEarliestFromYear(researcherId));
	}

	@GetMapping("/years")
	public ResponseEntity<List<Integer>> getAllYears(@RequestParam Long researcherId) {
		return ResponseEntity.ok(activityService.getAllYears(researcherId));
	}

	/**
	 * Runs the same check as the write endpoints against a query-parameter researcherId and
	 * returns a fixed message, so a caller can test whether it would be authorized.
	 */
	@GetMapping("/auth-test")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#researcherId)) : true")
	public ResponseEntity<String> getResponse(@RequestParam Long researcherId) {
		return ResponseEntity.ok("You are authorized!");
	}

	/**
	 * Same probe, but reads researcherId from a JSON ActivityDTO body, as create and update do.
	 */
	@PostMapping("/auth-test-profile")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#activityDTO.researcherId)) : true")
	public ResponseEntity<String> getResponse(@RequestBody ActivityDTO activityDTO) {
		return ResponseEntity.ok("You are authorized!");
	}
}
