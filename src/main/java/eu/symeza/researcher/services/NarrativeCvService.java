/*
 * Wraps a remote model service reached through the injected WebClient. Form models are fetched,
 * created, updated and deleted, and their raw JSON text is passed straight back. Narrative CVs and
 * narrative templates are searched or posted as resources, and their JSON replies are decoded into
 * DTOs. Every call uses the same onStatus hook, which reads any 4xx or 5xx body and re-raises it
 * as a WebClientResponseException carrying the remote status, headers and body text. Decoding goes
 * through private helpers: they parse the reply envelope with the shared ObjectMapper, then parse
 * each result's payload string a second time. All methods return cold Monos, so no request is sent
 * until a caller subscribes.
 */
package eu.symeza.researcher.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.symeza.researcher.dto.NarrativeCvDTO;
import eu.symeza.researcher.dto.NarrativeTemplateDTO;
import eu.symeza.researcher.dto.NarrativeTemplateSearchRequest;
import eu.symeza.researcher.postgresql.ModelServiceResponse;
import eu.symeza.researcher.postgresql.ModelServiceResponseList;
import eu.symeza.researcher.postgresql.NarrativeCv;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientResponseException;
import org.springframework.web.server.ResponseStatusException;

import reactor.core.publisher.Mono;

@Service
public class NarrativeCvService {
    private static final Logger log = LoggerFactory.getLogger(NarrativeCvService.class);
    /**
     * The qualifier selects the WebClient bean named narrativeCvClient, so the base URL and any
     * default headers come from that bean, and every path below is relative to it.
     */
    @Autowired
    @Qualifier("narrativeCvClient")
    private WebClient narrativeCvClient;
    
    /**
     * A plain mapper built here rather than injected, so it runs with Jackson's default settings,
     * independent of any mapper configured elsewhere in Spring. It is used both to serialize
     * posted CVs and to parse every reply and payload.
     */
    ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Returns the model's JSON exactly as the service sent it. An error status becomes a
     * WebClientResponseException whose body is the service's error text, or an empty body when the
     * service sent none. A 2xx reply with no body completes the Mono empty instead of emitting a
     * value.
     */
    public Mono<String> getModel(String modelId){
        return narrativeCvClient.get()
                .uri(uriBuilder -> uriBuilder
                        .path("/forms/models/{id}")
                        .build(modelId))
                .retrieve()
                .onStatus(HttpStatusCode::isError, clientResponse ->
                        clientResponse.bodyToMono(String.class)
                                .defaultIfEmpty("")
                                .flatMap(errorMessage -> Mono.error(
                                        new WebClientResponseException(
                                                clientResponse.statusCode().value(),
                                                "Error from Model Service API",
                                                clientResponse.headers().asHttpHeaders(),
                                                errorMessage.getBytes(),
                                                null
                                        )
                                ))
                )
                .bodyToMono(String.class);
    }

    /**
     * Lists the models as one unparsed JSON string. No paging parameters are sent, so whatever the
     * service returns by default is passed on.
     */
    public Mono<String> getModels(){
        return narrativeCvClient.get()
                .uri(uriBuilder -> uriBuilder
                        .path("/forms/models")
                        .build())
                .retrieve()
                .onStatus(HttpStatusCode::isError, clientResponse ->
                        clientResponse.bodyToMono(String.class)
                                .defaultIfEmpty("")
                                .flatMap(errorMessage -> Mono.error(
                                        new WebClientResponseException(
                                                clientResponse.statusCode().value(),
                                                "Error from Model Service API",
                                                clientResponse.headers().asHttpHeaders(),
                                                errorMessage.getBytes(),
                                                null
                                        )
                                ))
                )
                .bodyToMono(String.class);
    }

