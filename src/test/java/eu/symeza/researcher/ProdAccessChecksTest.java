/*
 * Checks access rules under the prod profile: anonymous callers are refused, an administrator
 * passes, and a signed-in researcher passes only on entries of the profile whose ORCID or OpenAIRE
 * id matches their OIDC login. Requests are signed in by placing a SecurityContext in the request
 * session under Spring Security's session key, while calls to the check services go through the
 * thread's SecurityContextHolder, which signOut clears after each test. Fixtures are created as
 * administrator through the endpoints, or saved through repositories, and their ids are read from
 * the JSON responses by read. A check that meets an unknown researcher id throws
 * EntityNotFoundException instead of refusing.
 */
package eu.symeza.researcher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import eu.symeza.researcher.postgresql.ImpactCategory;
import eu.symeza.researcher.postgresql.ImpactWork;
import eu.symeza.researcher.repositories.ImpactCategoryRepository;
import eu.symeza.researcher.repositories.ImpactWorkRepository;
import eu.symeza.researcher.security.CheckORCIDService;
import eu.symeza.researcher.security.CheckResearcherService;

import jakarta.persistence.EntityNotFoundException;
import jakarta.servlet.ServletException;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.oidc.OidcIdToken;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Activates the prod profile, under which the refusals asserted below are expected.
 */
@SpringBootTest(properties = "spring.profiles.active=prod")
@AutoConfigureMockMvc
class ProdAccessChecksTest {

    @Autowired
    MockMvc mockMvc;

    /**
     * Called directly, with the authentication set on the current thread, to test single checks
     * apart from any endpoint.
     */
    @Autowired
    CheckORCIDService orcidCheck;

    @Autowired
    CheckResearcherService researcherIdCheck;

    @Autowired
    ImpactCategoryRepository impactCategoryRepository;

    @Autowired
    ImpactWorkRepository impactWorkRepository;

    /**
     * Tests set the thread's authentication directly; clearing it keeps one test's login from
     * carrying into the next on the same thread.
     */
    @AfterEach
    void signOut() {
        SecurityContextHolder.clearContext();
    }

    @Test
    void anonymousCallsToGuardedEndpointsAreRefused() throws Exception {
        // The profile is created as administrator; the three calls below carry no login and must
        // get 403, not 401.
        Integer id = createProfile(null);

        send(post("/activities/create"), "{\"researcherId\":" + id + "}", null).andExpect(status().isForbidden());
        send(put("/researchers"), "{\"id\":" + id + ",\"bio\":\"b\"}", null).andExpect(status().isForbidden());
        send(post("/researchers/{id}/skills", id), "{\"notes\":\"n\"}", null).andExpect(status().isForbidden());
    }

    @Test
    void adminPasses() throws Exception {
        Integer id = createProfile(null);

        send(post("/activities/create"), "{\"researcherId\":" + id + "}", admin()).andExpect(status().isOk());
    }

    @Test
    void ownerPassesOnOwnProfileSkillAndEvidence() throws Exception {
        // Ownership is tested by the ORCID, so the profile is created with the same ORCID that the
        // login carries.
        String orcid = newOrcid();
        Integer id = createProfile(orcid);
        Authentication owner = oidc(orcid, "user");

        // Updating one's own profile answers 201 here, not 200.
        send(put("/researchers"), "{\"id\":" + id + ",\"bio\":\"b\"}", owner).andExpect(status().isCreated());
        Integer skill = newSkill();
        Integer skillId = read(send(post("/researchers/{id}/skills", id), skillOf(skill), owner)
                .andExpect(status().isCreated()));
        send(put("/researcher-skills/{id}", skillId), skillOf(skill), owner).andExpect(status().isOk());
        Integer evidenceId = read(send(post("/researcher-skills/{id}/evidence", skillId),
                "{\"type\":\"TEXT\",\"description\":\"d\"}", owner).andExpect(status().isCreated()));

        // The check service reads the thread's context, not the session that authenticated the
        // requests above.
        SecurityContextHolder.getContext().setAuthentication(owner);
        assertTrue(orcidCheck.checkOrcidBySkillEvidenceId(evidenceId.longValue()));
    }

