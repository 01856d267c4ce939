/*
 * Creates a skill category with POST and reads it back by the returned id. Both the id and the
 * name must round-trip.
 */
package eu.symeza.researcher;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class SkillCategoryControllerTest {

    @Autowired
    MockMvc mockMvc;

    @Test
    void createdCategoryIsReadBack() throws Exception {
        // Creation answers 201, and the body carries the generated id.
        String created = mockMvc.perform(post("/skill-categories")
                        .contentType(MediaType.APPLICATION_JSON)
                        .content("{\"name\":\"Programming\"}"))
                .andExpect(status().isCreated())
                .andReturn().getResponse().getContentAsString();
        // JsonPath returns a small JSON number as Integer. The same value is used as the URI
        // variable and as the expected id.
        Integer id = JsonPath.read(created, "$.id");

        mockMvc.perform(get("/skill-categories/{id}", id))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.id").value(id))
                .andExpect(jsonPath("$.name").value("Programming"));
    }
}