    /**
     * The model object is serialized by WebClient's configured JSON codec, not by the objectMapper
     * field, and the reply text is returned without inspection.
     */
    public Mono<String> createModel(Object model){
        return narrativeCvClient.post()
                .uri(uriBuilder -> uriBuilder
                        .path("/forms/models")
                        .build())
                .bodyValue(model)
                .retrieve()
                .onStatus(HttpStatusCode::isError, clientResponse ->
                        clientResponse.bodyToMono(String.class)
                                .defaultIfEmpty("")
                                .flatMap(errorMessage -> Mono.error(
                                        new WebClientResponseException(
                                                clientResponse.statusCode().value(),
                                                "Error from Model Service API",
                                                clientResponse.headers().asHttpHeaders(),
                                                errorMessage.getBytes(),
                                                null
                                        )
                                ))
                )
                .bodyToMono(String.class);
    }

    /**
     * Passes on whatever body the delete reply has. If it has none, the Mono completes empty, so
     * callers should not expect a value on success.
     */
    public Mono<String> deleteModel(String modelId){
        return narrativeCvClient.delete()
                .uri(uriBuilder -> uriBuilder
                        .path("/forms/models/{id}")
                        .build(modelId))
                .retrieve()
                .onStatus(HttpStatusCode::isError, clientResponse ->
                        clientResponse.bodyToMono(String.class)
                                .defaultIfEmpty("")
                                .flatMap(errorMessage -> Mono.error(
                                        new WebClientResponseException(
                                                clientResponse.statusCode().value(),
                                                "Error from Model Service API",
                                                clientResponse.headers().asHttpHeaders(),
                                                errorMessage.getBytes(),
                                                null
                                        )
                                ))
                )
                .bodyToMono(String.class);
    }

    /**
     * Replaces the model at modelId via PUT, with the same codec serialization, error mapping and
     * raw string result as createModel.
     */
    public Mono<String> updateModel(String modelId, Object model) {
        return narrativeCvClient.put()
                .uri(uriBuilder -> uriBuilder
                        .path("/forms/models/{id}")
                        .build(modelId))
                .bodyValue(model)
                .retrieve()
                .onStatus(HttpStatusCode::isError, clientResponse ->
                        clientResponse.bodyToMono(String.class)
                                .defaultIfEmpty("")
                                .flatMap(errorMessage -> Mono.error(
                                        new WebClientResponseException(
                                                clientResponse.statusCode().value(),
                                                "Error from Model Service API",
                                                clientResponse.headers().asHttpHeaders(),
                                                errorMessage.getBytes(),
                                                null
                                        )
                                ))
                )
                .bodyToMono(String.class);
    }

    /**
     * Finds the narrative CV called name for one researcher and model. The search asks for results
     * sorted by modification_date descending, and processGetCvResponse keeps only the first, so
     * when several CVs match the most recently modified one is returned. No match becomes a
     * NOT_FOUND error.
     */
    public Mono<NarrativeCvDTO> getNarrativeCv(Long researcherId, String modelId, String name){
        // The owner id is turned into text by string concatenation, so a null researcherId is sent
        // as the text null rather than the parameter being left out.
        return narrativeCvClient.get()
                .uri(uriBuilder -> uriBuilder
                        .path("/search/{name}")
                        .queryParam("ownerId", "" + researcherId)
                        .queryParam("sort", "modification_date")
                        .queryParam("modelId", modelId)
                        .queryParam("order", "desc")
                        .build(name))
                .retrieve()
                .onStatus(HttpStatusCode::isError, clientResponse ->
                        clientResponse.bodyToMono(String.class)
                                .defaultIfEmpty("")
                                .flatMap(errorMessage -> Mono.error(
                                        new WebClientResponseException(
                                                clientResponse.statusCode().value(),
                                                "Error from Model Service API",
                                                clientResponse.headers().asHttpHeaders(),
                                                errorMessage.getBytes(),
                                                null
                                        )
                                ))
                )
                .bodyToMono(String.class)
                .flatMap(this::processGetCvResponse);
    }

