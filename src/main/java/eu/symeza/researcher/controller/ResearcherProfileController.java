/*
 * Exposes researcher profiles, and the data attached to them, over REST under /researchers,
 * handing each request to one of several injected services. ResearcherProfileService handles the
 * profile itself and its emails, pids, fundings, timeline, co-authors, years and network. Other
 * services handle activity and funding lists, featured articles, time periods, skills, impact
 * categories and narrative templates. Every write endpoint has a PreAuthorize rule that lets
 * everyone through when ProfileCheck reports security disabled; otherwise it needs the
 * portal-admin authority or an ORCID ownership check keyed on the id the request names. The two
 * narrative-template reads wrap the blocking profile lookup in a Mono and turn known exceptions
 * into status-and-error map bodies.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.ActivityDTO;
import eu.symeza.researcher.dto.CoAuthorDTO;
import eu.symeza.researcher.dto.FeaturedArticleDTO;
import eu.symeza.researcher.dto.FundingDTO;
import eu.symeza.researcher.dto.NetworkDTO;
import eu.symeza.researcher.dto.ResearcherEmailDTO;
import eu.symeza.researcher.dto.ResearcherPidDTO;
import eu.symeza.researcher.dto.ResearcherProfileDTO;
import eu.symeza.researcher.dto.ResearcherSkillDTO;
import eu.symeza.researcher.dto.TimePeriodDTO;
import eu.symeza.researcher.services.ActivityService;
import eu.symeza.researcher.services.FeaturedArticleService;
import eu.symeza.researcher.services.FundingService;
import eu.symeza.researcher.services.ImpactCategoryService;
import eu.symeza.researcher.services.NarrativeCvService;
import eu.symeza.researcher.services.NarrativeTemplateService;
import eu.symeza.researcher.services.ResearcherProfileService;
import eu.symeza.researcher.services.ResearcherSkillService;
import eu.symeza.researcher.services.TimePeriodService;

import jakarta.annotation.Nullable;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.reactive.function.client.WebClientResponseException;
import org.springframework.web.server.ResponseStatusException;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping("/researchers")
public class ResearcherProfileController {
    @Autowired
    private ResearcherProfileService researcherProfileService;

    @Autowired
    private ActivityService activityService;

    @Autowired
    private FeaturedArticleService featuredArticleService;

    @Autowired
    private FundingService fundingService;

    @Autowired
    private ImpactCategoryService impactCategoryService;

    @Autowired
    private TimePeriodService timePeriodService;

    @Autowired
    private ResearcherSkillService researcherSkillService;

    @Autowired
    private NarrativeCvService narrativeCvService;

    @Autowired
    private NarrativeTemplateService narrativeTemplateService;

    /**
     * Saves the new profile first, because the impact categories are created against the id that
     * this save assigns. The second argument to initializeCategories is passed as null. When
     * security is on, only portal admins may call this, and it answers 201 with the saved profile.
     */
    @PostMapping("/init")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) : true")
    public ResponseEntity<ResearcherProfileDTO> initUser(@RequestBody ResearcherProfileDTO researcherProfileDTO) {
        ResearcherProfileDTO savedResearcherProfileDTO = researcherProfileService.initProfile(researcherProfileDTO);
        impactCategoryService.initializeCategories(savedResearcherProfileDTO.getId(), null);

        return ResponseEntity.status(HttpStatus.CREATED).body(savedResearcherProfileDTO);
    }

    /**
     * The ownership check reads the researcher id from the request body, so the caller must own,
     * or be admin for, the profile named in the body. Answers 201 with whatever
     * partiallyUpdateProfile returns.
     */
    @PutMapping
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#request.id)) : true")
    public ResponseEntity<ResearcherProfileDTO> partiallyUpdateProfile(@RequestBody @Valid ResearcherProfileDTO request) {
        return ResponseEntity.status(HttpStatus.CREATED).body(researcherProfileService.partiallyUpdateProfile(request));
    }

    /**
     * When security is enabled, listing every profile is limited to portal admins. The mapping is
     * /researchers/ with the trailing slash.
     */
    @GetMapping("/")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) : true")
    public ResponseEntity<List<ResearcherProfileDTO>> getProfiles() {
        return ResponseEntity.ok(researcherProfileService.getAllProfiles());
    }

    @GetMapping("/{id}")
    public ResponseEntity<ResearcherProfileDTO> getProfile(@PathVariable Long id) {
        return ResponseEntity.ok(researcherProfileService.getProfile(id));
    }

    /**
     * Uses the same admin-or-owner check as the other researcher-level writes and answers 204 with
     * no body.
     */
    @DeleteMapping("/{id}")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#id)) : true")
    public ResponseEntity<Void> deleteProfile(@PathVariable Integer id) {
        researcherProfileService.deleteProfile(id);
        return ResponseEntity.noContent().build();
    }

    @GetMapping("/orcid/{orcid}")
    public ResponseEntity<ResearcherProfileDTO> getProfileByOrcid(@PathVariable String orcid) {

        return ResponseEntity.ok(researcherProfileService.getProfileByOrcid(orcid));
    }

    /**
     * The path variable is named openaireId but is bound to the parameter openaire through the
     * explicit name given to PathVariable.
     */
    @GetMapping("/openaireId/{openaireId}")
    public ResponseEntity<ResearcherProfileDTO> getProfileByOpenaire(@PathVariable("openaireId") String openaire) {

        return ResponseEntity.ok(researcherProfileService.getProfileByOpenaireId(openaire));
    }

    /**
     * modelId arrives as a required query parameter. It is the profile value the
     * narrative-template endpoints later read to choose templates.
     */
    @PutMapping("/{id}/modelId")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#id)) : true")
    public ResponseEntity<ResearcherProfileDTO> setModelId(@PathVariable Long id, @RequestParam String modelId) {
        return ResponseEntity.ok(researcherProfileService.setModelId(id, modelId));
    }

    /**
     * Endpoint used for saving an email of a researcher profile.
     * @param id of the researcher profile
     * @param researcherEmailDTO the email to save
     * @return the saved email
     */
    @PutMapping("/{id}/emails/save")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#id)) : true")
    public ResponseEntity<ResearcherEmailDTO> addEmail(
            @PathVariable Long id ,
            @Valid @RequestBody ResearcherEmailDTO researcherEmailDTO) {
        // Passes the path id alongside the validated body, so the email is saved for the
        // researcher that the ownership check approved. Answers 201 with the stored email.
        ResearcherEmailDTO savedEmail = researcherProfileService.saveEmail(id, researcherEmailDTO);
        return ResponseEntity.status(HttpStatus.CREATED).body(savedEmail);
    }

    /**
     * Endpoint used for deleting an email
     * @param emailId of the email which should be deleted
     * @return no content
     */
    @DeleteMapping("/emails/{emailId}")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByEmailId(#emailId)) : true")
    public ResponseEntity<Void> deleteEmail(@PathVariable Long emailId) {
        // The path holds no researcher id, so ownership is resolved from the email id itself
        // through checkOrcidByEmailId before this delete runs.
        researcherProfileService.deleteEmail(emailId);
        return ResponseEntity.noContent().build();
    }

    /**
     * Endpoint used for saving a pid of a researcher profile.
     * @param id of the researcher profile
     * @param researcherPidDTO dto instance with the pid type and value
     * @return the saved pid
     */
    @PutMapping("/{id}/pids/save")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#id)) : true")
    public ResponseEntity<ResearcherPidDTO> addPid(
            @PathVariable Long id ,
            @Valid @RequestBody ResearcherPidDTO researcherPidDTO) {
        // The pid type and value come from the validated body, while the owning researcher comes
        // from the path id. Answers 201.
        ResearcherPidDTO savedPid = researcherProfileService.savePid(id, researcherPidDTO);
        return ResponseEntity.status(HttpStatus.CREATED).body(savedPid);
    }

    /**
     * Endpoint used for deleting a pid
     * @param pidId of the pid which should be deleted
     * @return no content
     */
    @DeleteMapping("/pids/{pidId}")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByPidId(#pidId)) : true")
    public ResponseEntity<Void> deletePid(@PathVariable Long pidId) {
        // Ownership is resolved from the pid id through checkOrcidByPidId, because the path names
        // only the pid.
        researcherProfileService.deletePid(pidId);
        return ResponseEntity.noContent().build();
    }

    /**
     * Delete a funding from a researcher profile
     * @param fundingId id of the funding which should be deleted
     * @return no content
     */
    @DeleteMapping("/fundings/{fundingId}")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByFundingId(#fundingId)) : true")
    public ResponseEntity<Void> deleteFunding(@PathVariable Long fundingId) {
        // Ownership comes from the funding id through checkOrcidByFundingId. The delete itself
        // goes through ResearcherProfileService, not FundingService.
        researcherProfileService.deleteFunding(fundingId);
        return ResponseEntity.noContent().build();
    }

    /**
     * Delete the timeline entry with the given id
     * @param id id of the timeline entry
     * @return no content
     */
    @DeleteMapping("/{id}/timeline")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#id)) : true")
    public ResponseEntity<Void> deleteTimeline(@PathVariable Long id) {
        researcherProfileService.deleteTimeline(id);
        return ResponseEntity.noContent().build();
    }

    /**
     * A date range applies only when both years are given; with one or none, both dates stay null
     * and the service gets no bounds. Each year must be exactly four digits, because
     * String.matches tests the whole string; otherwise IllegalArgumentException is thrown.
     * Example: fromYear=2019 and toYear=2021 give 2019-01-01 to 2021-12-31, covering the whole of
     * both end years.
     */
    @GetMapping("/{id}/activities")
    public ResponseEntity<List<ActivityDTO>> getAllActivities(@RequestParam(value = "activityConfiguration", required = false) @Nullable Long activityConfiguration, @PathVariable("id") Long researcherId, @Nullable @RequestParam(value = "fromYear", required = false) String from, @Nullable @RequestParam(value = "toYear", required = false) String to) {
        LocalDate fromDate = null, toDate = null;
        if (from != null && to != null) {
        if (!from.matches("\\d{4}") || !to.matches("\\d{4}")) {
                throw new IllegalArgumentException("Invalid year format. Expected format: yyyy");
            }
            fromDate = LocalDate.of(Integer.parseInt(from), 1, 1);
            toDate = LocalDate.of(Integer.parseInt(to), 12, 31);
        }
        // With no activityConfiguration, the researcher's activities are not filtered by
        // configuration. With one, the configuration-specific query runs. Both paths get the same
        // optional date bounds.
        if (activityConfiguration == null) {
            return ResponseEntity.ok(activityService.findByResearcherId(researcherId, fromDate, toDate));
        } else {
            return ResponseEntity.ok(activityService.findByActivityConfigurationAndResearcherId(activityConfiguration, researcherId, fromDate, toDate));
        }
    }

    /**
     * Follows the same year rules as the activities endpoint: both years or none, four digits
     * each, widened to 1 January of the first year and 31 December of the last.
     */
    @GetMapping("/{id}/fundings")
    public ResponseEntity<List<FundingDTO>> getAllFundings(@PathVariable("id") Long researcherId, @Nullable @RequestParam(value = "fromYear", required = false) String from, @Nullable @RequestParam(value = "toYear", required = false) String to) {
        LocalDate fromDate = null, toDate = null;
        if (from != null && to != null) {
        if (!from.matches("\\d{4}") || !to.matches("\\d{4}")) {
                throw new IllegalArgumentException("Invalid year format. Expected format: yyyy");
            }
            fromDate = LocalDate.of(Integer.parseInt(from), 1, 1);
            toDate = LocalDate.of(Integer.parseInt(to), 12, 31);
        }
        return ResponseEntity.ok(fundingService.findByResearcherId(researcherId, fromDate, toDate));
    }

    @GetMapping("/{id}/featuredArticles")
    public ResponseEntity<List<FeaturedArticleDTO>> getAllFeaturedArticles(@PathVariable("id") Long id) {
        return ResponseEntity.ok(featuredArticleService.getAllArticlesByResearcherId(id));
    }

    @GetMapping("/{id}/timeline")
    public ResponseEntity<List<TimePeriodDTO>> getAllTimePeriods(@PathVariable("id") Long id) {
        return ResponseEntity.ok(timePeriodService.getAllTimePeriodsByResearcherId(id));
    }

    /**
     * Co-authors are looked up by ORCID from a required query parameter, not by profile id.
     */
    @GetMapping("/coauthors")
    ResponseEntity<List<CoAuthorDTO>> findCoAuthors(@RequestParam String orcid) {
        return ResponseEntity.ok(researcherProfileService.findCoAuthors(orcid));
    }

    /**
     * Takes the researcher id as a required query parameter rather than from the path.
     */
    @GetMapping("/years")
    public ResponseEntity<List<Integer>> getAllYears(@RequestParam Long researcherId) {
        return ResponseEntity.ok(researcherProfileService.getAllYears(researcherId));
    }

    /**
     * Fetches the network through ResearcherProfileService.getNetwork by profile id, which is a
     * different route from NetworkController's job-id lookup.
     */
    @GetMapping("/{id}/network")
    public ResponseEntity<NetworkDTO> getNetwork(@PathVariable("id") Long id) {
        return ResponseEntity.ok(researcherProfileService.getNetwork(id));
    }

    @GetMapping("/{id}/narrativeTemplates")
    public Mono<ResponseEntity<Object>> getNarrativeTemplates(@PathVariable Long id) {
        // Mono.fromCallable runs the blocking profile lookup lazily and turns anything it throws
        // into an error signal. A ResponseStatusException becomes a body with its status and
        // reason. A WebClientResponseException becomes a body with its status and the raw upstream
        // response. Other exceptions pass through unchanged.
        return Mono.fromCallable(() -> researcherProfileService.getProfile(id))
                .flatMap(profile -> {
                    // A missing or empty modelId is not an error here: the caller gets 200 with an
                    // empty list.
                    if (profile.getModelId() == null || profile.getModelId().isEmpty()) {
                        return Mono.just(ResponseEntity.ok().<Object>body(List.of()));
                    }
                    // Hyphens in the modelId become underscores before the template lookup, so a
                    // modelId of a-b-c queries a_b_c.
                    return narrativeCvService
                            .getTemplatesByResearcherTemplateId(profile.getModelId().replace("-", "_"))
                            .map(list -> ResponseEntity.ok().<Object>body(list));
                })
                .onErrorResume(ResponseStatusException.class, ex ->
                        Mono.just(ResponseEntity.status(ex.getStatusCode())
                                .body(Map.of("status", ex.getStatusCode().value(), "error", ex.getReason())))
                )
                .onErrorResume(WebClientResponseException.class, ex ->
                        Mono.just(ResponseEntity.status(ex.getStatusCode())
                                .body(Map.of("status", ex.getStatusCode().value(), "error", ex.getResponseBodyAsString())))
                );
    }

    @GetMapping("/{id}/narrativeTemplate")
    public Mono<ResponseEntity<Object>> getNarrativeTemplate(@PathVariable Long id) {

        return Mono.fromCallable(() -> researcherProfileService.getProfile(id))
                .flatMap(profile -> {
                    // Unlike the plural endpoint, a missing or empty modelId is an error here. The
                    // first onErrorResume below catches this BAD_REQUEST and returns a 400 with
                    // the status and reason in the body.
                    if (profile.getModelId() == null || profile.getModelId().isEmpty()) {
                        return Mono.error(new ResponseStatusException(HttpStatus.BAD_REQUEST,
                                "Researcher profile " + id + " has no modelId assigned"));
                    }
                    // The modelId is passed as it is, with no hyphen replacement. The service call
                    // gets its own fromCallable so that its exceptions reach the same handlers.
                    return Mono.fromCallable(() -> narrativeTemplateService.getByModelId(profile.getModelId()))
                            .map(dto -> ResponseEntity.ok().<Object>body(dto));
                })
                .onErrorResume(ResponseStatusException.class, ex ->
                        Mono.just(ResponseEntity.status(ex.getStatusCode())
                                .body(Map.of("status", ex.getStatusCode().value(), "error", ex.getReason())))
                )
                .onErrorResume(WebClientResponseException.class, ex ->
                        Mono.just(ResponseEntity.status(ex.getStatusCode())
                                .body(Map.of("status", ex.getStatusCode().value(), "error", ex.getResponseBodyAsString())))
                );
    }

    @GetMapping("/{id}/skills")
    public ResponseEntity<List<ResearcherSkillDTO>> getResearcherSkills(@PathVariable("id") Long id) {
        return ResponseEntity.ok(researcherSkillService.findByResearcherId(id));
    }

    @PostMapping("/{id}/skills")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#id)) : true")
    public ResponseEntity<ResearcherSkillDTO> addSkill(@PathVariable("id") Long id, @RequestBody ResearcherSkillDTO researcherSkillDTO) {
        // Overwrites any researcherId in the body with the path id, so the skill is saved for the
        // researcher the ownership check just approved.
        researcherSkillDTO.setResearcherId(id);
        return ResponseEntity.status(HttpStatus.CREATED).body(researcherSkillService.save(researcherSkillDTO));
    }

    @PostMapping("/{id}/skills/bulk")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#id)) : true")
    public ResponseEntity<List<ResearcherSkillDTO>> addSkills(@PathVariable("id") Long id, @RequestBody List<ResearcherSkillDTO> dtos) {
        // The researcher id is passed separately from the list, and the response is 201 with the
        // saved skills.
        return ResponseEntity.status(HttpStatus.CREATED).body(researcherSkillService.saveAll(id, dtos));
    }

    @PutMapping("/{id}/skills")
    @PreAuthorize("@ProfileCheck.isSecurityEnabled() ? (hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN) || @ORCID.checkOrcidByResearcherId(#id)) : true")
    public ResponseEntity<List<ResearcherSkillDTO>> replaceSkills(@PathVariable("id") Long id, @RequestBody List<ResearcherSkillDTO> dtos) {
        // Sends the full list to replaceAll for the path researcher. Answers 200, unlike the 201
        // of the two add endpoints.
        return ResponseEntity.ok(researcherSkillService.replaceAll(id, dtos));
    }
}
