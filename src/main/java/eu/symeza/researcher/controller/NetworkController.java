/*
 * Serves a researcher's network under the network path. Both read endpoints first load the
 * researcher profile, by numeric id or by ORCID, and throw EntityNotFoundException when that
 * profile has no network job id. Otherwise they ask NetworkService for the network using the job
 * id together with the profile's ORCID. A third endpoint starts network creation for an ORCID and
 * returns the service's string result.
 */
package eu.symeza.researcher.controller;

import eu.symeza.researcher.dto.NetworkDTO;
import eu.symeza.researcher.dto.ResearcherProfileDTO;
import eu.symeza.researcher.services.NetworkService;
import eu.symeza.researcher.services.ResearcherProfileService;

import jakarta.persistence.EntityNotFoundException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("network")
public class NetworkController {

    @Autowired
    NetworkService networkService;

    @Autowired
    ResearcherProfileService researcherProfileService;

    /**
     * The id has no binding annotation, so Spring fills it from a request parameter named id
     * rather than from the path.
     */
    @GetMapping
    public NetworkDTO getNetwork(Long id){
        ResearcherProfileDTO researcher =  researcherProfileService.getProfile(id);
        if (researcher.getNetworkJobId() == null) {
            throw new EntityNotFoundException("Not initialized network for user with id " + id);
        }
        return networkService.getNetwork(researcher.getNetworkJobId(), researcher.getOrcid());
    }

    @GetMapping("orcid")
    public NetworkDTO getNetworkByOrcid(String orcid)
    {
        ResearcherProfileDTO researcher =  researcherProfileService.getProfileByOrcid(orcid);
        if (researcher.getNetworkJobId() == null) {
            throw new EntityNotFoundException("Not initialized network for user with orcid " + orcid);
        }
        return networkService.getNetwork(researcher.getNetworkJobId(), researcher.getOrcid());
    }

    @PostMapping("/create/orcid")
    public String create(String orcid){
       return networkService.createNetwork(orcid);
    }

}