    /**
     * Builds a search over the narrative_template resource type from whichever filters the request
     * carries, and decodes every returned payload into a NarrativeTemplateDTO. An empty result set
     * ends in a NOT_FOUND error, never in an empty list.
     */
    public Mono<List<NarrativeTemplateDTO>> searchNarrativeTemplate(NarrativeTemplateSearchRequest request) {
        return narrativeCvClient.get()
                .uri(uriBuilder -> {
                    // The builder is mutated by the ifPresent calls below, so each filter they add
                    // ends up in the URI built at the end of this lambda.
                    var builder = uriBuilder
                            .path("/search/{resourceType}")
                            .queryParam("sort", "modification_date")
                            .queryParam("order", "desc");

                    // Add query parameters only if they are present
                    Optional.ofNullable(request.getTitle()).filter(v -> !v.isEmpty()).ifPresent(v -> builder.queryParam("title", v));
                    // A null or empty collection is skipped. Otherwise each element becomes its
                    // own keywords parameter, so ["ai", "ethics"] yields
                    // keywords=ai&keywords=ethics.
                    Optional.ofNullable(request.getKeywords()).filter(v -> !v.isEmpty()).ifPresent(v -> builder.queryParam("keywords", v.toArray()));
                    Optional.ofNullable(request.getDoi()).filter(v -> !v.isEmpty()).ifPresent(v -> builder.queryParam("doi", v));
                    Optional.ofNullable(request.getLanguage()).filter(v -> !v.isEmpty()).ifPresent(v -> builder.queryParam("language", v));
                    // Parameter names are sent exactly as written, mixing access_rights and
                    // researcher_template_id with camelCase names, so renaming one changes which
                    // field the service is asked to filter on.
                    Optional.ofNullable(request.getAccessRights()).filter(v -> !v.isEmpty()).ifPresent(v -> builder.queryParam("access_rights", v));
                    Optional.ofNullable(request.getLicense()).filter(v -> !v.isEmpty()).ifPresent(v -> builder.queryParam("license", v));
                    Optional.ofNullable(request.getGeographicalScope()).filter(v -> !v.isEmpty()).ifPresent(v -> builder.queryParam("geographicalScope", v));

                    // Multi-value fields
                    Optional.ofNullable(request.getIntendedUse()).filter(v -> !v.isEmpty()).ifPresent(v -> builder.queryParam("intendedUse", v.toArray()));
                    Optional.ofNullable(request.getTargetAudience()).filter(v -> !v.isEmpty()).ifPresent(v -> builder.queryParam("targetAudience", v.toArray()));
                    Optional.ofNullable(request.getCareerStage()).filter(v -> !v.isEmpty()).ifPresent(v -> builder.queryParam("careerStage", v.toArray()));
                    Optional.ofNullable(request.getTemporalCoverage()).filter(v -> !v.isEmpty()).ifPresent(v -> builder.queryParam("temporalCoverage", v.toArray()));
                    Optional.ofNullable(request.getResearcherTemplateId()).filter(v -> !v.isEmpty()).ifPresent(v -> builder.queryParam("researcher_template_id", v));

                    // Fills the {resourceType} placeholder, so the request goes to
                    // /search/narrative_template with the collected query string.
                    return builder.build("narrative_template");
                })
                .retrieve()
                .onStatus(HttpStatusCode::isError, clientResponse ->
                        clientResponse.bodyToMono(String.class)
                                .defaultIfEmpty("")
                                .flatMap(errorMessage -> Mono.error(
                                        new WebClientResponseException(
                                                clientResponse.statusCode().value(),
                                                "Error from Model Service API",
                                                clientResponse.headers().asHttpHeaders(),
                                                errorMessage.getBytes(),
                                                null
                                        )
                                ))
                )
                .bodyToMono(String.class)
                .flatMap(this::processGetTemplateResponse);
    }

    /**
     * Runs the template search with only researcher_template_id set, so every other filter is
     * skipped. It also inherits the search's NOT_FOUND error when nothing matches.
     */
    public Mono<List<NarrativeTemplateDTO>> getTemplatesByResearcherTemplateId(String researcherTemplateId) {
        NarrativeTemplateSearchRequest request = new NarrativeTemplateSearchRequest();
        request.setResearcherTemplateId(researcherTemplateId);
        return searchNarrativeTemplate(request);
    }

