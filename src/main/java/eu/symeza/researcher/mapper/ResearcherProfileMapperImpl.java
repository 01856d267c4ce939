/*
 * Converts researcher profiles between the DTO layer and the postgresql entity classes, in both
 * directions. Three methods build a new entity from a DTO through the entity's builder, one copies
 * an entity into a new DTO, and updateBasicResearcherProfileFromDto merges a DTO into an existing
 * entity. Email and pid elements are converted by protected helpers in this class, while
 * activities, fundings, timeline entries and skills go through the four injected mappers. Every
 * list helper maps a null list to null and otherwise returns a new ArrayList of the same size and
 * order, and the merge method depends on that difference between null and empty.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.ActivityDTO;
import eu.symeza.researcher.dto.FundingDTO;
import eu.symeza.researcher.dto.ResearcherEmailDTO;
import eu.symeza.researcher.dto.ResearcherPidDTO;
import eu.symeza.researcher.dto.ResearcherProfileDTO;
import eu.symeza.researcher.dto.ResearcherSkillDTO;
import eu.symeza.researcher.dto.TimePeriodDTO;
import eu.symeza.researcher.postgresql.Activity;
import eu.symeza.researcher.postgresql.Funding;
import eu.symeza.researcher.postgresql.ResearcherEmail;
import eu.symeza.researcher.postgresql.ResearcherPid;
import eu.symeza.researcher.postgresql.ResearcherProfile;
import eu.symeza.researcher.postgresql.ResearcherSkill;
import eu.symeza.researcher.postgresql.TimePeriod;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so it can be injected wherever ResearcherProfileMapper is needed.
 * Its collaborators arrive by field injection, so an instance made with new would have null
 * mappers, and any non-null activity, funding, timeline or skill list would then fail with a
 * NullPointerException.
 */
@Component
public class ResearcherProfileMapperImpl implements ResearcherProfileMapper {

    /**
     * These four mappers handle element conversion for activities, fundings, timeline periods and
     * skills. Each is used only inside its matching pair of list helpers below, so the merge
     * method and the basic builder never reach them.
     */
    @Autowired
    private ActivityMapper activityMapper;
    @Autowired
    private FundingMapper fundingMapper;
    @Autowired
    private TimePeriodMapper timePeriodMapper;
    @Autowired
    private ResearcherSkillMapper researcherSkillMapper;

