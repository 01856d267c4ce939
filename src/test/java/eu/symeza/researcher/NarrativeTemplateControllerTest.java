/*
 * Drives the narrative template REST endpoints through MockMvc against the whole application
 * context, checking the JSON each call returns. Nearly every test first stores a template through
 * createTemplate, which posts a fixed body and hands back the generated id, then reads, lists,
 * updates, deletes or reaches that template through a researcher profile's modelId. Model ids get
 * a random UUID suffix, so templates left behind by other tests never share a modelId with the one
 * under test. The researcher-template lookup answers asynchronously, so researcherTemplate
 * dispatches the async result before any assertion runs. send adds the JSON content type to every
 * request that carries a body.
 */
package eu.symeza.researcher;

import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Starts the full Spring Boot context with a MockMvc wired to it, so stored data outlives a single
 * test and every lookup has to go by the ids each test creates.
 */
@SpringBootTest
@AutoConfigureMockMvc
class NarrativeTemplateControllerTest {

    @Autowired
    MockMvc mockMvc;

    @Test
    void createdTemplateIsReadBack() throws Exception {
        String id = createTemplate("m-" + UUID.randomUUID());

        // Indexes follow the order of the posted body: keywords[1] is the second posted keyword,
        // and affiliations[0] is the only affiliation that was sent with a department.
        mockMvc.perform(get("/narrative-templates/{id}", id))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.title").value("Template"))
                .andExpect(jsonPath("$.keywords[1]").value("k2"))
                .andExpect(jsonPath("$.disciplines[0]").value("physics"))
                .andExpect(jsonPath("$.authors[0].id").value("0000-0001"))
                .andExpect(jsonPath("$.authors[0].affiliations[1].affiliationName").value("Institute"))
                .andExpect(jsonPath("$.authors[0].affiliations[0].department").value("CS"));
    }

