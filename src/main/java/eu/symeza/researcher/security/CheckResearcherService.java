/*
 * Decides whether the logged-in user owns a stored researcher profile. checkIsSameResearcher loads
 * the profile by id from the repository and wraps its OpenAIRE id in a list. checkOpenAIREID then
 * compares that list with the subject of the OIDC ID token in the current security context.
 */
package eu.symeza.researcher.security;

import eu.symeza.researcher.postgresql.ResearcherProfile;
import eu.symeza.researcher.repositories.ResearcherProfileRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.stereotype.Service;

/**
 * Other code must use the bean name ResearcherID to look this service up by name.
 */
@Service("ResearcherID")
public class CheckResearcherService {

    @Autowired
    ResearcherProfileRepository researcherProfileRepository;

    /**
     * Returns true only for an authenticated OIDC login whose ID token's subject is found in the
     * given list; every other case returns false.
     */
    private boolean checkOpenAIREID(List<String> ids){

        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // A null or empty list means there is no id to match, so the check fails before the
        // security context is examined.
        if(ids == null || ids.isEmpty())
            return false;
        if(authentication == null || !authentication.isAuthenticated()){
            return false;
        }

        if ((authentication instanceof OAuth2AuthenticationToken) &&
                (((OAuth2AuthenticationToken)authentication).getPrincipal() instanceof DefaultOidcUser)){
            DefaultOidcUser user = (DefaultOidcUser) ((OAuth2AuthenticationToken)authentication).getPrincipal();
            if(user.getIdToken() == null)
                return false;
            // The match is exact string equality between a listed id and the token's subject
            // claim.
            if(ids.indexOf(user.getIdToken().getSubject())>-1)
                return true;
        } else {
            return false;
        }

        return false;

    }

    public boolean checkIsSameResearcher(Long researcherId){
        // A missing profile throws EntityNotFoundException rather than returning false, so callers
        // get an error, not a plain denial.
        ResearcherProfile researcherProfile = researcherProfileRepository.findById(researcherId).orElseThrow(() -> new EntityNotFoundException("Profile with id "+researcherId+" not found" ));
        // Stream.ofNullable gives an empty list when the profile has no OpenAIRE id, which
        // checkOpenAIREID turns into false.
        return checkOpenAIREID(Stream.ofNullable(researcherProfile.getOpenaireId()).toList());
    }

}