    @Test
    void anotherResearcherIsRefused() throws Exception {
        // Entries are created as administrator, so the other researcher's login has no link to
        // them.
        Integer id = createProfile(null);
        Integer skillId = read(send(post("/researchers/{id}/skills", id), skillOf(newSkill()), admin()));
        Integer evidenceId = read(send(post("/researcher-skills/{id}/evidence", skillId),
                "{\"type\":\"TEXT\",\"description\":\"d\"}", admin()));
        Authentication other = oidc(newOrcid(), "user");

        send(put("/researchers"), "{\"id\":" + id + ",\"bio\":\"b\"}", other).andExpect(status().isForbidden());
        send(put("/researcher-skills/{id}", skillId), "{\"notes\":\"m\"}", other).andExpect(status().isForbidden());
        SecurityContextHolder.getContext().setAuthentication(other);
        // Called with the other login on the thread, the same evidence check that passes for its
        // owner fails.
        assertFalse(orcidCheck.checkOrcidBySkillEvidenceId(evidenceId.longValue()));
    }

    @Test
    void entriesAreChangedOrDeletedOnlyByTheirOwnerOrAnAdmin() throws Exception {
        String orcid = newOrcid();
        Integer id = createProfile(orcid);
        Integer activity = read(send(post("/activities/create"), "{\"researcherId\":" + id + "}", admin()));
        Integer funding = read(send(post("/fundings/create"), "{\"researcherId\":" + id + "}", admin()));
        Integer otherFunding = read(send(post("/fundings/create"), "{\"researcherId\":" + id + "}", admin()));
        Integer email = read(send(put("/researchers/{id}/emails/save", id), "{\"email\":\"e@example.org\"}", admin()));
        Integer pid = read(send(put("/researchers/{id}/pids/save", id), "{\"type\":\"t\",\"value\":\"v\"}", admin()));
        Integer period = read(send(post("/timeline/create"),
                "{\"researcherId\":" + id + ",\"fromDate\":\"2015\",\"toDate\":\"2019\"}", admin()));
        Integer article = read(send(post("/featured-articles/create"), "{\"researcherId\":" + id + "}", admin()));
        // Impact entries have no create endpoint used here, so they are saved through repositories
        // with the profile's id.
        Long category = impactCategoryRepository.save(ImpactCategory.builder().researcherId(id.longValue())
                .activityConfiguration(21L).category("c").build()).getId();
        Long work = impactWorkRepository.save(ImpactWork.builder().researcherId(id.longValue())
                .activityConfiguration(21L).title("w").build()).getId();
        // The profile delete comes last, so every entry before it is deleted while its profile
        // still exists.
        List<MockHttpServletRequestBuilder> deletes = List.of(delete("/activities/{id}", activity),
                delete("/fundings/{id}", funding), delete("/researchers/fundings/{id}", otherFunding),
                delete("/researchers/emails/{id}", email), delete("/researchers/pids/{id}", pid),
                delete("/timeline/{id}", period), delete("/researchers/{id}/timeline", id), delete("/impact/{id}", work),
                delete("/impact/category/{id}", category), delete("/featured-articles/{id}", article),
                delete("/researchers/{id}", id));

        Authentication other = oidc(newOrcid(), "user");
        // One body with the article id and the profile id is reused for all four changes.
        String body = "{\"id\":" + article + ",\"researcherId\":" + id + "}";
        for (MockHttpServletRequestBuilder change : List.of(put("/researchers/{id}/emails/save", id),
                put("/researchers/{id}/pids/save", id), post("/featured-articles/create"), put("/featured-articles/{id}", article))) {
            send(change, body, other).andExpect(status().isForbidden());
        }
        // The refused deletes must run first; had the owner's loop come first, these entries would
        // already be gone.
        for (MockHttpServletRequestBuilder change : deletes) {
            send(change, "", other).andExpect(status().isForbidden());
        }
        // The owner, matched only by ORCID with no admin authority, may delete every entry, the
        // profile included.
        for (MockHttpServletRequestBuilder change : deletes) {
            send(change, "", oidc(orcid, "user")).andExpect(status().is2xxSuccessful());
        }
    }

    @Test
    void unknownResearcherIdGivesEntityNotFound() {
        // For an unknown researcher the check throws rather than refusing, and MockMvc passes it
        // up wrapped in a ServletException.
        ServletException thrown = assertThrows(ServletException.class, () -> send(
                post("/researchers/{id}/skills", Long.MAX_VALUE), "{\"notes\":\"n\"}", oidc(newOrcid(), "user")));
        assertInstanceOf(EntityNotFoundException.class, thrown.getCause());
    }