    /**
     * Merges a DTO into an already loaded entity as a partial update: each scalar is copied only
     * when the DTO value is non-null, so a null in the DTO means keep the current value, and this
     * method can never clear a field. For example, a DTO with bio null and title "Dr" leaves the
     * entity's bio as it was and sets its title to "Dr". The entity is always dereferenced once
     * dto is non-null, so it must not be null.
     */
    @Override
    public void updateBasicResearcherProfileFromDto(ResearcherProfileDTO dto, ResearcherProfile entity) {
        // A null DTO makes the whole call a no-op and leaves the entity unchanged.
        if (dto == null) {
            return;
        }

        // The id follows the same rule as the other fields: a non-null DTO id replaces the
        // entity's id, and a null one keeps it.
        if (dto.getId() != null) {
            entity.setId(dto.getId());
        }
        if (dto.getBio() != null) {
            entity.setBio(dto.getBio());
        }
        if (dto.getOpenaireId() != null) {
            entity.setOpenaireId(dto.getOpenaireId());
        }
        if (dto.getSource() != null) {
            entity.setSource(dto.getSource());
        }
        if (dto.getProfileVisibility() != null) {
            entity.setProfileVisibility(dto.getProfileVisibility());
        }
        if (dto.getOrcid() != null) {
            entity.setOrcid(dto.getOrcid());
        }
        if (dto.getFullname() != null) {
            entity.setFullname(dto.getFullname());
        }
        if (dto.getFirstname() != null) {
            entity.setFirstname(dto.getFirstname());
        }
        if (dto.getLastname() != null) {
            entity.setLastname(dto.getLastname());
        }
        if (dto.getFullnameSource() != null) {
            entity.setFullnameSource(dto.getFullnameSource());
        }
        if (dto.getBioSource() != null) {
            entity.setBioSource(dto.getBioSource());
        }
        if (dto.getTitle() != null) {
            entity.setTitle(dto.getTitle());
        }
        if (dto.getImage() != null) {
            entity.setImage(dto.getImage());
        }
        if (dto.getLocation() != null) {
            entity.setLocation(dto.getLocation());
        }
        if (dto.getOrganization() != null) {
            entity.setOrganization(dto.getOrganization());
        }
        if (dto.getLinkedin() != null) {
            entity.setLinkedin(dto.getLinkedin());
        }
        if (dto.getMastodon() != null) {
            entity.setMastodon(dto.getMastodon());
        }
        if (dto.getBluesky() != null) {
            entity.setBluesky(dto.getBluesky());
        }
        if (dto.getTwitter() != null) {
            entity.setTwitter(dto.getTwitter());
        }
        if (dto.getGithub() != null) {
            entity.setGithub(dto.getGithub());
        }

        // Emails and pids replace the entity's existing collections when present in the DTO
        if (entity.getEmails() != null) {
            // When the entity already has an email list, that list is cleared and refilled in
            // place, so the entity keeps the same list object. A null DTO list leaves the stored
            // emails alone, while an empty one removes them all. For example, with two stored
            // emails and a DTO holding one, the list ends up holding only the converted one.
            List<ResearcherEmail> emailList = researcherEmailDTOListToResearcherEmailList(dto.getEmails());
            if (emailList != null) {
                entity.getEmails().clear();
                entity.getEmails().addAll(emailList);
            }
        } else {
            // When the entity has no list yet, the newly converted list is attached directly, and
            // a null DTO list leaves the field null.
            List<ResearcherEmail> emailList = researcherEmailDTOListToResearcherEmailList(dto.getEmails());
            if (emailList != null) {
                entity.setEmails(emailList);
            }
        }

        if (entity.getPids() != null) {
            // Pids follow the email rule exactly: an existing list is cleared and refilled in
            // place, a new list is attached when none exists, and nothing happens when the DTO
            // list is null.
            List<ResearcherPid> pidList = researcherPidDTOListToResearcherPidList(dto.getPids());
            if (pidList != null) {
                entity.getPids().clear();
                entity.getPids().addAll(pidList);
            }
        } else {
            List<ResearcherPid> pidList = researcherPidDTOListToResearcherPidList(dto.getPids());
            if (pidList != null) {
                entity.setPids(pidList);
            }
        }

        // These two identifiers are handled after the collections but follow the same
        // copy-only-when-non-null rule as the other scalars.
        if (dto.getNetworkJobId() != null) {
            entity.setNetworkJobId(dto.getNetworkJobId());
        }
        if (dto.getModelId() != null) {
            entity.setModelId(dto.getModelId());
        }

        // Activities, fundings, timeline and skills are left untouched here
    }

    /**
     * Builds a complete new entity from the DTO, including all six collections. Unlike the merge
     * method, it also copies null values, so a null DTO list is passed to the builder as null
     * rather than as an empty list.
     */
    @Override
    public ResearcherProfile toResearcherProfile(ResearcherProfileDTO researcherProfileDTO) {
        // A null DTO yields null, not an empty entity.
        if (researcherProfileDTO == null) {
            return null;
        }

        ResearcherProfile.ResearcherProfileBuilder researcherProfile = ResearcherProfile.builder();

        researcherProfile.id(researcherProfileDTO.getId());
        researcherProfile.bio(researcherProfileDTO.getBio());
        researcherProfile.openaireId(researcherProfileDTO.getOpenaireId());
        researcherProfile.source(researcherProfileDTO.getSource());
        researcherProfile.profileVisibility(researcherProfileDTO.getProfileVisibility());
        researcherProfile.orcid(researcherProfileDTO.getOrcid());
        researcherProfile.fullname(researcherProfileDTO.getFullname());
        researcherProfile.firstname(researcherProfileDTO.getFirstname());
        researcherProfile.lastname(researcherProfileDTO.getLastname());
        researcherProfile.fullnameSource(researcherProfileDTO.getFullnameSource());
        researcherProfile.bioSource(researcherProfileDTO.getBioSource());
        researcherProfile.title(researcherProfileDTO.getTitle());
        researcherProfile.image(researcherProfileDTO.getImage());
        researcherProfile.location(researcherProfileDTO.getLocation());
        researcherProfile.organization(researcherProfileDTO.getOrganization());
        researcherProfile.linkedin(researcherProfileDTO.getLinkedin());
        researcherProfile.mastodon(researcherProfileDTO.getMastodon());
        researcherProfile.bluesky(researcherProfileDTO.getBluesky());
        researcherProfile.twitter(researcherProfileDTO.getTwitter());
        researcherProfile.github(researcherProfileDTO.getGithub());
        // Emails and pids are converted by this class's own helpers, and the next four lists go
        // through the injected mappers one element at a time.
        researcherProfile.emails(researcherEmailDTOListToResearcherEmailList(researcherProfileDTO.getEmails()));
        researcherProfile.pids(researcherPidDTOListToResearcherPidList(researcherProfileDTO.getPids()));
        researcherProfile.activities(activityDTOListToActivityList(researcherProfileDTO.getActivities()));
        researcherProfile.fundings(fundingDTOListToFundingList(researcherProfileDTO.getFundings()));
        researcherProfile.timeline(timePeriodDTOListToTimePeriodList(researcherProfileDTO.getTimeline()));
        researcherProfile.skills(researcherSkillDTOListToResearcherSkillList(researcherProfileDTO.getSkills()));
        researcherProfile.networkJobId(researcherProfileDTO.getNetworkJobId());
        researcherProfile.modelId(researcherProfileDTO.getModelId());

        return researcherProfile.build();
    }

