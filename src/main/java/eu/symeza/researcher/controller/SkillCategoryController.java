/*
 * Manages skill categories under /skill-categories through SkillCategoryService. Anyone reaching
 * the controller may list categories, fetch one, or fetch the category hierarchy with skills.
 * Create, update and delete need portal-admin authority whenever ProfileCheck reports security
 * enabled, and unlike the researcher endpoints there is no ownership alternative. The service is
 * injected through the constructor into a final field.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.SkillCategoryDTO;
import eu.symeza.researcher.dto.SkillCategoryHierarchyDTO;
import eu.symeza.researcher.services.SkillCategoryService;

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
@RequestMapping("/skill-categories")
public class SkillCategoryController {

    @GetMapping
    public ResponseEntity<List<SkillCategoryDTO>> getAllSkillCategories() {
        return ResponseEntity.ok(skillCategoryService.findAll());
    }

    /**
     * Returns SkillCategoryHierarchyDTO items from findAllWithSkills instead of the flat
     * SkillCategoryDTO list served at the root path.
     */
    @GetMapping("/hierarchy")
    public ResponseEntity<List<SkillCategoryHierarchyDTO>> getHierarchy() {
        return ResponseEntity.ok(skillCategoryService.findAllWithSkills());
    }

    @GetMapping("/{id}")
    public ResponseEntity<SkillCategoryDTO> getSkillCategory(@PathVariable Long id) {
        return ResponseEntity.ok(skillCategoryService.findById(id));
    }

    @PostMapping
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) : true")
    public ResponseEntity<SkillCategoryDTO> createSkillCategory(@RequestBody SkillCategoryDTO skillCategoryDTO) {
        return ResponseEntity.status(HttpStatus.CREATED).body(skillCategoryService.save(skillCategoryDTO));
    }

    @PutMapping("/{id}")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) : true")
    public ResponseEntity<SkillCategoryDTO> updateSkillCategory(@PathVariable Long id, @RequestBody SkillCategoryDTO skillCategoryDTO) {
        // Copies the path id into the DTO before calling the same save used for creation, so the
        // URL's id decides which category is written, not an id in the body. Answers 200 rather
        // than 201.
        skillCategoryDTO.setId(id);
        return ResponseEntity.ok(skillCategoryService.save(skillCategoryDTO));
    }

    @DeleteMapping("/{id}")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) : true")
    public ResponseEntity<Void> deleteSkillCategory(@PathVariable Long id) {
        skillCategoryService.delete(id);
        // Answers 204 with no body after the service deletes the category.
        return ResponseEntity.noContent().build();
    }

    private final SkillCategoryService skillCategoryService;

    public SkillCategoryController(final SkillCategoryService skillCategoryService) {
        this.skillCategoryService = skillCategoryService;
    }
}