    @Test
    void allTemplatesHoldACreatedOne() throws Exception {
        String id = createTemplate("m-" + UUID.randomUUID());

        // Other tests also store templates, so the list can be any length; only membership of the
        // new id is asserted.
        mockMvc.perform(get("/narrative-templates"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$[*].id", hasItem(id)));
    }

    @Test
    void narrativesTemplatesHoldACreatedOne() throws Exception {
        String id = createTemplate("m-" + UUID.randomUUID());

        // A second route reads the same store and must list the same new id.
        mockMvc.perform(get("/narratives/templates"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$[*].id", hasItem(id)));
    }

    @Test
    void updateReplacesSentFields() throws Exception {
        String id = createTemplate("m-" + UUID.randomUUID());

        // The body carries only a title; the read-back below shows the change was stored, not just
        // echoed in the response.
        send(put("/narrative-templates/{id}", id), "{\"title\":\"Renamed\"}")
                .andExpect(status().isOk());
        mockMvc.perform(get("/narrative-templates/{id}", id))
                .andExpect(jsonPath("$.title").value("Renamed"));
    }

    @Test
    void updateKeepsUnsentFieldsAndReplacesAuthorsOnlyWhenSent() throws Exception {
        String id = createTemplate("m-" + UUID.randomUUID());

        // Only keywords are sent: the list is replaced, k1,k2 becoming just k3 with length 1,
        // while title, doi, disciplines and both affiliations from createTemplate stay untouched.
        send(put("/narrative-templates/{id}", id), "{\"keywords\":[\"k3\"]}");
        mockMvc.perform(get("/narrative-templates/{id}", id))
                .andExpect(jsonPath("$.keywords.length()").value(1))
                .andExpect(jsonPath("$.keywords[0]").value("k3"))
                .andExpect(jsonPath("$.title").value("Template"))
                .andExpect(jsonPath("$.doi").value("10.1234/t"))
                .andExpect(jsonPath("$.disciplines[0]").value("physics"))
                .andExpect(jsonPath("$.authors[0].affiliations.length()").value(2));

        // Sending authors replaces the whole list, so one author with one affiliation remains;
        // keywords[0] still being k3 shows the previous partial update was kept.
        send(put("/narrative-templates/{id}", id),
                "{\"authors\":[{\"name\":\"Bob\",\"id\":\"0000-0002\",\"affiliations\":[{\"affiliationName\":\"Lab\"}]}]}");
        mockMvc.perform(get("/narrative-templates/{id}", id))
                .andExpect(jsonPath("$.authors.length()").value(1))
                .andExpect(jsonPath("$.authors[0].name").value("Bob"))
                .andExpect(jsonPath("$.authors[0].affiliations[0].affiliationName").value("Lab"))
                .andExpect(jsonPath("$.keywords[0]").value("k3"));

        // An empty array counts as sent and clears the authors to zero, unlike an absent field,
        // which keeps them.
        send(put("/narrative-templates/{id}", id), "{\"authors\":[]}");
        mockMvc.perform(get("/narrative-templates/{id}", id))
                .andExpect(jsonPath("$.authors.length()").value(0));
    }

    @Test
    void deletedTemplateIsGone() throws Exception {
        String id = createTemplate("m-" + UUID.randomUUID());

        // A successful delete answers 204 with no body, and a later read of the same id is 404.
        mockMvc.perform(delete("/narrative-templates/{id}", id))
                .andExpect(status().isNoContent());
        mockMvc.perform(get("/narrative-templates/{id}", id))
                .andExpect(status().isNotFound());
    }

    @Test
    void unknownTemplateIdAnswers404() throws Exception {
        // Long.MAX_VALUE serves as an id no created template is expected to reach; read, update
        // and delete must each answer 404.
        mockMvc.perform(get("/narrative-templates/{id}", Long.MAX_VALUE))
                .andExpect(status().isNotFound());
        // The update body is valid, so the 404 can only come from the unknown id.
        send(put("/narrative-templates/{id}", Long.MAX_VALUE), "{\"title\":\"x\"}")
                .andExpect(status().isNotFound());
        mockMvc.perform(delete("/narrative-templates/{id}", Long.MAX_VALUE))
                .andExpect(status().isNotFound());
    }

    @Test
    void researcherGetsTheTemplateOfItsModelId() throws Exception {
        String modelId = "m-" + UUID.randomUUID();
        // The template and the profile are linked only through the shared modelId, which is
        // assigned as a request parameter.
        String templateId = createTemplate(modelId);
        Integer researcherId = createProfile();
        mockMvc.perform(put("/researchers/{id}/modelId", researcherId).param("modelId", modelId))
                .andExpect(status().isOk());

        // The profile's template is looked up by its modelId, so the returned id must be the one
        // createTemplate produced.
        researcherTemplate(researcherId)
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.id").value(templateId))
                .andExpect(jsonPath("$.modelId").value(modelId));
    }

    @Test
    void researcherTemplateNeedsAModelIdThatATemplateHas() throws Exception {
        // A fresh profile has no modelId, which the endpoint reports as a 400 whose error body
        // carries the status and the profile id.
        Integer researcherId = createProfile();

        researcherTemplate(researcherId)
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.status").value(400))
                .andExpect(jsonPath("$.error").value("Researcher profile " + researcherId + " has no modelId assigned"));

        // The "none-" prefix differs from the "m-" prefix createTemplate uses, so no stored
        // template has this modelId and the lookup must give 404 naming it.
        String modelId = "none-" + UUID.randomUUID();
        mockMvc.perform(put("/researchers/{id}/modelId", researcherId).param("modelId", modelId));
        researcherTemplate(researcherId)
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.status").value(404))
                .andExpect(jsonPath("$.error").value("NarrativeTemplate with modelId " + modelId + " not found"));
    }

    /**
     * Posts one author with two affiliations, the second without a department, and expects 200
     * rather than 201; the id comes back as a JSON string, unlike profile ids, which are numbers.
     */
    private String createTemplate(String modelId) throws Exception {
        String created = send(post("/narrative-templates"), "{\"modelId\":\"" + modelId + "\",\"title\":\"Template\","
                + "\"doi\":\"10.1234/t\",\"keywords\":[\"k1\",\"k2\"],\"disciplines\":[\"physics\"],"
                + "\"authors\":[{\"name\":\"Ann\",\"id\":\"0000-0001\",\"affiliations\":["
                + "{\"affiliationId\":\"ror-1\",\"affiliationName\":\"University\",\"department\":\"CS\"},"
                + "{\"affiliationId\":\"ror-2\",\"affiliationName\":\"Institute\"}]}]}")
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        return JsonPath.read(created, "$.id");
    }

    private Integer createProfile() throws Exception {
        // Eight characters of a random UUID make the ORCID unique per call, since init expects 201
        // for every new profile.
        String orcid = "0000-0003-" + UUID.randomUUID().toString().substring(0, 8);
        String created = send(post("/researchers/init"), "{\"orcid\":\"" + orcid + "\",\"fullname\":\"Test Researcher\"}")
                .andExpect(status().isCreated())
                .andReturn().getResponse().getContentAsString();
        return JsonPath.read(created, "$.id");
    }

    /**
     * Runs the GET, then dispatches its async result, so the returned actions describe the final
     * response rather than the started request.
     */
    private ResultActions researcherTemplate(Integer researcherId) throws Exception {
        return mockMvc.perform(asyncDispatch(mockMvc.perform(get("/researchers/{id}/narrativeTemplate", researcherId))
                .andReturn()));
    }

    /**
     * Sets the JSON content type and body on the given builder before performing it.
     */
    private ResultActions send(MockHttpServletRequestBuilder request, String json) throws Exception {
        return mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(json));
    }
}