    /**
     * get(0) cannot meet an empty list, because processGetTemplateResponse errors out before
     * mapping when there are no results, and the DTO list has one entry per result. With several
     * matches, the first in modification_date descending order, the most recently modified, is
     * returned.
     */
    public Mono<NarrativeTemplateDTO> getTemplateByResearcherTemplateId(String researcherTemplateId){
        return getTemplatesByResearcherTemplateId(researcherTemplateId)
        .map( list -> list.get(0));
    }

    /**
     * Serializes the CV with the local objectMapper, so the posted body is exactly the logged JSON
     * string, and sends it to /resources. A serialization failure is returned as an error Mono
     * rather than thrown, so callers see it on subscription like any remote failure.
     */
    public Mono<NarrativeCvDTO> postNarrativeCv(NarrativeCv narrativeCv) {
    String json;
    try {
        json = objectMapper.writeValueAsString(narrativeCv);
    } catch (JsonProcessingException e) {
        return Mono.error(e);
    }

    log.info("POST /resources body: {}", json);
    System.out.println("POST /resources body: {}" + json);
    // The content type is set explicitly because the body is a prebuilt String, which would
    // otherwise go out as plain text rather than JSON.
    return narrativeCvClient.post()
            .uri("/resources")
            .contentType(MediaType.APPLICATION_JSON)
            .bodyValue(json)
            .retrieve()
            .onStatus(HttpStatusCode::isError, clientResponse ->
                    clientResponse.bodyToMono(String.class)
                            .defaultIfEmpty("")
                            .flatMap(errorMessage -> {
                                // Unlike the other calls, this hook logs the status and error body
                                // before re-raising them as a WebClientResponseException.
                                log.error("Model Service {} on POST /resources, body: {}",
                                        clientResponse.statusCode().value(), errorMessage);
                                return Mono.error(
                                        new WebClientResponseException(
                                                clientResponse.statusCode().value(),
                                                "Error from Model Service API",
                                                clientResponse.headers().asHttpHeaders(),
                                                errorMessage.getBytes(),
                                                null
                                        )
                                );
                            })
            )
            .bodyToMono(String.class)
            .flatMap(this::processPostResponse);
}

/**
 * Fetches one page of narrative templates by asking for items from 0 to 10. An empty page still
 * gives NOT_FOUND through processGetTemplateResponse.
 */
public Mono<List<NarrativeTemplateDTO>> getNarrativeTemplates(){
    System.out.println("getNarrativeTemplates");
    return narrativeCvClient.get()
            .uri(uriBuilder -> uriBuilder
                    .path("/resources/{resourceType}")
                    .queryParam("from", 0)
                    .queryParam("to", 10)
                    .build("narrative_template"))
            .retrieve()
            .onStatus(HttpStatusCode::isError, clientResponse ->
                    clientResponse.bodyToMono(String.class)
                            .defaultIfEmpty("")
                            .flatMap(errorMessage -> Mono.error(
                                    new WebClientResponseException(
                                            clientResponse.statusCode().value(),
                                            "Error from Model Service API",
                                            clientResponse.headers().asHttpHeaders(),
                                            errorMessage.getBytes(),
                                            null
                                    )
                            ))
            )
            .bodyToMono(String.class)
            .flatMap(this::processGetTemplateResponse);
    
}