    /**
     * Builds an entity holding only the scalar fields plus networkJobId and modelId. No collection
     * builder method is called, so those collections take whatever the builder produces when they
     * are left unset.
     */
    @Override
    public ResearcherProfile toBasicResearcherProfile(ResearcherProfileDTO researcherProfileDTO) {
        if (researcherProfileDTO == null) {
            return null;
        }

        ResearcherProfile.ResearcherProfileBuilder researcherProfile = ResearcherProfile.builder();

        researcherProfile.id(researcherProfileDTO.getId());
        researcherProfile.bio(researcherProfileDTO.getBio());
        researcherProfile.openaireId(researcherProfileDTO.getOpenaireId());
        researcherProfile.source(researcherProfileDTO.getSource());
        researcherProfile.profileVisibility(researcherProfileDTO.getProfileVisibility());
        researcherProfile.orcid(researcherProfileDTO.getOrcid());
        researcherProfile.fullname(researcherProfileDTO.getFullname());
        researcherProfile.firstname(researcherProfileDTO.getFirstname());
        researcherProfile.lastname(researcherProfileDTO.getLastname());
        researcherProfile.fullnameSource(researcherProfileDTO.getFullnameSource());
        researcherProfile.bioSource(researcherProfileDTO.getBioSource());
        researcherProfile.title(researcherProfileDTO.getTitle());
        researcherProfile.image(researcherProfileDTO.getImage());
        researcherProfile.location(researcherProfileDTO.getLocation());
        researcherProfile.organization(researcherProfileDTO.getOrganization());
        researcherProfile.linkedin(researcherProfileDTO.getLinkedin());
        researcherProfile.mastodon(researcherProfileDTO.getMastodon());
        researcherProfile.bluesky(researcherProfileDTO.getBluesky());
        researcherProfile.twitter(researcherProfileDTO.getTwitter());
        researcherProfile.github(researcherProfileDTO.getGithub());
        // Emails, pids, activities, fundings, timeline, and skills are not included in the basic profile
        researcherProfile.networkJobId(researcherProfileDTO.getNetworkJobId());
        researcherProfile.modelId(researcherProfileDTO.getModelId());

        return researcherProfile.build();
    }

    /**
     * Produces the same entity as toResearcherProfile, with the same builder calls in the same
     * order and all six collections converted.
     */
    @Override
    public ResearcherProfile toRearcherProfile(ResearcherProfileDTO researcherProfileDTO) {
        if (researcherProfileDTO == null) {
            return null;
        }

        ResearcherProfile.ResearcherProfileBuilder researcherProfile = ResearcherProfile.builder();

        researcherProfile.id(researcherProfileDTO.getId());
        researcherProfile.bio(researcherProfileDTO.getBio());
        researcherProfile.openaireId(researcherProfileDTO.getOpenaireId());
        researcherProfile.source(researcherProfileDTO.getSource());
        researcherProfile.profileVisibility(researcherProfileDTO.getProfileVisibility());
        researcherProfile.orcid(researcherProfileDTO.getOrcid());
        researcherProfile.fullname(researcherProfileDTO.getFullname());
        researcherProfile.firstname(researcherProfileDTO.getFirstname());
        researcherProfile.lastname(researcherProfileDTO.getLastname());
        researcherProfile.fullnameSource(researcherProfileDTO.getFullnameSource());
        researcherProfile.bioSource(researcherProfileDTO.getBioSource());
        researcherProfile.title(researcherProfileDTO.getTitle());
        researcherProfile.image(researcherProfileDTO.getImage());
        researcherProfile.location(researcherProfileDTO.getLocation());
        researcherProfile.organization(researcherProfileDTO.getOrganization());
        researcherProfile.linkedin(researcherProfileDTO.getLinkedin());
        researcherProfile.mastodon(researcherProfileDTO.getMastodon());
        researcherProfile.bluesky(researcherProfileDTO.getBluesky());
        researcherProfile.twitter(researcherProfileDTO.getTwitter());
        researcherProfile.github(researcherProfileDTO.getGithub());
        researcherProfile.emails(researcherEmailDTOListToResearcherEmailList(researcherProfileDTO.getEmails()));
        researcherProfile.pids(researcherPidDTOListToResearcherPidList(researcherProfileDTO.getPids()));
        researcherProfile.activities(activityDTOListToActivityList(researcherProfileDTO.getActivities()));
        researcherProfile.fundings(fundingDTOListToFundingList(researcherProfileDTO.getFundings()));
        researcherProfile.timeline(timePeriodDTOListToTimePeriodList(researcherProfileDTO.getTimeline()));
        researcherProfile.skills(researcherSkillDTOListToResearcherSkillList(researcherProfileDTO.getSkills()));
        researcherProfile.networkJobId(researcherProfileDTO.getNetworkJobId());
        researcherProfile.modelId(researcherProfileDTO.getModelId());

        return researcherProfile.build();
    }

