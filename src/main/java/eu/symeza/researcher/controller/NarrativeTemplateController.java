/*
 * Provides create, list, read, update and delete endpoints for narrative templates, each a direct
 * pass-through to NarrativeTemplateService; none of them carries a @PreAuthorize expression.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.NarrativeTemplateDTO;
import eu.symeza.researcher.services.NarrativeTemplateService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/narrative-templates")
public class NarrativeTemplateController {

	@Autowired
	private NarrativeTemplateService narrativeTemplateService;

	@PostMapping
	public ResponseEntity<NarrativeTemplateDTO> createTemplate(@RequestBody NarrativeTemplateDTO dto) {
		// Responds 200 with whatever DTO the service returns for the created template.
		return ResponseEntity.ok(narrativeTemplateService.createTemplate(dto));
	}

	@GetMapping
	public ResponseEntity<List<NarrativeTemplateDTO>> getAllTemplates() {
		return ResponseEntity.ok(narrativeTemplateService.getAllTemplates());
	}

	@GetMapping("/{id}")
	public ResponseEntity<NarrativeTemplateDTO> getTemplate(@PathVariable Long id) {
		// Any failure to find the id is decided by the service, not here.
		return ResponseEntity.ok(narrativeTemplateService.getTemplate(id));
	}

	@PutMapping("/{id}")
	public ResponseEntity<NarrativeTemplateDTO> updateTemplate(@PathVariable Long id,
			@RequestBody NarrativeTemplateDTO dto) {
		// The path id selects the template and the body supplies the new values; both go to the
		// service unchanged.
		return ResponseEntity.ok(narrativeTemplateService.updateTemplate(id, dto));
	}

	@DeleteMapping("/{id}")
	public ResponseEntity<Void> deleteTemplate(@PathVariable Long id) {
		// Answers 204 No Content after the service call returns.
		narrativeTemplateService.deleteTemplate(id);
		return ResponseEntity.noContent().build();
	}
}
