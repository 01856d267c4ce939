/*
 * Runs the full application context in the default profile and checks that /activities/create
 * accepts a call that carries no credentials. The test first creates a researcher through
 * /researchers/init and reads its id from the answer. It then posts an activity for that id and
 * expects 200, with the same researcherId echoed back.
 */
package eu.symeza.researcher;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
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

@SpringBootTest
@AutoConfigureMockMvc
class DefaultProfileAccessTest {

    @Autowired
    MockMvc mockMvc;

    @Test
    void anonymousCallToGuardedEndpointPassesOutsideProd() throws Exception {
        // A random eight-character suffix gives each run a fresh ORCID-shaped value, so reruns
        // against the same database never send an ORCID used before.
        String orcid = "0000-0005-" + UUID.randomUUID().toString().substring(0, 8);
        String created = mockMvc.perform(post("/researchers/init")
                        .contentType(MediaType.APPLICATION_JSON)
                        .content("{\"orcid\":\"" + orcid + "\"}"))
                .andExpect(status().isCreated())
                .andReturn().getResponse().getContentAsString();
        // JsonPath answers the id as an Integer; concatenated into the next body, it becomes a
        // JSON number.
        Integer id = JsonPath.read(created, "$.id");

        // No authentication is set on this request, so a 200 here shows the endpoint lets
        // anonymous calls through in this profile.
        mockMvc.perform(post("/activities/create")
                        .contentType(MediaType.APPLICATION_JSON)
                        .content("{\"researcherId\":" + id + "}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.researcherId").value(id));
    }
}