    /**
     * Parses the reply as a list envelope and decodes every result's payload, and zero results
     * become a NOT_FOUND ResponseStatusException. Malformed envelope JSON becomes a
     * RuntimeException wrapping the Jackson error. A malformed payload throws from
     * extractNarrativeTemplateDTOs instead, and because that throw happens inside flatMap, it also
     * reaches the subscriber as an error signal.
     */
    private Mono<List<NarrativeTemplateDTO>> processGetTemplateResponse(String responseBody) {
        try {
            ModelServiceResponseList modelServiceResponseList = objectMapper.readValue(responseBody, ModelServiceResponseList.class);
    
            if (modelServiceResponseList.getResults().length > 0) {
                List<NarrativeTemplateDTO> narrativeTemplateDTOs = extractNarrativeTemplateDTOs(modelServiceResponseList.getResults());
                return Mono.just(narrativeTemplateDTOs);
            } else {
                return Mono.error(new ResponseStatusException(HttpStatus.NOT_FOUND, "Resource not found"));
            }
        } catch (JsonProcessingException e) {
            // Log the error and return an alternative Mono if needed
            System.err.println(e);
            return Mono.error(new RuntimeException("Error deserializing response", e));
        }
    }

    /**
     * Uses the same envelope handling as processGetTemplateResponse, but only results[0] is
     * decoded and any further results are ignored. With the descending sort used by
     * getNarrativeCv, this means the newest CV wins.
     */
    private Mono<NarrativeCvDTO> processGetCvResponse(String responseBody) {
        try {
            ModelServiceResponseList modelServiceResponseList = objectMapper.readValue(responseBody, ModelServiceResponseList.class);
    
            if (modelServiceResponseList.getResults().length > 0) {
                NarrativeCvDTO narrativeCvDTO = extractNarrativeCvDTO(modelServiceResponseList.getResults()[0]);
                return Mono.just(narrativeCvDTO);
            } else {
                return Mono.error(new ResponseStatusException(HttpStatus.NOT_FOUND, "Resource not found"));
            }
        } catch (JsonProcessingException e) {
            // Log the error and return an alternative Mono if needed
            System.err.println(e);
            return Mono.error(new RuntimeException("Error deserializing response", e));
        }
    }

    /**
     * A POST reply is a single resource record, not a list envelope, so it is parsed as one
     * ModelServiceResponse and converted directly, with no empty case to check.
     */
    private Mono<NarrativeCvDTO> processPostResponse(String responseBody) {
        try {
            ModelServiceResponse modelServiceResponse = objectMapper.readValue(responseBody, ModelServiceResponse.class);
            NarrativeCvDTO narrativeCvDTO = extractNarrativeCvDTO(modelServiceResponse);
            return Mono.just(narrativeCvDTO);
        } catch (JsonProcessingException e) {
            return Mono.error(new RuntimeException("Error deserializing response", e));
        }
    }


    /**
     * Decodes each result's payload string into a template DTO, keeping result order. The checked
     * Jackson exception cannot leave a stream lambda, so it is rethrown unchecked, with the
     * resource id in the message to show which record failed.
     */
    private List<NarrativeTemplateDTO> extractNarrativeTemplateDTOs(ModelServiceResponse[] results) {
        return Arrays.stream(results)
                .map(result -> {
                    try {
                        return objectMapper.readValue(
                                result.getPayload(), NarrativeTemplateDTO.class);
                    } catch (JsonProcessingException e) {
                        throw new RuntimeException(
                                "Failed to parse narrative_template payload for resource " + result.getId(), e);
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * Combines two sources. Id, model id and version come from the envelope record, with the model
     * id taken from its resourceTypeName. Owner id and answer are read from the payload after it
     * is parsed into NarrativeCvHelper, and the answer is flattened with toString, staying null
     * when absent.
     */
    private NarrativeCvDTO extractNarrativeCvDTO(ModelServiceResponse modelServiceResponse) throws JsonProcessingException{
        NarrativeCvHelper helper = objectMapper.readValue(modelServiceResponse.getPayload(), NarrativeCvHelper.class);
        return NarrativeCvDTO.builder()
                .id(modelServiceResponse.getId())
                .modelId(modelServiceResponse.getResourceTypeName())
                .version(modelServiceResponse.getVersion())
                .ownerId(Long.valueOf(helper.getOwnerId()))
                .answer(helper.getAnswer() == null ? null: helper.getAnswer().toString())
                .build();
    }
}