    /**
     * Copies every scalar and all six collections from the entity into a new DTO, passing nulls
     * through unchanged. The setter order differs from the builder order used in the other
     * direction, but each property is mapped exactly once.
     */
    @Override
    public ResearcherProfileDTO toResearcherProfileDTO(ResearcherProfile researcherProfile) {
        if (researcherProfile == null) {
            return null;
        }

        ResearcherProfileDTO researcherProfileDTO = new ResearcherProfileDTO();

        researcherProfileDTO.setId(researcherProfile.getId());
        researcherProfileDTO.setFullname(researcherProfile.getFullname());
        researcherProfileDTO.setFirstname(researcherProfile.getFirstname());
        researcherProfileDTO.setLastname(researcherProfile.getLastname());
        researcherProfileDTO.setTitle(researcherProfile.getTitle());
        researcherProfileDTO.setOpenaireId(researcherProfile.getOpenaireId());
        researcherProfileDTO.setBio(researcherProfile.getBio());
        researcherProfileDTO.setSource(researcherProfile.getSource());
        researcherProfileDTO.setProfileVisibility(researcherProfile.getProfileVisibility());
        researcherProfileDTO.setOrcid(researcherProfile.getOrcid());
        researcherProfileDTO.setNetworkJobId(researcherProfile.getNetworkJobId());
        researcherProfileDTO.setModelId(researcherProfile.getModelId());
        researcherProfileDTO.setFullnameSource(researcherProfile.getFullnameSource());
        researcherProfileDTO.setBioSource(researcherProfile.getBioSource());
        researcherProfileDTO.setImage(researcherProfile.getImage());
        researcherProfileDTO.setLocation(researcherProfile.getLocation());
        researcherProfileDTO.setOrganization(researcherProfile.getOrganization());
        researcherProfileDTO.setLinkedin(researcherProfile.getLinkedin());
        researcherProfileDTO.setMastodon(researcherProfile.getMastodon());
        researcherProfileDTO.setBluesky(researcherProfile.getBluesky());
        researcherProfileDTO.setTwitter(researcherProfile.getTwitter());
        researcherProfileDTO.setGithub(researcherProfile.getGithub());
        // Each entity collection goes through its own list helper, so a null collection on the
        // entity stays null in the DTO.
        researcherProfileDTO.setEmails(researcherEmailListToResearcherEmailDTOList(researcherProfile.getEmails()));
        researcherProfileDTO.setPids(researcherPidListToResearcherPidDTOList(researcherProfile.getPids()));
        researcherProfileDTO.setActivities(activityListToActivityDTOList(researcherProfile.getActivities()));
        researcherProfileDTO.setFundings(fundingListToFundingDTOList(researcherProfile.getFundings()));
        researcherProfileDTO.setTimeline(timePeriodListToTimePeriodDTOList(researcherProfile.getTimeline()));
        researcherProfileDTO.setSkills(researcherSkillListToResearcherSkillDTOList(researcherProfile.getSkills()));

        return researcherProfileDTO;
    }

