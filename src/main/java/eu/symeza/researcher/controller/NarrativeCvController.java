/*
 * Fronts the narrative CV models service. Model endpoints forward to NarrativeCvService and relay
 * its reactive results, and narrative endpoints combine a stored researcher profile's model id
 * with a template name before asking the service for a CV. Each reactive chain turns a
 * WebClientResponseException from the remote service into a response carrying the same status code
 * and the remote body, so callers see the downstream error rather than a generic failure. Template
 * listing is delegated to NarrativeTemplateService.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.NarrativeCvDTO;
import eu.symeza.researcher.dto.NarrativeTemplateDTO;
import eu.symeza.researcher.mapper.NarrativeCvMapper;
import eu.symeza.researcher.repositories.ResearcherProfileRepository;
import eu.symeza.researcher.services.NarrativeCvService;
import eu.symeza.researcher.services.NarrativeTemplateService;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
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
import org.springframework.web.reactive.function.client.WebClientResponseException;
import org.springframework.web.server.ResponseStatusException;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping("narratives")

public class NarrativeCvController {

	@Autowired
	NarrativeCvService service;

	@Autowired
	NarrativeCvMapper narrativeCvMapper;

	@Autowired
	ResearcherProfileRepository researcherProfileRepository;

	@Autowired
	private NarrativeTemplateService narrativeTemplateService;

	// ----------------------------------------------------------------------------------------------------------------------------------
	// Models
	@GetMapping(value = "/models/{id}", produces = MediaType.APPLICATION_JSON_VALUE)
	public Mono<ResponseEntity<Object>> getModel(@PathVariable("id") String id) {
		// Underscores in the id are turned into hyphens before forwarding, so a request for
		// cv_model_1 fetches cv-model-1.
		id = id.replaceAll("_", "-");
		System.out.println("id: " + id);
		// Errors other than WebClientResponseException are not caught here and propagate as usual.
		return service.getModel(id)
				.map(retrievedItem -> ResponseEntity.ok()
						.<Object>body(retrievedItem))
				.onErrorResume(WebClientResponseException.class,
						ex -> Mono.just(ResponseEntity.status(ex.getStatusCode())
								.body(ex.getResponseBodyAsString())));
	}

	@GetMapping(value = "/models", produces = MediaType.APPLICATION_JSON_VALUE)
	public Mono<ResponseEntity<Object>> getModels() {
		return service.getModels()
				.map(retrievedItem -> ResponseEntity.ok()
						.<Object>body(retrievedItem))
				.onErrorResume(WebClientResponseException.class,
						ex -> Mono.just(ResponseEntity.status(ex.getStatusCode())
								.body(ex.getResponseBodyAsString())));
	}

	@PostMapping(value = "/models", produces = MediaType.APPLICATION_JSON_VALUE)
	public Mono<ResponseEntity<Object>> createModel(@RequestBody Object model) {
		return service.createModel(model)
				.map(createdItem -> ResponseEntity.ok()
						.<Object>body(createdItem))
				.onErrorResume(WebClientResponseException.class,
						ex -> Mono.just(ResponseEntity.status(ex.getStatusCode())
								.body(ex.getResponseBodyAsString())));
	}

	@DeleteMapping(value = "/models/{id}", produces = MediaType.APPLICATION_JSON_VALUE)
	public Mono<ResponseEntity<Object>> deleteModel(@PathVariable("id") String id) {
		// Unlike getModel, no underscore replacement is applied to the id here or in updateModel.
		return service.deleteModel(id)
				.map(deletedItem -> ResponseEntity.ok()
						.<Object>body(deletedItem))
				.onErrorResume(WebClientResponseException.class,
						ex -> Mono.just(ResponseEntity.status(ex.getStatusCode())
								.body(ex.getResponseBodyAsString())));
	}

	@PutMapping(value = "/models/{id}", produces = MediaType.APPLICATION_JSON_VALUE)
	public Mono<ResponseEntity<Object>> updateModel(@PathVariable("id") String id, @RequestBody Object model) {
		return service.updateModel(id, model)
				.map(updatedItem -> ResponseEntity.ok()
						.<Object>body(updatedItem))
				.onErrorResume(WebClientResponseException.class,
						ex -> Mono.just(ResponseEntity.status(ex.getStatusCode())
								.body(ex.getResponseBodyAsString())));
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	// Researcher 
	// id is the researcher profile's id; the template defaults to "researcher_template_1"
	@GetMapping
	public Mono<ResponseEntity<Object>> getNarrative(Long id, @Nullable String researcherTemplate) {
		// Neither parameter has a binding annotation, so Spring reads both as request parameters,
		// e.g. ?id=7&researcherTemplate=x; a null or empty template falls back to the default.
		if(researcherTemplate == null  || researcherTemplate.isEmpty()) researcherTemplate = "researcher_template_1";

    	// Copied into a local that is never reassigned, because researcherTemplate is reassigned
    	// above and so cannot be captured by the lambda below.
    	String template = researcherTemplate;

		// fromCallable defers the repository lookup until the Mono is subscribed, so a missing
		// profile raises a 404 ResponseStatusException inside the chain instead of escaping the
		// handler.
		return Mono.fromCallable(() -> 
				researcherProfileRepository.findById(id).orElseThrow(() -> 
					new ResponseStatusException(HttpStatus.NOT_FOUND, "Profile with id " + id + " not found")
					)
			)
			.flatMap(profile -> service.getNarrativeCv(id, profile.getModelId(), template))
			.map(retrievedItem -> ResponseEntity.ok()
					.<Object>body(retrievedItem))
			.onErrorResume(ResponseStatusException.class, ex -> {
					// Missing profiles become a JSON body such as {status: 404, error: "Profile
					// with id 7 not found"} with the matching status.
					return Mono.just(ResponseEntity.status(ex.getStatusCode())
						.body(Map.of(
							"status", ex.getStatusCode().value(),
							"error", ex.getReason()
						)));
				})
			.onErrorResume(WebClientResponseException.class, ex -> {
					// Remote failures use the same shape, but the error field holds the remote
					// response body as text.
					return Mono.just(ResponseEntity.status(ex.getStatusCode())
						.body(Map.of(
							"status", ex.getStatusCode().value(),
							"error", ex.getResponseBodyAsString()
						)));
				});
	}

	@PostMapping
	@PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#narrativeCvDTO.ownerId)) : true")
	public Mono<ResponseEntity<Object>> createNarrativeCv(@RequestBody NarrativeCvDTO narrativeCvDTO) {
		// The DTO is mapped to the service's model before posting; authorization checked the DTO's
		// ownerId, not a researcherId.
		return service.postNarrativeCv(narrativeCvMapper.toNarrativeCv(narrativeCvDTO))
				.map(savedItem -> ResponseEntity.ok()
						.<Object>body(savedItem))
				.onErrorResume(WebClientResponseException.class,
						ex -> Mono.just(ResponseEntity.status(ex.getStatusCode())
								.body(ex.getResponseBodyAsString())));
	}

	@GetMapping("/templates")
	public ResponseEntity<List<NarrativeTemplateDTO>> getNarrativeTemplates() {
		// Returns the same list as GET /narrative-templates.
		return ResponseEntity.ok(narrativeTemplateService.getAllTemplates());
	}
}
