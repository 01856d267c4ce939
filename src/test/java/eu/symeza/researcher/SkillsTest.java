/*
 * Covers skill categories, skills, the skills attached to a researcher, and the evidence behind
 * them, through MockMvc with the full application context. researcher() and skill() create fresh
 * records on each call, so no test relies on another's data. call() sends every request with a
 * JSON body, asserts the exact status, and returns the body for id() to read. refused() expects
 * MockMvc to throw a ServletException, then checks the wrapped cause's type and a fragment of its
 * message. Evidence has the type ACTIVITY, FUNDING or TEXT. The tests show the server checks both
 * the fields each type needs and that linked activities and fundings belong to the skill's
 * researcher.
 */
package eu.symeza.researcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import jakarta.persistence.EntityNotFoundException;
import jakarta.servlet.ServletException;

import java.util.List;
import java.util.UUID;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class SkillsTest {

    @Autowired
    MockMvc mockMvc;

    @Test
    void categoriesAreListedUpdatedAndDeleted() throws Exception {
        // The category gets one skill so that the hierarchy view has something to nest.
        long cat = id(call(post("/skill-categories"), "{\"name\":\"C\"}", 201));
        long skill = id(call(post("/skills"), "{\"name\":\"S\",\"category\":{\"id\":" + cat + "}}", 201));
        call(put("/skill-categories/{id}", cat), "{\"name\":\"Renamed\"}", 200);
        // The category list includes other tests' categories, so this one is picked out by id.
        mockMvc.perform(get("/skill-categories"))
                .andExpect(jsonPath("$[?(@.id == " + cat + ")].name").value("Renamed"));
        // The hierarchy nests each category's skills under it. This category must hold exactly the
        // one skill.
        mockMvc.perform(get("/skill-categories/hierarchy"))
                .andExpect(jsonPath("$[?(@.id == " + cat + ")].skills[*].id").value((int) skill));
        // The skill is removed first, so the category is empty when it is deleted.
        call(delete("/skills/{id}", skill), "", 204);
        call(delete("/skill-categories/{id}", cat), "", 204);
        // A second delete of the same category fails as not found.
        refused(delete("/skill-categories/{id}", cat), "", EntityNotFoundException.class, "SkillCategory not found");
    }

    @Test
    void skillsAreCreatedReadUpdatedAndDeleted() throws Exception {
        long cat = id(call(post("/skill-categories"), "{\"name\":\"C\"}", 201));
        long skill = id(call(post("/skills"), "{\"name\":\"Java\",\"category\":{\"id\":" + cat + "}}", 201));
        call(put("/skills/{id}", skill), "{\"name\":\"Kotlin\",\"category\":{\"id\":" + cat + "}}", 200);
        mockMvc.perform(get("/skills/{id}", skill))
                .andExpect(jsonPath("$.name").value("Kotlin"))
                .andExpect(jsonPath("$.category.id").value((int) cat));
        // value() on a single-element match requires that this category holds exactly this one
        // skill.
        mockMvc.perform(get("/skills/category/{c}", cat)).andExpect(jsonPath("$[*].id").value((int) skill));
        // The full list includes skills from other tests, so the check only requires that this one
        // is present.
        mockMvc.perform(get("/skills")).andExpect(jsonPath("$[*].id", Matchers.hasItem((int) skill)));
        call(delete("/skills/{id}", skill), "", 204);
        refused(get("/skills/{id}", skill), "", EntityNotFoundException.class, "Skill not found");
    }

    @Test
    void evidenceOfASkillComesFromEveryHolder() throws Exception {
        // Two researchers hold the same skill, each with one TEXT evidence item.
        long skill = skill();
        long a = researcher();
        long b = researcher();
        call(post("/researchers/{id}/skills", a), text(skill, "from a"), 201);
        call(post("/researchers/{id}/skills", b), text(skill, "from b"), 201);
        mockMvc.perform(get("/skills/{id}/evidence", skill))
                .andExpect(jsonPath("$[*].description", Matchers.containsInAnyOrder("from a", "from b")));
        // A skill that nobody holds gives an empty evidence list, not an error. Id 0 gives a
        // not-found error.
        long empty = skill();
        mockMvc.perform(get("/skills/{id}/evidence", empty)).andExpect(jsonPath("$.length()").value(0));
        refused(get("/skills/{id}/evidence", 0), "", EntityNotFoundException.class, "Skill not found");
    }

    @Test
    void skillWithEvidenceIsAddedToAResearcher() throws Exception {
        long r = researcher();
        long skill = skill();
        // Activity creation answers 200, not 201. A researcherId alone is enough to create one.
        long activity = id(call(post("/activities/create"), "{\"researcherId\":" + r + "}", 200));
        // The researcher skill is created together with ACTIVITY evidence that points to the
        // researcher's own activity.
        long rs = id(call(post("/researchers/{id}/skills", r), "{\"skill\":{\"id\":" + skill + "},\"notes\":\"n\","
                + "\"evidence\":[{\"type\":\"ACTIVITY\",\"activity\":{\"id\":" + activity + "}}]}", 201));
        // The nested evidence is linked back to the new researcher skill's id and to the activity.
        mockMvc.perform(get("/researchers/{id}/skills", r))
                .andExpect(jsonPath("$[0].id").value((int) rs))
                .andExpect(jsonPath("$[0].notes").value("n"))
                .andExpect(jsonPath("$[0].evidence[0].researcherSkillId").value((int) rs))
                .andExpect(jsonPath("$[0].evidence[0].activity.id").value((int) activity));
    }

    @Test
    void bulkAddsNewSkillsAndRefusesBadLists() throws Exception {
        long r = researcher();
        long s1 = skill();
        long s2 = skill();
        // The bulk add answers 201 with one entry per listed skill.
        String added = call(post("/researchers/{id}/skills/bulk", r),
                "[" + text(s1, "one") + "," + text(s2, "two") + "]", 201);
        assertEquals(2, (int) JsonPath.read(added, "$.length()"));
        // Each of the two skills has one TEXT evidence item, so two evidence rows exist in total.
        mockMvc.perform(get("/researchers/{id}/skills", r))
                .andExpect(jsonPath("$[*].evidence[*].researcherSkillId", Matchers.hasSize(2)));

        long s3 = skill();
        String url = "/researchers/{id}/skills/bulk";
        // The four refusals: an empty list, an item without skill.id, the same skill twice, and a
        // skill (s1) the researcher already holds.
        refused(post(url, r), "[]", IllegalArgumentException.class, "cannot be empty");
        refused(post(url, r), "[{\"skill\":{}}]", IllegalArgumentException.class, "skill.id is required");
        refused(post(url, r), "[" + ref(s3) + "," + ref(s3) + "]", IllegalArgumentException.class, "Duplicate skill.id");
        refused(post(url, r), "[" + ref(s3) + "," + ref(s1) + "]", IllegalArgumentException.class, "already attached");
        // The researcher still has two skills, so the last list was refused as a whole and the
        // valid s3 was not added.
        mockMvc.perform(get("/researchers/{id}/skills", r)).andExpect(jsonPath("$.length()").value(2));
    }

    @Test
    void putReplacesTheSetOfSkills() throws Exception {
        long r = researcher();
        long kept = skill();
        long dropped = skill();
        long added = skill();
        // Before the replacement, kept has TEXT evidence "old" and dropped has no evidence.
        String before = call(post("/researchers/{id}/skills/bulk", r),
                "[" + text(kept, "old") + "," + ref(dropped) + "]", 201);
        // Records the id of kept's researcher-skill row, to check that the row is updated rather
        // than recreated.
        List<Integer> keptRs = JsonPath.read(before, "$[?(@.skill.id == " + kept + ")].id");

        // The new list keeps kept with new notes and evidence, leaves out dropped, and adds added.
        call(put("/researchers/{id}/skills", r), "[{\"skill\":{\"id\":" + kept + "},\"notes\":\"updated\",\"evidence\":"
                + "[{\"type\":\"TEXT\",\"description\":\"new\"}]}," + ref(added) + "]", 200);
        String after = call(get("/researchers/{id}/skills", r), "", 200);
        List<Integer> skills = JsonPath.read(after, "$[*].skill.id");
        // Sorting removes any dependence on the order of the response. Dropped is gone.
        assertEquals(List.of((int) kept, (int) added), skills.stream().sorted().toList());
        // The kept skill's row keeps its id, so it was updated in place.
        assertEquals(keptRs, JsonPath.read(after, "$[?(@.skill.id == " + kept + ")].id"));
        assertEquals(List.of("updated"), JsonPath.read(after, "$[?(@.skill.id == " + kept + ")].notes"));
        // Only the new evidence remains, so "old" was replaced, not added to.
        assertEquals(List.of("new"), JsonPath.read(after, "$[?(@.skill.id == " + kept + ")].evidence[*].description"));
    }

    @Test
    void researcherSkillIsReadUpdatedAndDeleted() throws Exception {
        long r = researcher();
        long other = researcher();
        long rs = id(call(post("/researchers/{id}/skills", r), text(skill(), "old"), 201));
        long newSkill = skill();
        // The body asks to move the row to another researcher and switch it to a new skill.
        call(put("/researcher-skills/{id}", rs), "{\"researcherId\":" + other + ",\"skill\":{\"id\":" + newSkill
                + "},\"notes\":\"changed\",\"evidence\":[{\"type\":\"TEXT\",\"description\":\"new\"}]}", 200);
        // The researcher stays r, so the body's researcherId does not change ownership, while the
        // skill, notes and evidence do change.
        mockMvc.perform(get("/researcher-skills/{id}", rs))
                .andExpect(jsonPath("$.researcherId").value((int) r))
                .andExpect(jsonPath("$.skill.id").value((int) newSkill))
                .andExpect(jsonPath("$.notes").value("changed"))
                .andExpect(jsonPath("$.evidence[*].description").value("new"))
                .andExpect(jsonPath("$.evidence[0].researcherSkillId").value((int) rs));
        call(delete("/researcher-skills/{id}", rs), "", 204);
        refused(get("/researcher-skills/{id}", rs), "", EntityNotFoundException.class, "ResearcherSkill not found");
    }

    @Test
    void evidenceIsAddedToAndListedForAResearcherSkill() throws Exception {
        long r = researcher();
        long rs = id(call(post("/researchers/{id}/skills", r), ref(skill()), 201));
        // Funding creation answers 200 and needs only a researcherId.
        long funding = id(call(post("/fundings/create"), "{\"researcherId\":" + r + "}", 200));
        call(post("/researcher-skills/{id}/evidence", rs), "{\"type\":\"FUNDING\",\"funding\":{\"id\":" + funding + "}}", 201);
        // The evidence embeds the funding, and through it the funding's own researcherId.
        mockMvc.perform(get("/researcher-skills/{id}/evidence", rs))
                .andExpect(jsonPath("$[0].researcherSkillId").value((int) rs))
                .andExpect(jsonPath("$[0].funding.id").value((int) funding))
                .andExpect(jsonPath("$[0].funding.researcherId").value((int) r));
    }

    @Test
    void evidenceMustMatchItsTypeAndBelongToTheResearcher() throws Exception {
        long r = researcher();
        long other = researcher();
        long rs = id(call(post("/researchers/{id}/skills", r), ref(skill()), 201));
        long act = id(call(post("/activities/create"), "{\"researcherId\":" + r + "}", 200));
        long fund = id(call(post("/fundings/create"), "{\"researcherId\":" + r + "}", 200));
        long otherAct = id(call(post("/activities/create"), "{\"researcherId\":" + other + "}", 200));
        long otherFund = id(call(post("/fundings/create"), "{\"researcherId\":" + other + "}", 200));
        String a = "\"activity\":{\"id\":" + act + "}";
        String f = "\"funding\":{\"id\":" + fund + "}";
        String url = "/researcher-skills/{id}/evidence";
        Class<IllegalArgumentException> bad = IllegalArgumentException.class;

        // Shape rules, one per line: a type is needed; ACTIVITY needs an activity id and no
        // funding; FUNDING needs a funding and no activity; TEXT needs a non-blank description and
        // neither link.
        refused(post(url, rs), "{\"description\":\"x\"}", bad, "Evidence type is required");
        refused(post(url, rs), "{\"type\":\"ACTIVITY\",\"activity\":{}}", bad, "ACTIVITY evidence requires");
        refused(post(url, rs), "{\"type\":\"ACTIVITY\"," + a + "," + f + "}", bad, "cannot have a funding");
        refused(post(url, rs), "{\"type\":\"FUNDING\"}", bad, "FUNDING evidence requires");
        refused(post(url, rs), "{\"type\":\"FUNDING\"," + f + "," + a + "}", bad, "cannot have an activity");
        refused(post(url, rs), "{\"type\":\"TEXT\",\"description\":\" \"}", bad, "non-empty description");
        refused(post(url, rs), "{\"type\":\"TEXT\",\"description\":\"x\"," + a + "}", bad, "cannot have activity or funding");

        // Evidence that points to another researcher's activity or funding is refused, and the
        // message names both ids.
        refused(post(url, rs), "{\"type\":\"ACTIVITY\",\"activity\":{\"id\":" + otherAct + "}}", bad,
                "Activity " + otherAct + " does not belong to researcher " + r);
        refused(post(url, rs), "{\"type\":\"FUNDING\",\"funding\":{\"id\":" + otherFund + "}}", bad,
                "Funding " + otherFund + " does not belong to researcher " + r);
        // The same ownership check applies to evidence sent inline when a researcher skill is
        // created.
        refused(post("/researchers/{id}/skills", r), "{\"skill\":{\"id\":" + skill() + "},\"evidence\":"
                + "[{\"type\":\"ACTIVITY\",\"activity\":{\"id\":" + otherAct + "}}]}", bad, "does not belong");
        // No refused request left any evidence behind.
        mockMvc.perform(get(url, rs)).andExpect(jsonPath("$.length()").value(0));
    }

    @Test
    void oneEvidenceIsReadUpdatedAndDeleted() throws Exception {
        long r = researcher();
        long rs = id(call(post("/researchers/{id}/skills", r), ref(skill()), 201));
        long otherRs = id(call(post("/researchers/{id}/skills", r), ref(skill()), 201));
        // Both researcher skills belong to r. The body's researcherSkillId will try to move the
        // evidence from rs to otherRs.
        long ev = id(call(post("/researcher-skills/{id}/evidence", rs), "{\"type\":\"TEXT\",\"description\":\"a\"}", 201));
        // Only the description changes. The evidence stays under rs, whatever researcherSkillId
        // the body sends.
        call(put("/skill-evidence/{id}", ev), "{\"type\":\"TEXT\",\"description\":\"b\",\"researcherSkillId\":" + otherRs + "}", 200);
        mockMvc.perform(get("/skill-evidence/{id}", ev))
                .andExpect(jsonPath("$.description").value("b"))
                .andExpect(jsonPath("$.researcherSkillId").value((int) rs));
        // An update is checked by the same rule as creation: TEXT without a description is
        // refused.
        refused(put("/skill-evidence/{id}", ev), "{\"type\":\"TEXT\"}", IllegalArgumentException.class, "non-empty description");
        call(delete("/skill-evidence/{id}", ev), "", 204);
        refused(get("/skill-evidence/{id}", ev), "", EntityNotFoundException.class, "SkillEvidence not found");
    }

    /**
     * Init answers 201. The full random UUID makes the ORCID-like value unique.
     */
    private long researcher() throws Exception {
        return id(call(post("/researchers/init"), "{\"orcid\":\"0000-7-" + UUID.randomUUID() + "\"}", 201));
    }

    /**
     * Each skill gets its own new category, so skills never share one.
     */
    private long skill() throws Exception {
        long cat = id(call(post("/skill-categories"), "{\"name\":\"C\"}", 201));
        return id(call(post("/skills"), "{\"name\":\"S\",\"category\":{\"id\":" + cat + "}}", 201));
    }

    /**
     * A researcher-skill body that references only the skill, with no notes and no evidence.
     */
    private static String ref(long skill) {
        return "{\"skill\":{\"id\":" + skill + "}}";
    }

    /**
     * The notes are always "n", with one TEXT evidence item. The description is inserted
     * unescaped, so it must not contain quotes.
     */
    private static String text(long skill, String description) {
        return "{\"skill\":{\"id\":" + skill + "},\"notes\":\"n\",\"evidence\":[{\"type\":\"TEXT\",\"description\":\""
                + description + "\"}]}";
    }

    /**
     * Also used for GET and DELETE, with an empty body. Asserts the exact status and returns the
     * body text.
     */
    private String call(MockHttpServletRequestBuilder request, String json, int expected) throws Exception {
        return mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(json))
                .andExpect(status().is(expected)).andReturn().getResponse().getContentAsString();
    }

    /**
     * Reading through Number accepts the id whether JsonPath parsed it as Integer or Long.
     */
    private static long id(String json) {
        return ((Number) JsonPath.read(json, "$.id")).longValue();
    }

    /**
     * message is a fragment matched with contains. The actual message is passed as the failure
     * text, so a mismatch shows what the server said.
     */
    private void refused(MockHttpServletRequestBuilder request, String json, Class<?> type, String message) {
        ServletException e = assertThrows(ServletException.class,
                () -> mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(json)));
        assertInstanceOf(type, e.getCause());
        assertTrue(e.getCause().getMessage().contains(message), e.getCause().getMessage());
    }
}
