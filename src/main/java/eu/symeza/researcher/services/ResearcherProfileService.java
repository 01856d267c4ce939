/*
 * Manages researcher profiles and their child records (emails, pids, activities, fundings,
 * timeline periods, skills), converting between DTOs and entities through the injected mappers and
 * saving through the repositories. Creation goes through initProfile. It makes sure a network job
 * id exists via NetworkService, saves the profile with its children in one repository save, then
 * fetches the researcher's works from the search service and stores authors, works and author–work
 * links. findCoAuthors reads those links back. The other methods read, update or delete single
 * profiles and child rows by id, and getNetwork needs the job id stored at creation.
 */
package eu.symeza.researcher.services;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.symeza.researcher.dto.CoAuthorDTO;
import eu.symeza.researcher.dto.CustomSolrResponse;
import eu.symeza.researcher.dto.NetworkDTO;
import eu.symeza.researcher.dto.ResearcherEmailDTO;
import eu.symeza.researcher.dto.ResearcherPidDTO;
import eu.symeza.researcher.dto.ResearcherProfileDTO;
import eu.symeza.researcher.mapper.ActivityMapper;
import eu.symeza.researcher.mapper.FundingMapper;
import eu.symeza.researcher.mapper.ResearcherEmailMapper;
import eu.symeza.researcher.mapper.ResearcherPidMapper;
import eu.symeza.researcher.mapper.ResearcherProfileMapper;
import eu.symeza.researcher.mapper.ResearcherSkillMapper;
import eu.symeza.researcher.mapper.TimePeriodMapper;
import eu.symeza.researcher.postgresql.Activity;
import eu.symeza.researcher.postgresql.Author;
import eu.symeza.researcher.postgresql.AuthorPublication;
import eu.symeza.researcher.postgresql.AuthorPublicationId;
import eu.symeza.researcher.postgresql.Funding;
import eu.symeza.researcher.postgresql.Publication;
import eu.symeza.researcher.postgresql.ResearcherEmail;
import eu.symeza.researcher.postgresql.ResearcherPid;
import eu.symeza.researcher.postgresql.ResearcherProfile;
import eu.symeza.researcher.postgresql.ResearcherSkill;
import eu.symeza.researcher.repositories.ActivityRepository;
import eu.symeza.researcher.repositories.AuthorPublicationRepository;
import eu.symeza.researcher.repositories.AuthorRepository;
import eu.symeza.researcher.repositories.FundingRepository;
import eu.symeza.researcher.repositories.PublicationRepository;
import eu.symeza.researcher.repositories.ResearcherEmailRepository;
import eu.symeza.researcher.repositories.ResearcherPidRepository;
import eu.symeza.researcher.repositories.ResearcherProfileRepository;
import eu.symeza.researcher.repositories.ResearcherSkillRepository;
import eu.symeza.researcher.repositories.TimePeriodRepository;
import eu.dnetlib.dhp.schema.solr.SolrRecord;

import jakarta.persistence.EntityExistsException;
import jakarta.persistence.EntityNotFoundException;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton with every collaborator field-injected; the ObjectMapper below is one instance
 * shared by all callers.
 */
@Service
public class ResearcherProfileService {

    private static final Logger log = LogManager.getLogger(ResearcherProfileService.class);

    @Autowired
    ResearcherProfileRepository researcherProfileRepository;
    @Autowired
    ResearcherEmailRepository researcherEmailRepository;
    @Autowired
    ResearcherPidRepository researcherPidRepository;
    @Autowired
    ActivityRepository activityRepository;
    @Autowired
    FundingRepository fundingRepository;
    @Autowired
    AuthorRepository authorRepository;
    @Autowired
    PublicationRepository publicationRepository;
    @Autowired
    AuthorPublicationRepository authorPublicationRepository;
    @Autowired
    TimePeriodRepository timePeriodRepository;
    @Autowired
    ResearcherSkillRepository researcherSkillRepository;

    @Autowired
    ResearcherProfileMapper researcherProfileMapper;
    @Autowired
    ResearcherEmailMapper researcherEmailMapper;
    @Autowired
    ResearcherPidMapper researcherPidMapper;
    @Autowired
    ActivityMapper activityMapper;
    @Autowired
    FundingMapper fundingMapper;

    @Autowired
    TimePeriodMapper timePeriodMapper;

    @Autowired
    ResearcherSkillMapper researcherSkillMapper;

