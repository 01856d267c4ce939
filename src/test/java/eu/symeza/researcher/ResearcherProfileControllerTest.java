/*
 * Drives the researcher profile endpoints end to end through MockMvc: init, partial update,
 * lookups by id, ORCID and openaireId, deletion, model id, and the per-profile emails and pids.
 * Profiles are made by posting JSON to /researchers/init, which answers 201 with the saved
 * profile. init and savedId read its numeric id from that body. Refusals surface as a
 * ServletException from MockMvc, and cause() returns the wrapped exception so tests assert JPA and
 * argument exceptions directly. newOrcid gives each profile a fresh identifier, so lookups and
 * list filters find only this test's records.
 */
package eu.symeza.researcher;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.notNullValue;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import jakarta.persistence.EntityExistsException;
import jakarta.persistence.EntityNotFoundException;
import jakarta.servlet.ServletException;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * POST /researchers/init calls the outside services: OUTSIDE_SERVICES_URL must point at a running
 * stand-in (scripts/test.sh starts one).
 */
@SpringBootTest
@AutoConfigureMockMvc
class ResearcherProfileControllerTest {

    // Mid-June of 2015, 2018 and 2020 (UTC) in epoch milliseconds.
    static final String Y2015 = "1434326400000", Y2018 = "1529020800000", Y2020 = "1592179200000";

    /**
     * Performs the requests. Unhandled server exceptions come back as thrown ServletExceptions.
     */
    @Autowired
    MockMvc mockMvc;

    /**
     * The first 13 characters of a random UUID are 8 hex digits, a dash and 4 hex digits, so each
     * call yields a new value.
     */
    static String newOrcid() {
        return "0000-0004-" + UUID.randomUUID().toString().substring(0, 13);
    }

    /**
     * Init must answer 201. Going through Number accepts the id whether JsonPath parsed it as
     * Integer or Long.
     */
    long init(String json) throws Exception {
        String body = mockMvc.perform(post("/researchers/init").contentType(MediaType.APPLICATION_JSON).content(json))
                .andExpect(status().isCreated())
                .andReturn().getResponse().getContentAsString();
        return ((Number) JsonPath.read(body, "$.id")).longValue();
    }

    long initWithOrcid(String orcid) throws Exception {
        return init("{\"orcid\":\"" + orcid + "\"}");
    }

    /**
     * Email and pid saves answer 201 for both new and updated rows, so one helper reads the id
     * from either.
     */
    long savedId(MockHttpServletRequestBuilder request) throws Exception {
        String body = mockMvc.perform(request).andExpect(status().isCreated()).andReturn().getResponse().getContentAsString();
        return ((Number) JsonPath.read(body, "$.id")).longValue();
    }

    /**
     * vars fill the URL's placeholders in order, for example the profile id in
     * "/researchers/{id}/emails/save".
     */
    static MockHttpServletRequestBuilder putJson(String url, String json, Object... vars) {
        return put(url, vars).contentType(MediaType.APPLICATION_JSON).content(json);
    }

    /**
     * Returns only the cause. Callers assert its exception type.
     */
    Throwable cause(MockHttpServletRequestBuilder request) {
        return assertThrows(ServletException.class, () -> mockMvc.perform(request)).getCause();
    }

