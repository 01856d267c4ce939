/*
 * Exposes skills over HTTP under /skills. Reads by id, by category and of a skill's evidence carry
 * no method-level guard, while create, update and delete are guarded by @PreAuthorize. Every
 * handler delegates to SkillService and wraps the result in a ResponseEntity. The write guards
 * demand the portal-admin authority only when ProfileCheck reports security as enabled, and
 * otherwise let every call through.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.SkillDTO;
import eu.symeza.researcher.dto.SkillEvidenceDTO;
import eu.symeza.researcher.services.SkillService;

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
@RequestMapping("/skills")
public class SkillController {

    @GetMapping
    public ResponseEntity<List<SkillDTO>> getAllSkills() {
        return ResponseEntity.ok(skillService.findAll());
    }

    /**
     * Filters by the category id in the path; an empty list still comes back as 200 OK.
     */
    @GetMapping("/category/{categoryId}")
    public ResponseEntity<List<SkillDTO>> getSkillsByCategory(@PathVariable Long categoryId) {
        return ResponseEntity.ok(skillService.findByCategoryId(categoryId));
    }

    @GetMapping("/{id}")
    public ResponseEntity<SkillDTO> getSkill(@PathVariable Long id) {
        return ResponseEntity.ok(skillService.findById(id));
    }

    @GetMapping("/{id}/evidence")
    public ResponseEntity<List<SkillEvidenceDTO>> getSkillEvidence(@PathVariable Long id) {
        return ResponseEntity.ok(skillService.findEvidenceBySkillId(id));
    }

    /**
     * Answers 201 Created with the saved skill, passing to save whatever id the body carries.
     */
    @PostMapping
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) : true")
    public ResponseEntity<SkillDTO> createSkill(@RequestBody SkillDTO skillDTO) {
        return ResponseEntity.status(HttpStatus.CREATED).body(skillService.save(skillDTO));
    }

    @PutMapping("/{id}")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) : true")
    public ResponseEntity<SkillDTO> updateSkill(@PathVariable Long id, @RequestBody SkillDTO skillDTO) {
        // The path id overwrites any id in the body, so PUT /skills/7 with a body id of 9 saves
        // skill 7.
        skillDTO.setId(id);
        return ResponseEntity.ok(skillService.save(skillDTO));
    }

    @DeleteMapping("/{id}")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) : true")
    public ResponseEntity<Void> deleteSkill(@PathVariable Long id) {
        skillService.delete(id);
        // Answers 204 No Content with an empty body once the delete call returns.
        return ResponseEntity.noContent().build();
    }

    /**
     * Set once through the only constructor, which Spring uses for injection.
     */
    private final SkillService skillService;

    public SkillController(final SkillService skillService) {
        this.skillService = skillService;
    }
}