    /**
     * Base address of the search service; "/browseAll/researcher-works" is appended with a leading
     * slash, so a value ending in "/" yields a double slash in the path.
     */
    @Value("${services.search.url}")
    String searchUrl;

    /**
     * Built directly instead of injected, so no Spring-level Jackson settings apply to it;
     * tolerance of unknown JSON properties is set only once addCoAuthorsWithPublications runs.
     */
    ObjectMapper objectMapper = new ObjectMapper();

    @Autowired
    private NetworkService networkService;

    /**
     * Fetches the works of the given ORCID from the search service and, for every ORCID-identified
     * author on each work, stores author, work and link through saveAuthorWithPublication. It
     * returns nothing and never throws: HTTP, parsing and database failures are all caught below,
     * so callers cannot tell a partial import from a full one.
     */
    public void addCoAuthorsWithPublications(String orcid) {

        log.info("Inside author initialization: " + orcid);
        log.info("search url: " + searchUrl);
        // Lets CustomSolrResponse and the SolrRecord tree ignore JSON fields they do not declare;
        // without it any extra field would abort the whole import.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        OkHttpClient client = new OkHttpClient();

        String baseUrl = searchUrl + "/browseAll/researcher-works";
        log.info("base url: " + baseUrl);

        // HttpUrl.parse returns null for a malformed base URL, which makes newBuilder throw a
        // NullPointerException; that is caught by the catch block like any other failure.
        // addQueryParameter percent-encodes the orcid value.
        HttpUrl url = HttpUrl.parse(baseUrl)
                .newBuilder()
                .addQueryParameter("orcid", orcid)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // try-with-resources closes the response and its body on every exit path, including the
        // IOException thrown for a non-2xx status.
        try (Response response = client.newCall(request)
                .execute()) {
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            log.info("The request was successful!");
            // Reads the entire body into one string before parsing, so memory use grows with the
            // number of works returned.
            CustomSolrResponse customResponse = objectMapper.readValue(response.body().string(), CustomSolrResponse.class);
            log.info("Response read!");
            // Each SolrRecord is one work; its header id becomes the publication key and its
            // result holds the author list.
            for (SolrRecord result : customResponse.getBody().getResults()) {
                log.info("Iteration for: " + result.getHeader().getId());
                // Stream.ofNullable turns a missing author list into an empty stream. Authors
                // without pids are dropped, and each remaining author yields one Author per pid
                // whose type code equals "orcid" ignoring case and whose value is non-null.
                // Example: an author with pids [ORCID:A, doi:X, orcid:B] yields two Authors, A and
                // B, both with that author's full name.
                List<Author> authors = Stream.ofNullable(result.getResult().getAuthor()).flatMap(List::stream)
                        .filter(solrAuthor -> solrAuthor.getPid() != null)
                        .flatMap(solrAuthor -> solrAuthor.getPid().stream()
                                .filter(pid -> "orcid".equalsIgnoreCase(pid.getTypeCode()) && pid.getValue() != null)
                                .map(pid -> {
                                    String orcidValue = pid.getValue(); // Store the orcid value in a temporary variable
                                    System.out.println("pid get value: " + orcidValue); // Debug statement
                                    if (orcidValue != null) {
                                        return new Author(orcidValue, solrAuthor.getFullname());
                                    }
                                    return null; // Return null if orcidValue is null, which will be filtered out
                                }))
                        .filter(Objects::nonNull) // Filter out any null values resulting from the mapping step
                        .collect(Collectors.toList());
                // The same Publication object is passed for every author of this work; only the
                // first call for an unseen id persists it, later calls find it by id.
                Publication publication = new Publication(result.getHeader().getId(), result.getResult().getMaintitle());
                // An empty author list leaves the work unsaved, since the publication is written
                // only inside saveAuthorWithPublication.
                for (Author author : authors) {
                    saveAuthorWithPublication(author, publication);
                }
            }

        } catch (Exception e) {
            // Swallows the exception after printing it, so an initProfile that reaches this point
            // still returns its saved profile.
            System.out.println("Exception " + e.getMessage());
            e.printStackTrace();
        }
    }