    @Test
    void initCreatesProfileWithItsEmailsPidsAndNetworkJob() throws Exception {
        String orcid = newOrcid();
        // No networkJobId is sent, yet the response must carry one. The emails and pids sent come
        // back in the profile.
        mockMvc.perform(post("/researchers/init").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"orcid\":\"" + orcid + "\",\"fullname\":\"Ann Init\","
                                + "\"emails\":[{\"email\":\"ann@example.org\",\"isPrimary\":true}],"
                                + "\"pids\":[{\"type\":\"orcid\",\"value\":\"" + orcid + "\"}]}"))
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.id").value(notNullValue()))
                .andExpect(jsonPath("$.orcid").value(orcid))
                .andExpect(jsonPath("$.networkJobId").value(notNullValue()))
                .andExpect(jsonPath("$.emails[0].email").value("ann@example.org"))
                .andExpect(jsonPath("$.pids[0].value").value(orcid));
    }

    @Test
    void initKeepsAGivenNetworkJobAndTheTimelineUnderTheProfile() throws Exception {
        // Here a networkJobId is given and must be kept as sent. The timeline items carry no
        // researcherId.
        long id = init("{\"orcid\":\"" + newOrcid() + "\",\"networkJobId\":\"job-kept-1\",\"timeline\":["
                + "{\"fromDate\":\"2010\",\"toDate\":\"2012\",\"title\":\"PhD\"},"
                + "{\"fromDate\":\"2013\",\"toDate\":\"2015\",\"title\":\"Postdoc\"}]}");

        // Both timeline items must now carry the new profile's id. It is cast to int because
        // JsonPath returns small numbers as Integer, and the matcher compares with equals.
        mockMvc.perform(get("/researchers/{id}", id))
                .andExpect(jsonPath("$.networkJobId").value("job-kept-1"))
                .andExpect(jsonPath("$.timeline[*].title", containsInAnyOrder("PhD", "Postdoc")))
                .andExpect(jsonPath("$.timeline[*].researcherId", contains((int) id, (int) id)));
    }

    @Test
    void partialUpdateKeepsUnsentFieldsAndReplacesEmailsAndPids() throws Exception {
        // The profile starts with a bio, one email and one scopus pid.
        long id = init("{\"orcid\":\"" + newOrcid() + "\",\"bio\":\"Old bio\","
                + "\"emails\":[{\"email\":\"old@example.org\"}],\"pids\":[{\"type\":\"scopus\",\"value\":\"1\"}]}");

        // The update body leaves out bio. A successful PUT here answers 201.
        mockMvc.perform(putJson("/researchers", "{\"id\":" + id + ",\"title\":\"Dr\","
                        + "\"emails\":[{\"email\":\"new@example.org\"}],\"pids\":[{\"type\":\"doi\",\"value\":\"2\"}]}"))
                .andExpect(status().isCreated());

        // The unsent bio survives. contains() requires exactly one email and one pid, so the old
        // ones were replaced, not added to.
        mockMvc.perform(get("/researchers/{id}", id))
                .andExpect(jsonPath("$.title").value("Dr"))
                .andExpect(jsonPath("$.bio").value("Old bio"))
                .andExpect(jsonPath("$.emails[*].email", contains("new@example.org")))
                .andExpect(jsonPath("$.pids[*].type", contains("doi")));
    }

    @Test
    void profileIsReadByIdAndListed() throws Exception {
        String orcid = newOrcid();
        long id = initWithOrcid(orcid);

        mockMvc.perform(get("/researchers/{id}", id))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.orcid").value(orcid));
        // The path has a trailing slash. The list includes profiles from other tests, so the
        // filter selects this profile by id.
        mockMvc.perform(get("/researchers/"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$[?(@.id == " + id + ")].orcid").value(orcid));
    }

    @Test
    void orcidFindsTheLatestProfile() throws Exception {
        String orcid = newOrcid();
        // The same ORCID can be initialised twice. The lookup must return the second, most recent
        // profile.
        initWithOrcid(orcid);
        long latest = initWithOrcid(orcid);

        mockMvc.perform(get("/researchers/orcid/{orcid}", orcid))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.id").value(latest));
    }

    @Test
    void openaireIdFindsTheProfile() throws Exception {
        String openaireId = "oa-" + UUID.randomUUID();
        long id = init("{\"orcid\":\"" + newOrcid() + "\",\"openaireId\":\"" + openaireId + "\"}");

        mockMvc.perform(get("/researchers/openaireId/{openaireId}", openaireId))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.id").value(id));
    }

    @Test
    void deletedProfileIsGone() throws Exception {
        long id = initWithOrcid(newOrcid());

        // Deletion answers 204, and a later read raises EntityNotFoundException instead of
        // returning an empty body.
        mockMvc.perform(delete("/researchers/{id}", id)).andExpect(status().isNoContent());

        assertInstanceOf(EntityNotFoundException.class, cause(get("/researchers/{id}", id)));
    }

    @Test
    void modelIdIsSet() throws Exception {
        long id = initWithOrcid(newOrcid());

        // The model id is passed as a request parameter, not in a JSON body.
        mockMvc.perform(put("/researchers/{id}/modelId", id).param("modelId", "model-7"))
                .andExpect(status().isOk());

        mockMvc.perform(get("/researchers/{id}", id)).andExpect(jsonPath("$.modelId").value("model-7"));
    }

    @Test
    void emailsAreSavedUpdatedAndDeleted() throws Exception {
        long id = initWithOrcid(newOrcid());
        // The first email is kept and later edited. The second is deleted.
        long kept = savedId(putJson("/researchers/{id}/emails/save", "{\"email\":\"a@example.org\"}", id));
        long dropped = savedId(putJson("/researchers/{id}/emails/save", "{\"email\":\"b@example.org\"}", id));
        // Sending an existing id updates that row in place, so the profile ends with one email
        // that still has id kept.
        savedId(putJson("/researchers/{id}/emails/save", "{\"id\":" + kept + ",\"email\":\"a2@example.org\"}", id));

        mockMvc.perform(delete("/researchers/emails/{emailId}", dropped)).andExpect(status().isNoContent());

        mockMvc.perform(get("/researchers/{id}", id))
                .andExpect(jsonPath("$.emails", hasSize(1)))
                .andExpect(jsonPath("$.emails[0].id").value(kept))
                .andExpect(jsonPath("$.emails[0].email").value("a2@example.org"));
    }

    @Test
    void pidsAreSavedUpdatedAndDeleted() throws Exception {
        long id = initWithOrcid(newOrcid());
        // The same save, update and delete sequence as for emails, applied to pids.
        long kept = savedId(putJson("/researchers/{id}/pids/save", "{\"type\":\"scopus\",\"value\":\"1\"}", id));
        long dropped = savedId(putJson("/researchers/{id}/pids/save", "{\"type\":\"doi\",\"value\":\"2\"}", id));
        savedId(putJson("/researchers/{id}/pids/save", "{\"id\":" + kept + ",\"type\":\"scopus\",\"value\":\"9\"}", id));

        mockMvc.perform(delete("/researchers/pids/{pidId}", dropped)).andExpect(status().isNoContent());

        mockMvc.perform(get("/researchers/{id}", id))
                .andExpect(jsonPath("$.pids", hasSize(1)))
                .andExpect(jsonPath("$.pids[0].id").value(kept))
                .andExpect(jsonPath("$.pids[0].value").value("9"));
    }

    @Test
    void yearsAreTheDistinctActivityAndFundingYearsAscending() throws Exception {
        // The constants fall in mid-June, so the year does not change under any time-zone offset.
        // The input gives 2018 in three places, 2020 only as an activity end, and 2015 only as a
        // funding start.
        long id = init("{\"orcid\":\"" + newOrcid() + "\","
                + "\"activities\":[{\"activityConfiguration\":1,\"fromDate\":\"" + Y2018 + "\",\"toDate\":\"" + Y2020 + "\"},"
                + "{\"activityConfiguration\":1,\"fromDate\":\"" + Y2018 + "\"}],"
                + "\"fundings\":[{\"fromDate\":\"" + Y2015 + "\",\"toDate\":\"" + Y2018 + "\"}]}");

        // The result lists each year once, in ascending order, with start and end years from both
        // activities and fundings.
        mockMvc.perform(get("/researchers/years").param("researcherId", String.valueOf(id)))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$", contains(2015, 2018, 2020)));
    }

    @Test
    void bodyWithIdToInitOrWithoutIdToUpdateIsRefused() throws Exception {
        // Init refuses a body that already has an id, with EntityExistsException. Update refuses a
        // body without an id, with IllegalArgumentException.
        assertInstanceOf(EntityExistsException.class, cause(post("/researchers/init")
                .contentType(MediaType.APPLICATION_JSON).content("{\"id\":1,\"orcid\":\"" + newOrcid() + "\"}")));
        assertInstanceOf(IllegalArgumentException.class, cause(putJson("/researchers", "{\"title\":\"Dr\"}")));
    }

    @Test
    void unknownProfileIsRefused() throws Exception {
        // Each request names a profile that does not exist: id -1, or a freshly random ORCID or
        // openaireId. Reads, updates, model-id changes and email and pid saves all raise
        // EntityNotFoundException.
        for (MockHttpServletRequestBuilder request : new MockHttpServletRequestBuilder[] {
                get("/researchers/{id}", -1),
                get("/researchers/orcid/{orcid}", newOrcid()),
                get("/researchers/openaireId/{openaireId}", "oa-" + UUID.randomUUID()),
                putJson("/researchers", "{\"id\":-1,\"title\":\"Dr\"}"),
                put("/researchers/{id}/modelId", -1).param("modelId", "m"),
                putJson("/researchers/{id}/emails/save", "{\"email\":\"x@example.org\"}", -1),
                putJson("/researchers/{id}/pids/save", "{\"type\":\"doi\",\"value\":\"x\"}", -1)}) {
            assertInstanceOf(EntityNotFoundException.class, cause(request));
        }
    }

    @Test
    void emailOrPidOfAnotherProfileOrMissingIsNotUpdated() throws Exception {
        long owner = initWithOrcid(newOrcid());
        long other = initWithOrcid(newOrcid());
        long email = savedId(putJson("/researchers/{id}/emails/save", "{\"email\":\"own@example.org\"}", owner));
        long pid = savedId(putJson("/researchers/{id}/pids/save", "{\"type\":\"doi\",\"value\":\"own\"}", owner));

        // Saving the owner's email id under another profile is refused as an argument error, not
        // treated as a new row.
        assertInstanceOf(IllegalArgumentException.class, cause(putJson("/researchers/{id}/emails/save",
                "{\"id\":" + email + ",\"email\":\"taken@example.org\"}", other)));
        assertInstanceOf(IllegalArgumentException.class, cause(putJson("/researchers/{id}/pids/save",
                "{\"id\":" + pid + ",\"value\":\"taken\"}", other)));
        // An unknown email or pid id under the right profile is refused as not found.
        assertInstanceOf(EntityNotFoundException.class, cause(putJson("/researchers/{id}/emails/save",
                "{\"id\":-1,\"email\":\"x@example.org\"}", owner)));
        assertInstanceOf(EntityNotFoundException.class, cause(putJson("/researchers/{id}/pids/save",
                "{\"id\":-1,\"value\":\"x\"}", owner)));

        // After all four refusals, the owner's email and pid are unchanged and the other profile
        // still has none.
        mockMvc.perform(get("/researchers/{id}", owner))
                .andExpect(jsonPath("$.emails[0].email").value("own@example.org"))
                .andExpect(jsonPath("$.pids[0].value").value("own"));
        mockMvc.perform(get("/researchers/{id}", other))
                .andExpect(jsonPath("$.emails", hasSize(0)))
                .andExpect(jsonPath("$.pids", hasSize(0)));
    }
}
