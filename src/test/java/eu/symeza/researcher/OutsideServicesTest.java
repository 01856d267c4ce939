/*
 * Covers the endpoints whose work is handed to outside services: network jobs, co-author and
 * impact data gathered at init, narrative CV models, stored narrative CVs and narrative templates.
 * Requests go through MockMvc against the full context, and reactive endpoints are run with
 * async(), which first checks that async processing started and then dispatches for the final
 * response. init creates profiles and returns their ids, and randomOrcid and random model numbers
 * keep each test's data apart in the shared services. One test writes to the outside service
 * directly over HTTP to seed a template before asking the application for it.
 */
package eu.symeza.researcher;

import static org.hamcrest.Matchers.lessThan;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import eu.symeza.researcher.dto.ResearcherProfileDTO;
import eu.symeza.researcher.services.NarrativeCvService;
import eu.symeza.researcher.services.ResearcherProfileService;

import jakarta.persistence.EntityNotFoundException;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientResponseException;

import reactor.core.publisher.Mono;

/**
 * The jobs that go through the outside services, against the stand-in at OUTSIDE_SERVICES_URL
 * (started by scripts/test.sh). The ORCID 0000-0001-0000-0001 is Ada Example's in stubs/works.json.
 */
@SpringBootTest
@AutoConfigureMockMvc
class OutsideServicesTest {

    /**
     * Kept fixed rather than random because the first test asserts this ORCID's co-authors
     * exactly.
     */
    static final String ADA = "0000-0001-0000-0001";

    @Autowired
    MockMvc mockMvc;

    @Autowired
    ResearcherProfileService researcherProfileService;

    /**
     * Unseeded, so ORCIDs and model ids differ between runs; JUnit's default per-method lifecycle
     * gives each test its own instance.
     */
    final Random random = new Random();

    /**
     * Two zero-padded groups of four digits, e.g. draws 42 and 7 give "0000-0002-0042-0007".
     */
    String randomOrcid() {
        return String.format("0000-0002-%04d-%04d", random.nextInt(10000), random.nextInt(10000));
    }