    @Transactional
    public ResearcherProfileDTO initProfile(ResearcherProfileDTO researcherProfileDTO) {
        log.info("initializing profile for:" + researcherProfileDTO.getOrcid());
        if (researcherProfileDTO.getId() != null) {
            //TODO make this something like ConflictException
            throw new EntityExistsException("Profile with orcid " + researcherProfileDTO.getOrcid() + " already exists with id " + researcherProfileDTO.getId() + " already exists!");
        }

        // A caller-supplied job id is kept as is; only a missing one triggers
        // NetworkService.createNetwork for the orcid, and its result is stored on the DTO so
        // saveProfile persists it.
        if (researcherProfileDTO.getNetworkJobId() == null) {
            String jobId = networkService.createNetwork(researcherProfileDTO.getOrcid());
            researcherProfileDTO.setNetworkJobId(jobId);
        }

        // Saved before the import so the returned DTO reflects the profile even if the import
        // stores nothing; the import's failures are swallowed and do not roll this back.
        ResearcherProfileDTO savedProfileDTO = saveProfile(researcherProfileDTO);

        // Uses the orcid from the incoming DTO, not from the saved copy.
        addCoAuthorsWithPublications(researcherProfileDTO.getOrcid());
        return savedProfileDTO;

    }

    /**
     * Maps the whole DTO to an entity, points each child in every non-null collection (emails,
     * pids, activities, fundings, timeline, skills) at this profile so the child side names its
     * owner, then persists everything with one repository save. Null collections are skipped, and
     * no id check is made here.
     */
    @Transactional
    public ResearcherProfileDTO saveProfile(ResearcherProfileDTO researcherProfileDTO) {
        ResearcherProfile researcherProfile = researcherProfileMapper.toResearcherProfile(researcherProfileDTO);
        if (researcherProfile.getEmails() != null) {
            researcherProfile.getEmails().forEach(email -> email.setResearcher(researcherProfile));
        }
        if (researcherProfile.getPids() != null) {
            researcherProfile.getPids().forEach(pid -> pid.setResearcher(researcherProfile));
        }
        if (researcherProfile.getActivities() != null) {
            researcherProfile.getActivities().forEach(activity -> activity.setResearcher(researcherProfile));
        }
        if (researcherProfile.getFundings() != null) {
            researcherProfile.getFundings().forEach(funding -> funding.setResearcher(researcherProfile));
        }
        if (researcherProfile.getTimeline() != null) {
            researcherProfile.getTimeline().forEach(timePeriod -> timePeriod.setResearcher(researcherProfile));
        }
        if (researcherProfile.getSkills() != null) {
            researcherProfile.getSkills().forEach(skill -> skill.setResearcher(researcherProfile));
        }
        // The returned DTO is built from the entity that save returns, so it carries the generated
        // id.
        ResearcherProfile savedProfile = researcherProfileRepository.save(researcherProfile);
        return researcherProfileMapper.toResearcherProfileDTO(savedProfile);
    }

    /**
     * Old creation path: rejects a DTO with an id, then saves the profile and each child
     * collection separately through saveResearcherProfile. It does not create a network job or
     * import co-authors.
     */
    @Deprecated
    public ResearcherProfileDTO save(ResearcherProfileDTO researcherProfileDTO) {
        if (researcherProfileDTO.getId() != null) {
            //TODO make this something like ConflictException
            throw new EntityExistsException("Profile with id " + researcherProfileDTO.getId() + " already exists!");
        }
        return saveResearcherProfile(researcherProfileDTO);


    }

    /**
     * Throws EntityNotFoundException instead of returning null for an unknown id.
     */
    public ResearcherProfileDTO getProfile(Long id) {
        ResearcherProfile profile = researcherProfileRepository.findById(id).orElseThrow(() -> new EntityNotFoundException("Profile with id " + id + " not found"));
        return researcherProfileMapper.toResearcherProfileDTO(profile);
    }

    public ResearcherProfileDTO getProfileByOrcid(String orcid) {
        // Several profiles may share an orcid; the derived query takes the one with the latest
        // createdAt, so an older duplicate is never returned here.
        ResearcherProfile profile = researcherProfileRepository.findTopByOrcidOrderByCreatedAtDesc(orcid).orElseThrow(() -> new EntityNotFoundException("Profile with orcid " + orcid + " not found"));
        return researcherProfileMapper.toResearcherProfileDTO(profile);
    }

    /**
     * Unknown openaireId raises EntityNotFoundException; the repository returns an Optional, so at
     * most one match is expected.
     */
    public ResearcherProfileDTO getProfileByOpenaireId(String openaireId) {
        ResearcherProfile profile = researcherProfileRepository.findByOpenaireId(openaireId).orElseThrow(() -> new EntityNotFoundException("Profile with openaireId " + openaireId + " not found"));
        return researcherProfileMapper.toResearcherProfileDTO(profile);
    }

