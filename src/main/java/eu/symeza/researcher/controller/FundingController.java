/*
 * Exposes create, read, update and delete endpoints for funding records, each handing the DTO or
 * id to FundingService. Writes use the same security-toggle expression as the other controllers,
 * with ownership checked by researcherId on create and update and by funding id on delete; the
 * read is open.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.FundingDTO;
import eu.symeza.researcher.mapper.FundingMapper;
import eu.symeza.researcher.services.FundingService;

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
@RequestMapping("/fundings")
public class FundingController {

	@Autowired
	FundingService fundingService;

	@Autowired
	FundingMapper fundingMapper;

	/**
	 * The researcherId checked is the one in the submitted body, so a non-admin can only create
	 * funding for a researcher the ORCID bean accepts.
	 */
	@PostMapping("/create")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#fundingDTO.researcherId)) : true")
	public ResponseEntity<FundingDTO> createFunding(@RequestBody FundingDTO fundingDTO) {
		FundingDTO savedFunding = fundingService.save(fundingDTO);
		return ResponseEntity.ok(savedFunding);
	}

	@GetMapping("/{id}")
	public ResponseEntity<FundingDTO> getFunding(@PathVariable Long id) {
		return ResponseEntity.ok(fundingService.findById(id));
	}

	@PutMapping("/{id}")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#fundingDTO.researcherId)) : true")
	public ResponseEntity<FundingDTO> updateFunding(@RequestBody FundingDTO fundingDTO) {
		// A missing body id is rejected before the service call; the record to change is
		// identified by the body's id.
		if (fundingDTO.getId() == null) {
			throw new IllegalArgumentException("Funding has null id! You cannot update a profile without a valid id");
		}
		return ResponseEntity.ok(fundingService.updateFunding(fundingDTO));
	}
	
	/**
	 * Returns 204 No Content once the service call completes without throwing.
	 */
	@DeleteMapping("/{id}")
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByFundingId(#id)) : true")
	public ResponseEntity<Void> deleteFunding(@PathVariable Long id) {
		fundingService.deleteFunding(id);
		return ResponseEntity.noContent().build();
	}
}