    @Test
    void researcherIdMatchesTheIdTokenSubjectAgainstTheOpenaireId() throws Exception {
        String openaireId = "oa-" + UUID.randomUUID();
        // The login below matches by subject, so it gets a fresh ORCID unrelated to this
        // profile's.
        Integer id = read(send(post("/researchers/init"),
                "{\"orcid\":\"" + newOrcid() + "\",\"openaireId\":\"" + openaireId + "\"}", admin()));
        Integer withoutOpenaireId = createProfile(null);

        SecurityContextHolder.getContext().setAuthentication(oidc(newOrcid(), openaireId));
        // Matching subject and openaireId gives true; a profile without an openaireId gives false;
        // an unknown id throws.
        assertTrue(researcherIdCheck.checkIsSameResearcher(id.longValue()));
        assertFalse(researcherIdCheck.checkIsSameResearcher(withoutOpenaireId.longValue()));
        assertThrows(EntityNotFoundException.class, () -> researcherIdCheck.checkIsSameResearcher(Long.MAX_VALUE));

        SecurityContextHolder.getContext().setAuthentication(oidc(newOrcid(), "other-subject"));
        assertFalse(researcherIdCheck.checkIsSameResearcher(id.longValue()));

        SecurityContextHolder.getContext().setAuthentication(admin());
        // The administrator token has no ID token subject, so this check is false for it.
        assertFalse(researcherIdCheck.checkIsSameResearcher(id.longValue()));
    }

    private Integer createProfile(String orcid) throws Exception {
        // Null asks for a fresh random ORCID; callers pass one when the owner's login must match
        // it.
        String body = "{\"orcid\":\"" + (orcid == null ? newOrcid() : orcid) + "\"}";
        return read(send(post("/researchers/init"), body, admin()).andExpect(status().isCreated()));
    }

    /**
     * A skill needs a category, so one is created first and referenced by id; the skill's id is
     * returned.
     */
    private Integer newSkill() throws Exception {
        Integer categoryId = read(send(post("/skill-categories"), "{\"name\":\"c\"}", admin()));
        return read(send(post("/skills"), "{\"name\":\"s\",\"category\":{\"id\":" + categoryId + "}}", admin()));
    }

    private static String skillOf(Integer skillId) {
        return "{\"skill\":{\"id\":" + skillId + "},\"notes\":\"n\"}";
    }

    private static String newOrcid() {
        // Eight characters of a random UUID keep ORCIDs unique across tests sharing the database.
        return "0000-0004-" + UUID.randomUUID().toString().substring(0, 8);
    }

    private static Authentication admin() {
        // Carries no credentials; the PORTAL_ADMINISTRATOR authority alone is what lets the admin
        // pass.
        return new UsernamePasswordAuthenticationToken("admin", null,
                List.of(new SimpleGrantedAuthority("PORTAL_ADMINISTRATOR")));
    }

    /** An OIDC login whose ID token has the given subject and carries the ORCID as a link. */
    private static Authentication oidc(String orcid, String subject) {
        // The token is valid for 600 s from creation, and its orcid claim holds the ORCID in
        // profile-link form rather than bare.
        OidcIdToken idToken = new OidcIdToken("token", Instant.now(), Instant.now().plusSeconds(600),
                Map.of("sub", subject, "orcid", "https://orcid.org/" + orcid));
        // No authorities are given, so the login can pass only the owner checks, never the admin
        // ones.
        DefaultOidcUser user = new DefaultOidcUser(List.of(), idToken);
        return new OAuth2AuthenticationToken(user, user.getAuthorities(), "oidc");
    }

    private ResultActions send(MockHttpServletRequestBuilder request, String json, Authentication signedIn)
            throws Exception {
        // With no login no session attribute is set, so the request is anonymous.
        if (signedIn != null) {
            request.sessionAttr(HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY,
                    new SecurityContextImpl(signedIn));
        }
        return mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /**
     * Every create response is expected to carry a numeric $.id.
     */
    private static Integer read(ResultActions result) throws Exception {
        return JsonPath.read(result.andReturn().getResponse().getContentAsString(), "$.id");
    }
}