    //TODO !!!!!!!!! figure out emails and pids strategy!!!!!!!
    @Transactional
    public ResearcherProfileDTO partiallyUpdateProfile(ResearcherProfileDTO request) {

        // An id is required because the existing entity is loaded by it and updated in place; a
        // DTO without an id would otherwise mean a create.
        if (request.getId() == null) {
            throw new IllegalArgumentException("Profile has null id! You cannot update a profile without a valid id");
        }

        // Retrieve the existing researcher by ID
        ResearcherProfile researcherProfile = researcherProfileRepository.findById(request.getId())
                .orElseThrow(() -> new EntityNotFoundException("ResearcherProfile not found"));

        // Update other fields and relationships
        researcherProfileMapper.updateBasicResearcherProfileFromDto(request, researcherProfile);

        // The back-reference is set on the collections of the loaded entity, after the mapper has
        // applied the DTO, and only when the request carried that collection at all; a null list
        // in the request leaves the stored children untouched.
        if (request.getEmails() != null) {
            researcherProfile.getEmails().forEach(email -> email.setResearcher(researcherProfile));
        }
        if (request.getPids() != null) {
            researcherProfile.getPids().forEach(pid -> pid.setResearcher(researcherProfile));
        }

        // Within this transaction the entity is already managed, so save returns it with the
        // mapped changes, and the DTO is built from it.
        ResearcherProfile savedResearcherProfile = researcherProfileRepository.save(researcherProfile);

        return researcherProfileMapper.toResearcherProfileDTO(savedResearcherProfile);
    }

    /**
     * Find-or-create for author (keyed by orcid) and publication (keyed by openaireId), then the
     * link row keyed by both. Repeated calls with the same pair write nothing new, and an existing
     * author keeps its stored name even if the incoming name differs. Example: author A on works
     * W1 and W2 gives one author row, two publication rows and two link rows.
     */
    @Transactional
    public void saveAuthorWithPublication(Author author, Publication publication) {
        log.info("saving author: " + author.getName() + ", "+ author.getOrcid()+", publication: "+ publication.getOpenaireId());
        String orcid = author.getOrcid();
        String openaireId = publication.getOpenaireId();

        // Check if the author already exists
        Author authorEntity = authorRepository.findById(orcid)
                .orElseGet(() -> authorRepository.save(author));

        // Check if the publication already exists
        Publication publicationEntity = publicationRepository.findById(openaireId)
                .orElseGet(() -> publicationRepository.save(publication));

        // Prepare AuthorPublicationId
        AuthorPublicationId authorPublicationId = new AuthorPublicationId();
        authorPublicationId.setOrcid(orcid);
        authorPublicationId.setOpenaireId(openaireId);

        // Check if the AuthorPublication already exists
        if (!authorPublicationRepository.existsById(authorPublicationId)) {
            // The link references the stored entities, not the incoming objects, so an existing
            // author or publication is linked rather than duplicated.
            AuthorPublication authorPublication = new AuthorPublication();
            authorPublication.setId(authorPublicationId);
            authorPublication.setAuthor(authorEntity);
            authorPublication.setPublication(publicationEntity);

            // Save the AuthorPublication
            authorPublicationRepository.save(authorPublication);
        }
    }

    /**
     * Widens the Integer id to the Long key; a null id throws NullPointerException at longValue
     * before the repository is called.
     */
    public void deleteProfile(Integer id) {
        researcherProfileRepository.deleteById(id.longValue());
    }

    /**
     * Insert when the DTO has no id; when it has one, the email must exist and already belong to
     * researcherId, otherwise EntityNotFoundException or IllegalArgumentException is thrown before
     * anything is written. Example: email 7 owned by researcher 3, called with researcherId 5, is
     * rejected. The target researcher must also exist.
     */
    public ResearcherEmailDTO saveEmail(Long researcherId, ResearcherEmailDTO researcherEmailDTO) {
        if (researcherEmailDTO.getId() != null) {
            Optional<ResearcherEmail> entity = researcherEmailRepository.findById(researcherEmailDTO.getId());
            if (entity.isEmpty()) {
                throw new EntityNotFoundException("You cannot update the email with id " + researcherEmailDTO.getId() + ". It does not exist in DB");
            } else if (!entity.get().getResearcher().getId().equals(researcherId)) {
                throw new IllegalArgumentException("You cannot update the email with id " + researcherEmailDTO.getId() + ". It does not match the researcher id " + researcherId + ".");
            }
        }
        // The owner is looked up after the email checks, so a bad email id is reported even when
        // the researcher id is also unknown.
        ResearcherProfile researcherProfile = researcherProfileRepository.findById(researcherId).orElseThrow(() -> new EntityNotFoundException("Researcher with id " + researcherId + " not found"));
        ResearcherEmail updatedResearcherEmail = researcherEmailMapper.toEmail(researcherEmailDTO);
        updatedResearcherEmail.setResearcher(researcherProfile);
        return researcherEmailMapper.toEmailDTO(researcherEmailRepository.save(updatedResearcherEmail));
    }

