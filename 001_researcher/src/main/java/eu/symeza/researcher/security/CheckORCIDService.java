package eu.symeza.researcher.security;

import eu.symeza.researcher.postgresql.ResearcherProfile;
import eu.symeza.researcher.repositories.ResearcherProfileRepository;
import eu.symeza.researcher.repositories.ResearcherSkillRepository;
import eu.symeza.researcher.repositories.SkillEvidenceRepository;

import jakarta.persistence.EntityNotFoundException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.stereotype.Service;

@Service("ORCID")
public class CheckORCIDService {

    private static final String ORCID_LINK = "https://orcid.org/";
    @Autowired
    ResearcherProfileRepository researcherProfileRepository;

    @Autowired
    ResearcherSkillRepository researcherSkillRepository;

    @Autowired
    SkillEvidenceRepository skillEvidenceRepository;

    public boolean checkORCID(String orcid) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null && authentication.isAuthenticated()) {
            if (authentication instanceof OAuth2AuthenticationToken token) {
                DefaultOidcUser user = (DefaultOidcUser) token.getPrincipal();
                return user.getClaim("orcid") != null && user.getClaim("orcid").toString()
                        .replace(ORCID_LINK, "")
                        .equals(orcid);
            }
        }
        return false;
    }


    public boolean checkOrcidByResearcherId(Long researcherId) {
        ResearcherProfile researcherProfile = researcherProfileRepository.findById(researcherId).orElseThrow(() -> new EntityNotFoundException("Profile with id " + researcherId + " not found"));
        return checkORCID(researcherProfile.getOrcid());
    }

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
}
