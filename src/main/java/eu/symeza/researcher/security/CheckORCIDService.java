/*
 * Decides whether the signed-in OIDC user owns a researcher record by comparing the user's orcid
 * claim with the ORCID stored on a ResearcherProfile. Each checkOrcidBy method for a child record
 * resolves that record to its researcher id and passes it to checkOrcidByResearcherId. That method
 * loads the profile and calls checkORCID, which reads the current SecurityContext. A missing child
 * record yields false, while a missing profile throws.
 */
package eu.symeza.researcher.security;

import eu.symeza.researcher.postgresql.ResearcherProfile;
import eu.symeza.researcher.repositories.ActivityRepository;
import eu.symeza.researcher.repositories.FeaturedArticleRepository;
import eu.symeza.researcher.repositories.FundingRepository;
import eu.symeza.researcher.repositories.ImpactCategoryRepository;
import eu.symeza.researcher.repositories.ImpactWorkRepository;
import eu.symeza.researcher.repositories.ResearcherEmailRepository;
import eu.symeza.researcher.repositories.ResearcherPidRepository;
import eu.symeza.researcher.repositories.ResearcherProfileRepository;
import eu.symeza.researcher.repositories.ResearcherSkillRepository;
import eu.symeza.researcher.repositories.SkillEvidenceRepository;
import eu.symeza.researcher.repositories.TimePeriodRepository;

import jakarta.persistence.EntityNotFoundException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.stereotype.Service;

/**
 * The explicit bean name lets Spring expressions and lookups refer to this service as ORCID rather
 * than by its class name.
 */
@Service("ORCID")
public class CheckORCIDService {

    /**
     * Prefix removed from the claim so that a full ORCID URL and a bare identifier compare equal.
     */
    private static final String ORCID_LINK = "https://orcid.org/";
    @Autowired
    ResearcherProfileRepository researcherProfileRepository;

    @Autowired
    ResearcherSkillRepository researcherSkillRepository;

    @Autowired
    SkillEvidenceRepository skillEvidenceRepository;

    @Autowired
    ActivityRepository activityRepository;

    @Autowired
    FundingRepository fundingRepository;

    @Autowired
    ResearcherEmailRepository researcherEmailRepository;

    @Autowired
    ResearcherPidRepository researcherPidRepository;

    @Autowired
    TimePeriodRepository timePeriodRepository;

    @Autowired
    ImpactWorkRepository impactWorkRepository;

    @Autowired
    ImpactCategoryRepository impactCategoryRepository;

    @Autowired
    FeaturedArticleRepository featuredArticleRepository;

    /**
     * Returns true only for an authenticated OAuth2 login whose orcid claim matches the argument.
     * An anonymous context, another token type or a missing claim all fall through to false.
     */
    public boolean checkORCID(String orcid) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null && authentication.isAuthenticated()) {
            if (authentication instanceof OAuth2AuthenticationToken token) {
                DefaultOidcUser user = (DefaultOidcUser) token.getPrincipal();
                // Every occurrence of ORCID_LINK is stripped before an exact, case-sensitive
                // comparison, so a claim of ORCID_LINK + "abc" matches "abc". A null argument
                // never matches.
                return user.getClaim("orcid") != null && user.getClaim("orcid").toString()
                        .replace(ORCID_LINK, "")
                        .equals(orcid);
            }
        }
        return false;
    }


    /**
     * Unlike the child lookups below, an unknown researcher id throws EntityNotFoundException
     * instead of returning false.
     */
    public boolean checkOrcidByResearcherId(Long researcherId) {
        ResearcherProfile researcherProfile = researcherProfileRepository.findById(researcherId).orElseThrow(() -> new EntityNotFoundException("Profile with id " + researcherId + " not found"));
        return checkORCID(researcherProfile.getOrcid());
    }

    /**
     * The repository returns only the owning researcher id. An unknown skill id gives an empty
     * Optional and therefore false, without loading the skill entity.
     */
    public boolean checkOrcidByResearcherSkillId(Long researcherSkillId) {
        return researcherSkillRepository.findResearcherIdById(researcherSkillId)
                .map(this::checkOrcidByResearcherId)
                .orElse(false);
    }

    public boolean checkOrcidBySkillEvidenceId(Long skillEvidenceId) {
        return skillEvidenceRepository.findResearcherIdById(skillEvidenceId)
                .map(this::checkOrcidByResearcherId)
                .orElse(false);
    }

    /**
     * These lookups load the child entity and follow its researcher association to get the id to
     * check.
     */
    public boolean checkOrcidByActivityId(Long activityId) {
        return activityRepository.findById(activityId)
                .map(activity -> checkOrcidByResearcherId(activity.getResearcher().getId()))
                .orElse(false);
    }

    public boolean checkOrcidByFundingId(Long fundingId) {
        return fundingRepository.findById(fundingId)
                .map(funding -> checkOrcidByResearcherId(funding.getResearcher().getId()))
                .orElse(false);
    }

    public boolean checkOrcidByEmailId(Long emailId) {
        return researcherEmailRepository.findById(emailId)
                .map(email -> checkOrcidByResearcherId(email.getResearcher().getId()))
                .orElse(false);
    }

    public boolean checkOrcidByPidId(Long pidId) {
        return researcherPidRepository.findById(pidId)
                .map(pid -> checkOrcidByResearcherId(pid.getResearcher().getId()))
                .orElse(false);
    }

    public boolean checkOrcidByTimePeriodId(Long timePeriodId) {
        return timePeriodRepository.findById(timePeriodId)
                .map(timePeriod -> checkOrcidByResearcherId(timePeriod.getResearcher().getId()))
                .orElse(false);
    }

    /**
     * Impact and featured-article entities hold the researcher id as a plain field, so no
     * association is followed.
     */
    public boolean checkOrcidByImpactWorkId(Long impactWorkId) {
        return impactWorkRepository.findById(impactWorkId)
                .map(work -> checkOrcidByResearcherId(work.getResearcherId()))
                .orElse(false);
    }

    public boolean checkOrcidByImpactCategoryId(Long impactCategoryId) {
        return impactCategoryRepository.findById(impactCategoryId)
                .map(category -> checkOrcidByResearcherId(category.getResearcherId()))
                .orElse(false);
    }

    public boolean checkOrcidByFeaturedArticleId(Long featuredArticleId) {
        return featuredArticleRepository.findById(featuredArticleId)
                .map(article -> checkOrcidByResearcherId(article.getResearcherId()))
                .orElse(false);
    }
}