    /**
     * Expects 201; the id is read as Number because JsonPath yields Integer or Long depending on
     * its size, and longValue covers both.
     */
    Long init(String body) throws Exception {
        String created = mockMvc.perform(post("/researchers/init")
                        .contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(status().isCreated())
                .andReturn().getResponse().getContentAsString();
        return ((Number) JsonPath.read(created, "$.id")).longValue();
    }

    /**
     * Fails if the endpoint answers without starting async processing, then dispatches so
     * assertions see the finished response.
     */
    ResultActions async(RequestBuilder requestBuilder) throws Exception {
        MvcResult started = mockMvc.perform(requestBuilder).andExpect(request().asyncStarted()).andReturn();
        return mockMvc.perform(asyncDispatch(started));
    }

    @Test
    void initStoresNetworkJobImpactCategoriesAndCoAuthors() throws Exception {
        String created = mockMvc.perform(post("/researchers/init")
                        .contentType(MediaType.APPLICATION_JSON)
                        .content("{\"orcid\":\"" + ADA + "\",\"fullname\":\"Ada Example\"}"))
                .andExpect(status().isCreated())
                .andReturn().getResponse().getContentAsString();
        Number id = JsonPath.read(created, "$.id");
        // A non-blank networkJobId shows init has already started a network job for the profile.
        assertFalse(((String) JsonPath.read(created, "$.networkJobId")).isBlank());

        // Init has set up impact categories already, so a second initialize only answers with this
        // text.
        mockMvc.perform(post("/impact/initialize/{id}", id))
                .andExpect(content().string("already initialized"));
        // Exactly two co-authors are expected, with counts 2 and 1, one of them also carrying a
        // name.
        mockMvc.perform(get("/researchers/coauthors").param("orcid", ADA))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[?(@.orcid=='0000-0001-0000-0002')].count").value(2))
                .andExpect(jsonPath("$[?(@.orcid=='0000-0001-0000-0003')].name").value("Dee Placeholder"))
                .andExpect(jsonPath("$[?(@.orcid=='0000-0001-0000-0003')].count").value(1));
    }

    @Test
    void networkRunsThenFinishesWithTheNetwork() throws Exception {
        String orcid = randomOrcid();
        // Taken before init because the job's running time counts from init.
        long started = System.currentTimeMillis();
        Long id = init("{\"orcid\":\"" + orcid + "\"}");

        ResultActions first = mockMvc.perform(get("/researchers/{id}/network", id)).andExpect(status().isOk());
        // The stand-in's job runs 2 s from the start of init; on a machine too slow to ask within
        // 1.5 s it may have finished already.
        if (System.currentTimeMillis() - started < 1500) {
            // While running, progress stays below 1.0 and no network JSON is returned yet.
            first.andExpect(jsonPath("$.status").value("RUNNING"))
                    .andExpect(jsonPath("$.progress").value(lessThan(1.0), Double.class))
                    .andExpect(jsonPath("$.networkJson").doesNotExist());
        }

        String status = null;
        // Polls up to 50 times at 200 ms, about 10 s in all, stopping at the first FINISHED; the
        // id-based route is used here, the profile route above.
        for (int i = 0; i < 50 && !"FINISHED".equals(status); i++) {
            Thread.sleep(200);
            status = JsonPath.read(mockMvc.perform(get("/network").param("id", id.toString()))
                    .andExpect(status().isOk())
                    .andReturn().getResponse().getContentAsString(), "$.status");
        }
        assertEquals("FINISHED", status);
        // Once finished, the ORCID route gives progress exactly 1.0 and a network whose orcid
        // matches the profile.
        mockMvc.perform(get("/network/orcid").param("orcid", orcid))
                .andExpect(jsonPath("$.status").value("FINISHED"))
                .andExpect(jsonPath("$.progress").value(1.0))
                .andExpect(jsonPath("$.networkJson.orcid").value(orcid));

        // Creating a network by ORCID alone answers with the job id as a plain text body.
        String jobId = mockMvc.perform(post("/network/create/orcid").param("orcid", randomOrcid()))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        assertFalse(jobId.isBlank());
    }

    @Test
    void networkOfAProfileWithoutJobFails() throws Exception {
        // init always gives a profile a network job; one saved without it has none.
        ResearcherProfileDTO profile = new ResearcherProfileDTO();
        profile.setOrcid(randomOrcid());
        // saveProfile stores the profile directly, skipping the network job that init would start.
        Long id = researcherProfileService.saveProfile(profile).getId();

        // MockMvc rethrows an exception no handler turned into a response, so the test inspects
        // its cause instead of a status.
        Exception notInitialized = assertThrows(Exception.class,
                () -> mockMvc.perform(get("/network").param("id", id.toString())));
        assertInstanceOf(EntityNotFoundException.class, notInitialized.getCause());
        assertEquals("Not initialized network for user with id " + id, notInitialized.getCause().getMessage());

        Exception byProfile = assertThrows(Exception.class,
                () -> mockMvc.perform(get("/researchers/{id}/network", id)));
        // The profile route fails with the same message as the id route.
        assertEquals(notInitialized.getCause().getMessage(), byProfile.getCause().getMessage());
        Exception byOrcid = assertThrows(Exception.class,
                () -> mockMvc.perform(get("/network/orcid").param("orcid", profile.getOrcid())));
        assertInstanceOf(EntityNotFoundException.class, byOrcid.getCause());
    }

    @Test
    void modelsAreCreatedReadUpdatedAndDeleted() throws Exception {
        // n is kept so the same model can also be addressed in its underscore form.
        int n = random.nextInt(1_000_000);
        String modelId = "cv-model-" + n;

        async(post("/narratives/models").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\":\"" + modelId + "\",\"name\":\"CV\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.id").value(modelId));
        async(get("/narratives/models"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$[?(@.id=='" + modelId + "')].name").value("CV"));
        // GET turns '_' into '-'.
        async(get("/narratives/models/{id}", "cv_model_" + n))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("CV"));
        // The update response already carries the new name.
        async(put("/narratives/models/{id}", modelId).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"name\":\"Renamed\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("Renamed"));
        // Delete answers with the removed model, still named Renamed.
        async(delete("/narratives/models/{id}", modelId))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("Renamed"));

        // Once deleted, the model service's 404 and body are passed on.
        async(get("/narratives/models/{id}", modelId))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.error").value("model " + modelId + " not found"));
        // Even an empty update body yields the passed-on 404.
        async(put("/narratives/models/{id}", modelId).contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isNotFound());
        async(delete("/narratives/models/{id}", modelId))
                .andExpect(status().isNotFound());

        // An error answer without a body is an error too.
        NarrativeCvService emptyErrors = new NarrativeCvService();
        // The service is built outside Spring and its narrativeCvClient field is swapped through
        // reflection for a WebClient that answers every request with a body-less 404; blocking on
        // deleteModel must then throw.
        ReflectionTestUtils.setField(emptyErrors, "narrativeCvClient", WebClient.builder()
                .exchangeFunction(request -> Mono.just(ClientResponse.create(HttpStatus.NOT_FOUND).build())).build());
        assertThrows(WebClientResponseException.class, () -> emptyErrors.deleteModel(modelId).block());
    }

    @Test
    void narrativeCvIsStoredAndTheNewestReadBack() throws Exception {
        Long id = init("{\"orcid\":\"" + randomOrcid() + "\"}");
        String modelId = "cv-model-" + random.nextInt(1_000_000);
        // The profile gets its own random modelId before any CV is posted.
        mockMvc.perform(put("/researchers/{id}/modelId", id).param("modelId", modelId))
                .andExpect(status().isOk());

        // Two CVs are posted in order, so the newest one should answer "second".
        for (String answer : new String[] {"first", "second"}) {
            async(post("/narratives").contentType(MediaType.APPLICATION_JSON)
                            .content("{\"ownerId\":" + id + ",\"modelId\":\"" + modelId + "\",\"answer\":\"" + answer + "\"}"))
                    .andExpect(status().isOk())
                    .andExpect(jsonPath("$.ownerId").value(id))
                    .andExpect(jsonPath("$.answer").value(answer));
        }

        // Modelid and version come back as the fixed values asserted here, not the modelId the
        // profile was given.
        async(get("/narratives").param("id", id.toString()))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.ownerId").value(id))
                .andExpect(jsonPath("$.modelId").value("researcher_template_1"))
                .andExpect(jsonPath("$.version").value("1"))
                .andExpect(jsonPath("$.answer").value("second"));
    }

    @Test
    void narrativeCvOfUnknownProfileOrOfProfileWithoutCvIsNotFound() throws Exception {
        // An unknown profile gives 404 with an error body naming its id.
        async(get("/narratives").param("id", String.valueOf(Long.MAX_VALUE)))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.status").value(404))
                .andExpect(jsonPath("$.error").value("Profile with id " + Long.MAX_VALUE + " not found"));

        // A profile that exists but has no CV also gives 404, but with a generic message, which
        // tells the two cases apart.
        Long id = init("{\"orcid\":\"" + randomOrcid() + "\"}");
        async(get("/narratives").param("id", id.toString()))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.error").value("Resource not found"));
    }

    @Test
    void narrativeTemplatesOfTheProfilesModel() throws Exception {
        int n = random.nextInt(1_000_000);
        // Escaped quotes turn the template into a JSON string that sits as the value of the
        // "payload" field below.
        String payload = "{\\\"researcher_template_id\\\":\\\"tpl_" + n + "\\\",\\\"title\\\":\\\"Template " + n + "\\\"}";
        // The service address comes from OUTSIDE_SERVICES_URL, with a local default when the
        // variable is unset.
        String standIn = System.getenv().getOrDefault("OUTSIDE_SERVICES_URL", "http://localhost:8090");
        HttpResponse<String> seeded = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(standIn + "/resources"))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString("{\"resourceTypeName\":\"narrative_template\","
                                + "\"payloadFormat\":\"json\",\"payload\":\"" + payload + "\"}"))
                        .build(), HttpResponse.BodyHandlers.ofString());
        // The template is seeded directly in the outside service, so the application only finds it
        // through its own lookup.
        assertEquals(200, seeded.statusCode());

        Long id = init("{\"orcid\":\"" + randomOrcid() + "\"}");
        // Without a modelId the profile gets an empty list with 200, not an error.
        async(get("/researchers/{id}/narrativeTemplates", id))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.length()").value(0));

        // The profile's '-' is asked for as '_'.
        mockMvc.perform(put("/researchers/{id}/modelId", id).param("modelId", "tpl-" + n))
                .andExpect(status().isOk());
        // The profile holds "tpl-n" while the seeded template is "tpl_n", so exactly one match
        // shows the conversion happens.
        async(get("/researchers/{id}/narrativeTemplates", id))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].title").value("Template " + n));
    }
}
