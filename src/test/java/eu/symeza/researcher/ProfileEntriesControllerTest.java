/*
 * Drives the REST endpoints for a researcher's dated profile entries (activities, fundings,
 * timeline periods) and featured articles through MockMvc against the full Spring application
 * context. Each test first makes its own researcher with researcher(), then builds entry JSON with
 * dated() and reads the new id from the 200 response with id(). Server-side exceptions are not
 * turned into HTTP statuses here: MockMvc rethrows them wrapped in ServletException, and refused()
 * unwraps the cause so tests can check its type and message. The three dated entry types share
 * their update-refusal checks in updateRefusals, which takes the path and that type's not-found
 * message.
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
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import eu.symeza.researcher.dto.ActivityDTO;
import eu.symeza.researcher.services.ActivityService;

import jakarta.servlet.ServletException;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class ProfileEntriesControllerTest {

    /**
     * Performs every request in these tests. Server exceptions reach the test as thrown
     * ServletExceptions, not as error responses.
     */
    @Autowired
    MockMvc mockMvc;

    /**
     * Used in one test to call the year-range query directly, without going through HTTP.
     */
    @Autowired
    ActivityService activityService;

    /**
     * Marks each body as JSON so the controllers can bind it. All POST and PUT bodies built from
     * strings go through here.
     */
    private ResultActions send(MockHttpServletRequestBuilder request, String body) throws Exception {
        return mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(body));
    }

    /**
     * Asserts status 200, which entry-creation endpoints return instead of 201, and reads the
     * numeric "$.id" from the body.
     */
    private int id(ResultActions result) throws Exception {
        return JsonPath.read(result.andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), "$.id");
    }

    /**
     * The random 8-character suffix gives each call a fresh ORCID-like value. Each test therefore
     * owns a new profile, and list lengths such as 2 or 0 count only that test's entries. Init
     * answers 201, unlike entry creation.
     */
    private int researcher() throws Exception {
        // Takes the first 8 characters of a random UUID, so the value is "0000-0005-" followed by
        // 8 hex digits.
        String orcid = "0000-0005-" + UUID.randomUUID().toString().substring(0, 8);
        String body = send(post("/researchers/init"), "{\"orcid\":\"" + orcid + "\"}")
                .andExpect(status().isCreated()).andReturn().getResponse().getContentAsString();
        return JsonPath.read(body, "$.id");
    }

    /**
     * Midnight on the 1st of the month in the JVM's default zone, as epoch milliseconds in string
     * form. For example, ms(2019, 3) is midnight on 1 March 2019 local time. Expected values are
     * computed with the same helper, so the comparisons hold in any zone.
     */
    private static String ms(int year, int month) {
        return String.valueOf(LocalDate.of(year, month, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /**
     * Builds the JSON by concatenation. The id is inserted unquoted, so "null" gives a JSON null
     * and a number stays numeric. The dates are quoted, and extra must be empty or begin with a
     * comma. For example, dated("null", 5, "2020", "2021", "") gives
     * {"id":null,"researcherId":5,"fromDate":"2020","toDate":"2021"}.
     */
    private static String dated(String id, int researcher, String from, String to, String extra) {
        return "{\"id\":" + id + ",\"researcherId\":" + researcher + ",\"fromDate\":\"" + from + "\",\"toDate\":\"" + to + "\"" + extra + "}";
    }

    /**
     * Returns the wrapped cause without checking its type, so callers can assert the type, the
     * message, or both.
     */
    private Throwable refused(RequestBuilder request) {
        return assertThrows(ServletException.class, () -> mockMvc.perform(request)).getCause();
    }

    /** A null id, an unknown id and another researcher's id are refused on update. */
    private void updateRefusals(String path, int entry, int owner, String unknown) throws Exception {
        // A second, fresh profile supplies a researcher id that surely differs from the entry's
        // owner.
        int other = researcher();
        // First case: the path names the entry, but the body's id is null.
        assertInstanceOf(IllegalArgumentException.class, refused(put(path + entry)
                .contentType(MediaType.APPLICATION_JSON).content(dated("null", owner, "2020", "2021", ""))));
        // Second case: path and body both use id 0, which no entry has. The expected text comes
        // from the caller because each entry type words its not-found message differently.
        assertTrue(refused(put(path + "0")
                .contentType(MediaType.APPLICATION_JSON).content(dated("0", owner, "2020", "2021", ""))).getMessage().contains(unknown));
        // Third case: the id is correct, but the body claims the other researcher. The message
        // must name that other researcher's id.
        Throwable foreign = refused(put(path + entry)
                .contentType(MediaType.APPLICATION_JSON).content(dated(String.valueOf(entry), other, "2020", "2021", "")));
        assertInstanceOf(IllegalArgumentException.class, foreign);
        assertTrue(foreign.getMessage().contains("does not match the researcher id " + other));
    }

    /**
     * Full life cycle of one activity. Each change is read back through GET to show that it was
     * stored, not only echoed in the response.
     */
    @Test
    void activityIsCreatedReadUpdatedAndDeleted() throws Exception {
        int r = researcher();
        // The extra field sets activityConfiguration to 7. Dates are epoch-millisecond strings
        // from ms().
        int a = id(send(post("/activities/create"), dated("null", r, ms(2019, 3), ms(2019, 9), ",\"activityConfiguration\":7")));
        mockMvc.perform(get("/activities/{id}", a)).andExpect(jsonPath("$.researcherId").value(r))
                .andExpect(jsonPath("$.activityConfiguration").value(7)).andExpect(jsonPath("$.fromDate").value(ms(2019, 3)));
        // The update moves fromDate a year earlier and changes the configuration to 8. The PUT
        // response already carries the new value.
        send(put("/activities/{id}", a), dated(String.valueOf(a), r, ms(2018, 3), ms(2019, 9), ",\"activityConfiguration\":8"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.activityConfiguration").value(8));
        mockMvc.perform(get("/activities/{id}", a)).andExpect(jsonPath("$.fromDate").value(ms(2018, 3)));
        mockMvc.perform(delete("/activities/{id}", a)).andExpect(status().isNoContent());
        // After deletion, a GET fails with exactly this message, not with an empty body.
        assertEquals("Activity not found", refused(get("/activities/" + a)).getMessage());
    }

    @Test
    void activityUpdateIsRefusedForMissingUnknownOrForeignId() throws Exception {
        int r = researcher();
        int a = id(send(post("/activities/create"), dated("null", r, ms(2019, 3), ms(2019, 9), "")));
        // Activities report an unknown id with the text "It does not exist in DB".
        updateRefusals("/activities/", a, r, "It does not exist in DB");
    }

    @Test
    void activityYearsAndAuthChecks() throws Exception {
        // Activities run from 2021-03 to 2022-01 and from 2017-05 to 2018-01. The earlier one is
        // created second, so creation order has no effect on the earliest year.
        int r = researcher();
        send(post("/activities/create"), dated("null", r, ms(2021, 3), ms(2022, 1), "")).andExpect(status().isOk());
        send(post("/activities/create"), dated("null", r, ms(2017, 5), ms(2018, 1), "")).andExpect(status().isOk());
        mockMvc.perform(get("/activities/earliest-year").param("researcherId", String.valueOf(r))).andExpect(content().string("2017"));
        // Expects exactly the two start years. The end years 2018 and 2022 are not part of this
        // list.
        mockMvc.perform(get("/activities/years").param("researcherId", String.valueOf(r))).andExpect(content().json("[2017,2021]"));
        mockMvc.perform(get("/activities/auth-test").param("researcherId", String.valueOf(r))).andExpect(content().string("You are authorized!"));
        // This variant takes researcherId from a JSON body rather than a query parameter.
        send(post("/activities/auth-test-profile"), "{\"researcherId\":" + r + "}").andExpect(content().string("You are authorized!"));
    }

    @Test
    void researcherActivitiesAreFilteredByConfigurationAndYears() throws Exception {
        int r = researcher();
        // The old activity (2018–2019, configuration 7) and the recent one (2021–2022,
        // configuration 8) can each be told apart by either filter.
        int old = id(send(post("/activities/create"), dated("null", r, ms(2018, 3), ms(2019, 9), ",\"activityConfiguration\":7")));
        int recent = id(send(post("/activities/create"), dated("null", r, ms(2021, 3), ms(2022, 1), ",\"activityConfiguration\":8")));
        String path = "/researchers/" + r + "/activities";
        mockMvc.perform(get(path)).andExpect(jsonPath("$.length()").value(2));
        // A single-element match compared with value() must hold exactly one id. Only the 2021
        // activity falls within 2020–2021.
        mockMvc.perform(get(path + "?fromYear=2020&toYear=2021")).andExpect(jsonPath("$[*].id").value(recent));
        mockMvc.perform(get(path + "?activityConfiguration=7")).andExpect(jsonPath("$[*].id").value(old));
        // The filters combine: configuration 7 selects only the old activity, and the year range
        // excludes it, so nothing is left.
        mockMvc.perform(get(path + "?activityConfiguration=7&fromYear=2020&toYear=2021")).andExpect(jsonPath("$.length()").value(0));
        // The service takes LocalDate bounds instead of years. The expected id is boxed as Long to
        // compare with the DTO ids.
        assertEquals(List.of((long) recent), activityService.findByResearcherIdAndYearRange((long) r,
                LocalDate.of(2020, 1, 1), LocalDate.of(2021, 12, 31)).stream().map(ActivityDTO::getId).toList());
    }

    @Test
    void yearThatIsNotFourDigitsIsRefused() {
        // Two digits in fromYear and a non-digit in toYear are both refused. One case covers each
        // parameter, on the activities route and the fundings route.
        assertInstanceOf(IllegalArgumentException.class, refused(get("/researchers/1/activities?fromYear=20&toYear=2021")));
        assertInstanceOf(IllegalArgumentException.class, refused(get("/researchers/1/fundings?fromYear=2020&toYear=x021")));
    }

    @Test
    void fundingIsCreatedReadUpdatedAndDeletedBothWays() throws Exception {
        int r = researcher();
        int f = id(send(post("/fundings/create"), dated("null", r, ms(2017, 1), ms(2018, 1), "")));
        mockMvc.perform(get("/fundings/{id}", f)).andExpect(jsonPath("$.researcherId").value(r)).andExpect(jsonPath("$.toDate").value(ms(2018, 1)));
        send(put("/fundings/{id}", f), dated(String.valueOf(f), r, ms(2016, 1), ms(2018, 1), "")).andExpect(jsonPath("$.fromDate").value(ms(2016, 1)));
        mockMvc.perform(get("/fundings/{id}", f)).andExpect(jsonPath("$.fromDate").value(ms(2016, 1)));
        // A second funding lets the test exercise both delete routes, /fundings/{id} and
        // /researchers/fundings/{id}.
        int g = id(send(post("/fundings/create"), dated("null", r, ms(2017, 1), ms(2018, 1), "")));
        mockMvc.perform(delete("/fundings/{id}", f)).andExpect(status().isNoContent());
        mockMvc.perform(delete("/researchers/fundings/{id}", g)).andExpect(status().isNoContent());
        // Both deletions took effect, so the researcher's funding list is empty.
        mockMvc.perform(get("/researchers/{id}/fundings", r)).andExpect(jsonPath("$.length()").value(0));
    }

    @Test
    void fundingUpdateIsRefusedForMissingUnknownOrForeignId() throws Exception {
        int r = researcher();
        int f = id(send(post("/fundings/create"), dated("null", r, ms(2017, 1), ms(2018, 1), "")));
        // Fundings report an unknown id as "Funding 0 not found", since the path uses id 0.
        updateRefusals("/fundings/", f, r, "Funding 0 not found");
    }

    @Test
    void researcherFundingsAreFilteredByYears() throws Exception {
        int r = researcher();
        send(post("/fundings/create"), dated("null", r, ms(2016, 1), ms(2018, 1), "")).andExpect(status().isOk());
        // This funding has no toDate and no id, so it is open-ended from 2021-01.
        int open = id(send(post("/fundings/create"), "{\"researcherId\":" + r + ",\"fromDate\":\"" + ms(2021, 1) + "\"}"));
        mockMvc.perform(get("/researchers/{id}/fundings", r)).andExpect(jsonPath("$.length()").value(2));
        // The 2020–2022 range keeps the open funding even without an end date, and drops the
        // 2016–2018 one.
        mockMvc.perform(get("/researchers/{id}/fundings?fromYear=2020&toYear=2022", r)).andExpect(jsonPath("$[*].id").value(open));
    }

    @Test
    void featuredArticleIsCreatedReadListedUpdatedAndDeleted() throws Exception {
        int r = researcher();
        int other = researcher();
        // An article needs only its researcherId to be created.
        int a = id(send(post("/featured-articles/create"), "{\"researcherId\":" + r + "}"));
        mockMvc.perform(get("/featured-articles/{id}", a)).andExpect(jsonPath("$.researcherId").value(r));
        mockMvc.perform(get("/researchers/{id}/featuredArticles", r)).andExpect(jsonPath("$[*].id").value(a));
        // Unlike the dated entries, an article accepts a different researcherId on update and
        // moves to that researcher's list.
        send(put("/featured-articles/{id}", a), "{\"id\":" + a + ",\"researcherId\":" + other + "}").andExpect(status().isOk());
        mockMvc.perform(get("/researchers/{id}/featuredArticles", other)).andExpect(jsonPath("$[*].id").value(a));
        mockMvc.perform(delete("/featured-articles/{id}", a)).andExpect(status().isNoContent());
        mockMvc.perform(get("/researchers/{id}/featuredArticles", other)).andExpect(jsonPath("$.length()").value(0));
        // An unknown id produces an exact message that names the id.
        assertEquals("Article 0 not found", refused(put("/featured-articles/0")
                .contentType(MediaType.APPLICATION_JSON).content("{\"id\":0,\"researcherId\":" + r + "}")).getMessage());
    }

    @Test
    void timePeriodIsCreatedReadUpdatedAndDeleted() throws Exception {
        int r = researcher();
        // Timeline dates are plain year strings, not epoch milliseconds. Results is a list of two
        // strings.
        int t = id(send(post("/timeline/create"), dated("null", r, "2015", "2019", ",\"title\":\"PhD\",\"results\":[\"r1\",\"r2\"]")));
        mockMvc.perform(get("/timeline/{id}", t)).andExpect(jsonPath("$.researcherId").value(r)).andExpect(jsonPath("$.fromDate").value("2015"))
                .andExpect(jsonPath("$.toDate").value("2019")).andExpect(jsonPath("$.results.length()").value(2));
        // This update sends new years and a new title but no results.
        send(put("/timeline/{id}", t), dated(String.valueOf(t), r, "2016", "2020", ",\"title\":\"PhD 2\"")).andExpect(status().isOk());
        mockMvc.perform(get("/timeline/{id}", t)).andExpect(jsonPath("$.fromDate").value("2016")).andExpect(jsonPath("$.title").value("PhD 2"));
        mockMvc.perform(delete("/timeline/{id}", t)).andExpect(status().isNoContent());
        // After deletion, reading the period fails with this exact message.
        assertEquals("Time period not found", refused(get("/timeline/" + t)).getMessage());
    }

    @Test
    void timePeriodUpdateIsRefusedForMissingUnknownOrForeignId() throws Exception {
        int r = researcher();
        int t = id(send(post("/timeline/create"), dated("null", r, "2015", "2019", "")));
        // Timeline periods use the same unknown-id message as activities.
        updateRefusals("/timeline/", t, r, "It does not exist in DB");
    }

    @Test
    void researcherTimelineIsListedAndDeleted() throws Exception {
        int r = researcher();
        int t = id(send(post("/timeline/create"), dated("null", r, "2010", "2012", ",\"title\":\"MSc\"")));
        mockMvc.perform(get("/researchers/{id}/timeline", r)).andExpect(jsonPath("$[*].id").value(t))
                .andExpect(jsonPath("$[0].title").value("MSc"));
        // One call removes all of the researcher's periods, which the empty list that follows
        // confirms.
        mockMvc.perform(delete("/researchers/{id}/timeline", r)).andExpect(status().isNoContent());
        mockMvc.perform(get("/researchers/{id}/timeline", r)).andExpect(jsonPath("$.length()").value(0));
    }
}
