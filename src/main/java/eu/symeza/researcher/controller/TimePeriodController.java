/*
 * Handles a researcher's timeline periods under /timeline: create, read, update and delete, each
 * delegating to the field-injected TimePeriodService. Create and update are authorised on the
 * researcher id inside the request body, and delete on the time period id in the path. In both
 * cases the portal-admin authority is checked first, and with security disabled every call is let
 * through.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.TimePeriodDTO;
import eu.symeza.researcher.services.TimePeriodService;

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
@RequestMapping("/timeline")
public class TimePeriodController {

	@Autowired
	private TimePeriodService timePeriodService;

	/**
	 * Answers 200 OK, not 201, with the period as saved by the service.
	 */
	@PostMapping("/create")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#timePeriodDTO.researcherId)) : true")
	public ResponseEntity<TimePeriodDTO> createTimePeriod(@RequestBody TimePeriodDTO timePeriodDTO) {
		TimePeriodDTO savedTimePeriod = timePeriodService.save(timePeriodDTO);
		return ResponseEntity.ok(savedTimePeriod);
	}

	@GetMapping("/{id}")
	public ResponseEntity<TimePeriodDTO> getTimePeriod(@PathVariable Long id) {
		return ResponseEntity.ok(timePeriodService.getTimePeriodById(id));
	}

	/**
	 * The {id} path segment is not bound to a parameter; the period updated is the one named by
	 * the body's id.
	 */
	@PutMapping("/{id}")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#dto.researcherId)) : true")
	public ResponseEntity<TimePeriodDTO> updateTimePeriod(@RequestBody TimePeriodDTO dto) {
		// A body without an id is rejected with IllegalArgumentException before the service is
		// reached.
		if (dto.getId() == null) {
			throw new IllegalArgumentException("Time period has null id! You cannot update a time period without a valid id");
		}

		return ResponseEntity.ok(timePeriodService.update(dto));
	}

	@DeleteMapping("/{id}")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByTimePeriodId(#id)) : true")
	public ResponseEntity<Void> deleteTimePeriod(@PathVariable Long id) {
		timePeriodService.delete(id);
		return ResponseEntity.noContent().build();
	}
}