    public void deleteEmail(Long emailId) {
        researcherEmailRepository.deleteById(emailId);
    }

    /**
     * Same insert-or-update rules and check order as saveEmail, applied to pids.
     */
    public ResearcherPidDTO savePid(Long researcherId, ResearcherPidDTO researcherPidDTO) {
        if (researcherPidDTO.getId() != null) {
            Optional<ResearcherPid> entity = researcherPidRepository.findById(researcherPidDTO.getId());
            if (entity.isEmpty()) {
                throw new EntityNotFoundException("You cannot update the pid with id " + researcherPidDTO.getId() + ". It does not exist in DB");
            } else if (!entity.get().getResearcher().getId().equals(researcherId)) {
                throw new IllegalArgumentException("You cannot update the pid with id " + researcherPidDTO.getId() + ". It does not match the researcher id " + researcherId + ".");
            }
        }
        ResearcherProfile researcherProfile = researcherProfileRepository.findById(researcherId).orElseThrow(() -> new EntityNotFoundException("Researcher with id " + researcherId + " not found"));
        ResearcherPid researcherPid = researcherPidMapper.toResearcherPid(researcherPidDTO);
        researcherPid.setResearcher(researcherProfile);
        return researcherPidMapper.toResearcherPidDTO(researcherPidRepository.save(researcherPid));
    }

    public void deletePid(Long pidId) {
        researcherPidRepository.deleteById(pidId);
    }

    public void deleteFunding(Long fundingId) {
        fundingRepository.deleteById(fundingId);
    }

    /**
     * Saves the basic profile first so it has an id, then saves each non-null child collection
     * with saveAll, each child already pointed at the saved profile. Afterwards it reloads the
     * profile and fills empty collections on that instance with the saved lists. The DTO it
     * returns is built from yet another findById.
     */
    @Deprecated
    @NotNull
    private ResearcherProfileDTO saveResearcherProfile(ResearcherProfileDTO researcherProfileDTO) {
        // toBasicResearcherProfile is used instead of the full mapping, so children are not
        // written by this save but by the saveAll calls below.
        ResearcherProfile researcherProfile = researcherProfileRepository.save(researcherProfileMapper.toBasicResearcherProfile(researcherProfileDTO));
        List<ResearcherEmail> savedEmails = null;
        if (researcherProfileDTO.getEmails() != null) {
            List<ResearcherEmail> emails = researcherProfileDTO.getEmails().stream()
                    .filter(emailDto -> emailDto.getEmail() != null && !emailDto.getEmail().trim().isEmpty())
                    .map(emailDto -> {
                        ResearcherEmail email = researcherEmailMapper.toEmail(emailDto);
                        email.setResearcher(researcherProfile);  // Set the researcher profile
                        return email;
                    }).collect(Collectors.toList());
            savedEmails = researcherEmailRepository.saveAll(emails);
        }

        List<ResearcherPid> savedPids = null;
        if (researcherProfileDTO.getPids() != null) {
            List<ResearcherPid> pids = researcherProfileDTO.getPids().stream().map(pidDTO -> {
                ResearcherPid pid = researcherPidMapper.toResearcherPid(pidDTO);
                pid.setResearcher(researcherProfile);  // Set the researcher profile
                return pid;
            }).collect(Collectors.toList());
            savedPids = researcherPidRepository.saveAll(pids);
        }

        List<Activity> savedActivities = null;
        if (researcherProfileDTO.getActivities() != null) {
            List<Activity> activities = researcherProfileDTO.getActivities().stream().map(activityDTO -> {
                Activity activity = activityMapper.toActivity(activityDTO);
                activity.setResearcher(researcherProfile);  // Set the researcher profile
                return activity;
            }).collect(Collectors.toList());
            savedActivities = activityRepository.saveAll(activities);
        }

        List<Funding> savedFundings = null;
        if (researcherProfileDTO.getFundings() != null) {
            List<Funding> fundings = researcherProfileDTO.getFundings().stream().map(fundingDTO -> {
                Funding funding = fundingMapper.toFunding(fundingDTO);
                funding.setResearcher(researcherProfile);  // Set the researcher profile
                return funding;
            }).collect(Collectors.toList());
            savedFundings = fundingRepository.saveAll(fundings);
        }

        List<ResearcherSkill> savedSkills = null;
        if (researcherProfileDTO.getSkills() != null) {
            List<ResearcherSkill> skills = researcherProfileDTO.getSkills().stream().map(skillDTO -> {
                ResearcherSkill skill = researcherSkillMapper.toEntity(skillDTO);
                skill.setResearcher(researcherProfile);  // Set the researcher profile
                return skill;
            }).collect(Collectors.toList());
            savedSkills = researcherSkillRepository.saveAll(skills);
        }

        // A missing profile right after its own save is reported as EntityNotFoundException("Save
        // researcher failed.").
        ResearcherProfile savedResearcherProfile = researcherProfileRepository.findById(researcherProfile.getId()).orElseThrow(() -> new EntityNotFoundException("Save researcher failed."));
        if (savedResearcherProfile.getEmails() == null || savedResearcherProfile.getEmails().isEmpty()) {
            savedResearcherProfile.setEmails(savedEmails);
        }
        if (savedResearcherProfile.getPids() == null || savedResearcherProfile.getPids().isEmpty()) {
            savedResearcherProfile.setPids(savedPids);
        }
        if (savedResearcherProfile.getActivities() == null || savedResearcherProfile.getActivities().isEmpty()) {
            savedResearcherProfile.setActivities(savedActivities);
        }
        if (savedResearcherProfile.getFundings() == null || savedResearcherProfile.getFundings().isEmpty()) {
            savedResearcherProfile.setFundings(savedFundings);
        }
        if (savedResearcherProfile.getSkills() == null || savedResearcherProfile.getSkills().isEmpty()) {
            savedResearcherProfile.setSkills(savedSkills);
        }

        // orElseThrow without an argument throws NoSuchElementException if the profile vanished.
        return researcherProfileMapper.toResearcherProfileDTO(researcherProfileRepository.findById(researcherProfile.getId()).orElseThrow());

    }

