/*
 * Serves single skill-evidence records under /skill-evidence: read, update and delete by id, each
 * handed straight to SkillEvidenceService. A write passes in one of three cases: security is off,
 * the caller holds the portal-admin authority, or the ORCID bean's check on the evidence id from
 * the path succeeds. Reads carry no method-level guard.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.SkillEvidenceDTO;
import eu.symeza.researcher.services.SkillEvidenceService;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/skill-evidence")
public class SkillEvidenceController {

    @GetMapping("/{id}")
    public ResponseEntity<SkillEvidenceDTO> getSkillEvidence(@PathVariable Long id) {
        return ResponseEntity.ok(skillEvidenceService.findById(id));
    }

    @PutMapping("/{id}")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidBySkillEvidenceId(#id)) : true")
    public ResponseEntity<SkillEvidenceDTO> updateSkillEvidence(@PathVariable Long id, @RequestBody SkillEvidenceDTO skillEvidenceDTO) {
        // The path id is passed to update next to the body instead of being copied into it, unlike
        // SkillController.updateSkill.
        return ResponseEntity.ok(skillEvidenceService.update(id, skillEvidenceDTO));
    }

    @DeleteMapping("/{id}")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidBySkillEvidenceId(#id)) : true")
    public ResponseEntity<Void> deleteSkillEvidence(@PathVariable Long id) {
        skillEvidenceService.delete(id);
        // Answers 204 No Content with an empty body.
        return ResponseEntity.noContent().build();
    }

    private final SkillEvidenceService skillEvidenceService;

    public SkillEvidenceController(final SkillEvidenceService skillEvidenceService) {
        this.skillEvidenceService = skillEvidenceService;
    }
}
