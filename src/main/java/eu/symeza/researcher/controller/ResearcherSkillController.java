/*
 * Handles single researcher-skill records and their evidence under /researcher-skills, passing the
 * work to ResearcherSkillService and SkillEvidenceService. Reads have no PreAuthorize rule.
 * Updates, deletes and evidence additions need portal-admin authority or an ownership check
 * resolved from the skill id, unless ProfileCheck reports security disabled. Both services come in
 * through the only constructor and are held in final fields.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.ResearcherSkillDTO;
import eu.symeza.researcher.dto.SkillEvidenceDTO;
import eu.symeza.researcher.services.ResearcherSkillService;
import eu.symeza.researcher.services.SkillEvidenceService;

import java.util.List;

import org.springframework.http.HttpStatus;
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
@RequestMapping("/researcher-skills")
public class ResearcherSkillController {

    @GetMapping("/{id}")
    public ResponseEntity<ResearcherSkillDTO> getResearcherSkill(@PathVariable Long id) {
        return ResponseEntity.ok(researcherSkillService.findById(id));
    }

    @PutMapping("/{id}")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherSkillId(#id)) : true")
    public ResponseEntity<ResearcherSkillDTO> updateResearcherSkill(@PathVariable Long id, @RequestBody ResearcherSkillDTO researcherSkillDTO) {
        // The path id is handed to update as its own argument rather than being copied into the
        // body.
        return ResponseEntity.ok(researcherSkillService.update(id, researcherSkillDTO));
    }

    @DeleteMapping("/{id}")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherSkillId(#id)) : true")
    public ResponseEntity<Void> deleteResearcherSkill(@PathVariable Long id) {
        // Answers 204 with no body once the service has deleted the skill.
        researcherSkillService.delete(id);
        return ResponseEntity.noContent().build();
    }

    @GetMapping("/{rsId}/evidence")
    public ResponseEntity<List<SkillEvidenceDTO>> getEvidence(@PathVariable Long rsId) {
        return ResponseEntity.ok(skillEvidenceService.findByResearcherSkillId(rsId));
    }

    @PostMapping("/{rsId}/evidence")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherSkillId(#rsId)) : true")
    public ResponseEntity<SkillEvidenceDTO> addEvidence(@PathVariable Long rsId, @RequestBody SkillEvidenceDTO skillEvidenceDTO) {
        // The path skill id replaces any researcherSkillId in the body, so the evidence attaches
        // to the skill whose ownership was checked. Answers 201 with the saved evidence.
        skillEvidenceDTO.setResearcherSkillId(rsId);
        return ResponseEntity.status(HttpStatus.CREATED).body(skillEvidenceService.save(skillEvidenceDTO));
    }

    /**
     * Declared after the handlers, but assigned once in the constructor, which Spring uses for
     * injection because it is the only constructor.
     */
    private final ResearcherSkillService researcherSkillService;
    private final SkillEvidenceService skillEvidenceService;

    public ResearcherSkillController(final ResearcherSkillService researcherSkillService, final SkillEvidenceService skillEvidenceService) {
        this.researcherSkillService = researcherSkillService;
        this.skillEvidenceService = skillEvidenceService;
    }
}