    /**
     * Replaces the stored model id, null included, on an existing profile and returns the saved
     * state; an unknown researcherId raises EntityNotFoundException.
     */
    @Transactional
    public ResearcherProfileDTO setModelId(Long researcherId, String modelId) {
        ResearcherProfile researcherProfile = researcherProfileRepository.findById(researcherId).orElseThrow(() -> new EntityNotFoundException("Profile with id " + researcherId + " not found"));
        researcherProfile.setModelId(modelId);
        return researcherProfileMapper.toResearcherProfileDTO(researcherProfileRepository.save(researcherProfile));
    }

    /**
     * Reads the link rows written by saveAuthorWithPublication, so it returns nothing for an orcid
     * whose works were never imported.
     */
    public List<CoAuthorDTO> findCoAuthors(String orcid) {
        return authorPublicationRepository.findCoAuthorsByOrcid(orcid);

    }

    /**
     * Delegates entirely to the repository query for this researcher id.
     */
    public List<Integer> getAllYears(Long researcherId) {
        return researcherProfileRepository.getAllYears(researcherId);

    }

    /**
     * Removes every timeline period of the researcher in one call; the transaction is needed
     * because Spring Data runs derived delete queries only inside one.
     */
    @Transactional
    public void deleteTimeline(Long id) {
        timePeriodRepository.deleteAllByResearcherId(id);
    }

    public List<ResearcherProfileDTO> getAllProfiles() {
        return researcherProfileRepository.findAll().stream()
                .map(researcherProfileMapper::toResearcherProfileDTO)
                .collect(Collectors.toList());
    }

    /**
     * Returns the network for a profile's stored job id. A profile created through initProfile
     * always has one; a profile saved another way without a job id raises EntityNotFoundException
     * here.
     */
    public NetworkDTO getNetwork(Long researcherId) {
        ResearcherProfile researcherProfile = researcherProfileRepository.findById(researcherId)
                .orElseThrow(() -> new EntityNotFoundException("Profile with id " + researcherId + " not found"));
        // Checked before calling NetworkService so a missing job id gives a clear not-found error
        // instead of a lookup with a null id.
        if (researcherProfile.getNetworkJobId() == null) {
            throw new EntityNotFoundException("Not initialized network for user with id " + researcherId);
        }
        return networkService.getNetwork(researcherProfile.getNetworkJobId(), researcherProfile.getOrcid());
    }

}