    /**
     * Copies the four email properties into a new entity through its builder. A null element maps
     * to null, so the list helpers keep null entries in their original positions.
     */
    protected ResearcherEmail researcherEmailDTOToResearcherEmail(ResearcherEmailDTO researcherEmailDTO) {
        if (researcherEmailDTO == null) {
            return null;
        }

        ResearcherEmail.ResearcherEmailBuilder researcherEmail = ResearcherEmail.builder();

        researcherEmail.id(researcherEmailDTO.getId());
        researcherEmail.email(researcherEmailDTO.getEmail());
        researcherEmail.isPrimary(researcherEmailDTO.getIsPrimary());
        researcherEmail.isVisible(researcherEmailDTO.getIsVisible());

        return researcherEmail.build();
    }

    /**
     * Returns null for a null input, which is how updateBasicResearcherProfileFromDto knows to
     * keep the existing emails. Otherwise it returns a new list, sized up front, with one
     * converted element per input in the same order. An empty input gives an empty list, which the
     * merge method treats as a request to clear the emails.
     */
    protected List<ResearcherEmail> researcherEmailDTOListToResearcherEmailList(List<ResearcherEmailDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        List<ResearcherEmail> list = new ArrayList<>(dtos.size());
        for ( ResearcherEmailDTO researcherEmailDTO : dtos ) {
            list.add(researcherEmailDTOToResearcherEmail(researcherEmailDTO));
        }

        return list;
    }

    /**
     * Copies all seven pid properties, including orcidPutCode, into a new entity; a null input
     * returns null.
     */
    protected ResearcherPid researcherPidDTOToResearcherPid(ResearcherPidDTO researcherPidDTO) {
        if (researcherPidDTO == null) {
            return null;
        }

        ResearcherPid.ResearcherPidBuilder researcherPid = ResearcherPid.builder();

        researcherPid.id(researcherPidDTO.getId());
        researcherPid.type(researcherPidDTO.getType());
        researcherPid.value(researcherPidDTO.getValue());
        researcherPid.url(researcherPidDTO.getUrl());
        researcherPid.source(researcherPidDTO.getSource());
        researcherPid.orcidPutCode(researcherPidDTO.getOrcidPutCode());
        researcherPid.isVisible(researcherPidDTO.getIsVisible());

        return researcherPid.build();
    }

    /**
     * Same contract as the email list helper: null stays null, an empty list stays empty, and the
     * element count and order are preserved.
     */
    protected List<ResearcherPid> researcherPidDTOListToResearcherPidList(List<ResearcherPidDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        List<ResearcherPid> list = new ArrayList<>(dtos.size());
        for ( ResearcherPidDTO researcherPidDTO : dtos ) {
            list.add(researcherPidDTOToResearcherPid(researcherPidDTO));
        }

        return list;
    }

    /**
     * Passes each element, including any null entry, to activityMapper.toActivity without
     * filtering, so how a null element is handled depends on that mapper.
     */
    protected List<Activity> activityDTOListToActivityList(List<ActivityDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        List<Activity> list = new ArrayList<>(dtos.size());
        for (ActivityDTO activityDTO : dtos) {
            list.add(activityMapper.toActivity(activityDTO));
        }

        return list;
    }

    /**
     * Same list contract, with null in giving null out; each element is converted by
     * fundingMapper.toFunding.
     */
    protected List<Funding> fundingDTOListToFundingList(List<FundingDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        List<Funding> list = new ArrayList<>(dtos.size());
        for (FundingDTO fundingDTO : dtos) {
            list.add(fundingMapper.toFunding(fundingDTO));
        }

        return list;
    }

    /**
     * Same list contract; each entry is converted by timePeriodMapper.toTimePeriod.
     */
    protected List<TimePeriod> timePeriodDTOListToTimePeriodList(List<TimePeriodDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        List<TimePeriod> list = new ArrayList<>(dtos.size());
        for (TimePeriodDTO timePeriodDTO : dtos) {
            list.add(timePeriodMapper.toTimePeriod(timePeriodDTO));
        }

        return list;
    }

    /**
     * Same list contract; each skill goes through researcherSkillMapper.toEntity, which rebuilds
     * the researcher reference from researcherId.
     */
    protected List<ResearcherSkill> researcherSkillDTOListToResearcherSkillList(List<ResearcherSkillDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        List<ResearcherSkill> list = new ArrayList<>(dtos.size());
        for (ResearcherSkillDTO researcherSkillDTO : dtos) {
            list.add(researcherSkillMapper.toEntity(researcherSkillDTO));
        }

        return list;
    }

    /**
     * Reverse of the email builder conversion: the same four properties are copied onto a new DTO
     * through its setters.
     */
    protected ResearcherEmailDTO researcherEmailToResearcherEmailDTO(ResearcherEmail researcherEmail) {
        if (researcherEmail == null) {
            return null;
        }

        ResearcherEmailDTO researcherEmailDTO = new ResearcherEmailDTO();

        researcherEmailDTO.setId(researcherEmail.getId());
        researcherEmailDTO.setEmail(researcherEmail.getEmail());
        researcherEmailDTO.setIsPrimary(researcherEmail.getIsPrimary());
        researcherEmailDTO.setIsVisible(researcherEmail.getIsVisible());

        return researcherEmailDTO;
    }

    /**
     * Entity-to-DTO list conversion with the same contract as the forward helpers: null in gives
     * null out, and size and order are kept.
     */
    protected List<ResearcherEmailDTO> researcherEmailListToResearcherEmailDTOList(List<ResearcherEmail> entities) {
        if (entities == null) {
            return null;
        }

        List<ResearcherEmailDTO> list = new ArrayList<>(entities.size());
        for (ResearcherEmail researcherEmail : entities) {
            list.add(researcherEmailToResearcherEmailDTO(researcherEmail));
        }

        return list;
    }

    /**
     * Copies the seven pid properties back onto a new DTO; a null input returns null.
     */
    protected ResearcherPidDTO researcherPidToResearcherPidDTO(ResearcherPid researcherPid) {
        if (researcherPid == null) {
            return null;
        }

        ResearcherPidDTO researcherPidDTO = new ResearcherPidDTO();

        researcherPidDTO.setId(researcherPid.getId());
        researcherPidDTO.setType(researcherPid.getType());
        researcherPidDTO.setValue(researcherPid.getValue());
        researcherPidDTO.setUrl(researcherPid.getUrl());
        researcherPidDTO.setSource(researcherPid.getSource());
        researcherPidDTO.setOrcidPutCode(researcherPid.getOrcidPutCode());
        researcherPidDTO.setIsVisible(researcherPid.getIsVisible());

        return researcherPidDTO;
    }

    /**
     * Same list contract, applied to pid entities.
     */
    protected List<ResearcherPidDTO> researcherPidListToResearcherPidDTOList(List<ResearcherPid> entities) {
        if (entities == null) {
            return null;
        }

        List<ResearcherPidDTO> list = new ArrayList<>(entities.size());
        for (ResearcherPid researcherPid : entities) {
            list.add(researcherPidToResearcherPidDTO(researcherPid));
        }

        return list;
    }

    /**
     * Each activity entity is converted by activityMapper.toActivityDTO, and a null list stays
     * null.
     */
    protected List<ActivityDTO> activityListToActivityDTOList(List<Activity> entities) {
        if (entities == null) {
            return null;
        }

        List<ActivityDTO> list = new ArrayList<>(entities.size());
        for (Activity activity : entities) {
            list.add(activityMapper.toActivityDTO(activity));
        }

        return list;
    }

    /**
     * Each funding entity is converted by fundingMapper.toFundingDTO, and a null list stays null.
     */
    protected List<FundingDTO> fundingListToFundingDTOList(List<Funding> entities) {
        if (entities == null) {
            return null;
        }

        List<FundingDTO> list = new ArrayList<>(entities.size());
        for (Funding funding : entities) {
            list.add(fundingMapper.toFundingDTO(funding));
        }

        return list;
    }

    /**
     * Each timeline entry is converted by timePeriodMapper.toTimePeriodDto, and a null list stays
     * null.
     */
    protected List<TimePeriodDTO> timePeriodListToTimePeriodDTOList(List<TimePeriod> entities) {
        if (entities == null) {
            return null;
        }

        List<TimePeriodDTO> list = new ArrayList<>(entities.size());
        for (TimePeriod timePeriod : entities) {
            list.add(timePeriodMapper.toTimePeriodDto(timePeriod));
        }

        return list;
    }

    /**
     * researcherSkillMapper.toDTO converts each element and flattens its owning researcher to
     * researcherId.
     */
    protected List<ResearcherSkillDTO> researcherSkillListToResearcherSkillDTOList(List<ResearcherSkill> entities) {
        if (entities == null) {
            return null;
        }

        List<ResearcherSkillDTO> list = new ArrayList<>(entities.size());
        for (ResearcherSkill researcherSkill : entities) {
            list.add(researcherSkillMapper.toDTO(researcherSkill));
        }

        return list;
    }
}
