/*
 * Exercises the impact endpoints end to end through MockMvc in a full Spring context. Categories
 * and sub-categories are made with /impact/category/save and /impact/category/save/dto, and works
 * are filed with /impact/save. Most mutating calls answer the researcher's category tree as JSON,
 * which the tests read back with JsonPath filters. JUnit builds a new instance per test method, so
 * each test gets its own random researcherId and starts from an empty tree and zero counts.
 * Failures inside a controller come back as a ServletException, whose cause the tests inspect.
 */
package eu.symeza.researcher;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import eu.symeza.researcher.repositories.ImpactCategoryRepository;

import jakarta.servlet.ServletException;
import jakarta.validation.ConstraintViolationException;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * No transaction wraps these tests, so the rows one test writes stay in the database for later
 * tests in the same context.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ImpactControllerTest {

    @Autowired
    MockMvc mockMvc;

    /**
     * Used to check the database directly, since a tree answer only shows what remains and can't
     * prove a deleted row is gone.
     */
    @Autowired
    ImpactCategoryRepository impactCategoryRepository;

    // impact rows hold a plain researcher id: a random large one keeps each test's data apart
    final long researcherId = 9_000_000_000L + ThreadLocalRandom.current().nextLong(1_000_000_000L);

    /**
     * Posts a JSON body and already asserts 200, so callers only add checks on the answer. Tests
     * that expect a failure call mockMvc.perform directly inside assertThrows instead.
     */
    private ResultActions send(String url, String json) throws Exception {
        return mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json)).andExpect(status().isOk());
    }

    /**
     * Reads a number at a JsonPath.
     */
    private static long id(String json, String path) {
        Object value = JsonPath.read(json, path);
        // A filter path such as $[?(@.category=='Other')].children[0].impactWorks[0].id answers a
        // list like [57], so its first element is taken, giving 57. A plain path answers the
        // number itself. Going through Number covers JsonPath answering Integer or Long, and an
        // empty list throws IndexOutOfBoundsException.
        return ((Number) (value instanceof List<?> list ? list.get(0) : value)).longValue();
    }

    /**
     * Builds a /impact/category/save/dto body for type 19 of this test's researcher. categoryId
     * goes in unquoted: Java null concatenates as the text null, giving JSON null for a new root,
     * while "42" updates root 42. children is spliced in as raw JSON objects, and an empty string
     * sends no sub-categories.
     */
    private String dto(String categoryId, String category, String children) {
        return "{\"impactCategoryId\":" + categoryId + ",\"researcherId\":" + researcherId
                + ",\"activityConfiguration\":19,\"category\":\"" + category + "\",\"children\":[" + children + "]}";
    }

    /** A new economic category with one sub-category: answers {category id, sub-category id}. */
    private long[] categoryWithSub(String name) throws Exception {
        // The answer is the whole tree, which may already hold other categories of this
        // researcher, so the new root is found by name rather than by position.
        String tree = send("/impact/category/save/dto", dto(null, name, "{\"category\":\"" + name + "\",\"subCategory\":\"Sub\"}"))
                .andReturn().getResponse().getContentAsString();
        // For name Patents this is $[?(@.category=='Patents')]; a name containing a quote would
        // break the filter.
        String root = "$[?(@.category=='" + name + "')]";
        // children[0] is the single sub-category sent above. Both reads answer one-element lists,
        // which id() unwraps.
        return new long[] {id(tree, root + ".impactCategoryId"), id(tree, root + ".children[0].impactCategoryId")};
    }

    /**
     * The work's type is passed separately from the category pair, so a test can file works of
     * types 21 or 31 under a type 19 category, as the statistics test does.
     */
    private ResultActions saveWork(long type, long[] category, String title) throws Exception {
        return send("/impact/save", "{\"researcherId\":" + researcherId + ",\"activityConfiguration\":" + type + ",\"categoryId\":"
                + category[0] + ",\"subCategoryId\":" + category[1] + ",\"title\":\"" + title + "\"}");
    }

    /**
     * Reads this researcher's work counts per type, with '21' for societal and '19' for
     * economical. Bracket notation is used because the keys begin with digits. The ResultActions
     * is returned so callers can add checks, such as the absent '31'.
     */
    private ResultActions statistics(int societal, int economical) throws Exception {
        return mockMvc.perform(get("/impact/statistics/{r}", researcherId))
                .andExpect(jsonPath("$['21']").value(societal)).andExpect(jsonPath("$['19']").value(economical));
    }

    @Test
    void initializeCreatesTheDefaultTreesOnce() throws Exception {
        // The first call builds the default trees and answers the text ok.
        mockMvc.perform(post("/impact/initialize/{r}", researcherId)).andExpect(content().string("ok"));
        // A second call answers "already initialized" instead of building the trees again.
        mockMvc.perform(post("/impact/initialize/{r}", researcherId)).andExpect(content().string("already initialized"));
        // The default type 21 tree has eight roots.
        mockMvc.perform(get("/impact/21/{r}", researcherId)).andExpect(jsonPath("$", hasSize(8)));
        // The type 19 tree has four roots with eight sub-categories in all; $[*].children[*]
        // counts children across every root.
        mockMvc.perform(get("/impact/19/{r}", researcherId))
                .andExpect(jsonPath("$[*].category", hasSize(4)))
                .andExpect(jsonPath("$[*].children[*]", hasSize(8)))
                .andExpect(jsonPath("$[?(@.category=='Innovation outputs')].children[*].subCategory",
                        containsInAnyOrder("Patents", "TRL", "New products and services")));
    }

    @Test
    void initializeOneTypeAnswersItsTree() throws Exception {
        // Initializing only type 31 answers that tree: six roots, 21 sub-categories in all, every
        // root typed 31.
        mockMvc.perform(post("/impact/initialize/{r}/31", researcherId))
                .andExpect(jsonPath("$", hasSize(6)))
                .andExpect(jsonPath("$[*].children[*]", hasSize(21)))
                .andExpect(jsonPath("$[*].activityConfiguration", everyItem(is(31))));
        // No type 21 tree is built as a side effect.
        mockMvc.perform(get("/impact/21/{r}", researcherId)).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    void savedWorksShowInTheTreeWithCountsOnBothLevels() throws Exception {
        // Patents is only a name here. Nothing is initialized, so this researcher's tree holds
        // just this root, and $[0] is it.
        long[] c = categoryWithSub("Patents");
        // The save answers the updated tree, so the first work is already counted at the root.
        saveWork(19, c, "First")
                .andExpect(jsonPath("$[0].countWorks").value(1))
                .andExpect(jsonPath("$[0].children[0].impactWorks[0].title").value("First"));
        saveWork(19, c, "Second");
        // After the second work, both levels count 2. contains is order-sensitive, so the works
        // must come back in the order they were saved.
        mockMvc.perform(get("/impact/19/{r}", researcherId))
                .andExpect(jsonPath("$[0].countWorks").value(2))
                .andExpect(jsonPath("$[0].children[0].countWorks").value(2))
                .andExpect(jsonPath("$[0].children[0].impactWorks[*].title", contains("First", "Second")));
    }

    @Test
    void deletedWorkLeavesTheTree() throws Exception {
        // $[0] is safe to use because this researcher has only this one root.
        String tree = saveWork(19, categoryWithSub("Patents"), "Gone").andReturn().getResponse().getContentAsString();
        // Deleting by work id answers the tree. doesNotExist holds only if impactWorks is absent
        // or null, so an emptied sub-category must not answer [].
        mockMvc.perform(delete("/impact/{id}", id(tree, "$[0].children[0].impactWorks[0].id")))
                .andExpect(jsonPath("$[0].countWorks").value(0))
                .andExpect(jsonPath("$[0].children[0].impactWorks").doesNotExist());
    }

    @Test
    void savedCategoryAndSubCategoryShowInTheTree() throws Exception {
        // Without parentCategoryId, the category is a root, and the answer shows it with no
        // children.
        String tree = send("/impact/category/save", "{\"researcherId\":" + researcherId + ",\"activityConfiguration\":21,\"category\":\"Top\"}")
                .andExpect(jsonPath("$[0].children", hasSize(0))).andReturn().getResponse().getContentAsString();
        // The same name plus subCategory and the root's id as parentCategoryId adds a child under
        // that root rather than a second root, so the tree still has one entry.
        send("/impact/category/save", "{\"researcherId\":" + researcherId + ",\"activityConfiguration\":21,\"category\":\"Top\""
                + ",\"subCategory\":\"Sub\",\"parentCategoryId\":" + id(tree, "$[0].impactCategoryId") + "}")
                .andExpect(jsonPath("$", hasSize(1)))
                .andExpect(jsonPath("$[0].children[0].subCategory").value("Sub"));

        // Without researcherId the save fails validation. The ConstraintViolationException escapes
        // the controller, and MockMvc rethrows it wrapped in a ServletException.
        ServletException noResearcher = assertThrows(ServletException.class, () -> mockMvc.perform(post("/impact/category/save")
                .contentType(MediaType.APPLICATION_JSON).content("{\"activityConfiguration\":21,\"category\":\"Top\"}")));
        assertInstanceOf(ConstraintViolationException.class, noResearcher.getCause());
    }

    @Test
    void categoryDtoUpdatesItsSubCategoriesAndWorks() throws Exception {
        // Sets up one root with one sub-category and a single work titled Kept, whose id is read
        // back for the update.
        long[] c = categoryWithSub("Old");
        String tree = saveWork(19, c, "Kept").andReturn().getResponse().getContentAsString();
        long work = id(tree, "$[0].children[0].impactWorks[0].id");
        // One dto call does five things at once. It renames the root to New and renames the
        // existing sub-category, matched by its id, to Renamed. It retitles the existing work,
        // matched by its id, adds a work without an id, and adds a sub-category Fresh without an
        // id. The last check shows the retitled work keeps its id; the cast is needed because
        // JsonPath answers Integer.
        send("/impact/category/save/dto", dto(String.valueOf(c[0]), "New",
                "{\"impactCategoryId\":" + c[1] + ",\"category\":\"New\",\"subCategory\":\"Renamed\",\"impactWorks\":[{\"id\":" + work
                        + ",\"title\":\"Retitled\"},{\"title\":\"Added\"}]},{\"category\":\"New\",\"subCategory\":\"Fresh\"}"))
                .andExpect(jsonPath("$", hasSize(1)))
                .andExpect(jsonPath("$[0].category").value("New"))
                .andExpect(jsonPath("$[0].countWorks").value(2))
                .andExpect(jsonPath("$[0].children[*].subCategory", containsInAnyOrder("Renamed", "Fresh")))
                .andExpect(jsonPath("$[0].children[?(@.impactCategoryId==" + c[1] + ")].impactWorks[*].title",
                        contains("Retitled", "Added")))
                .andExpect(jsonPath("$[0].children[?(@.impactCategoryId==" + c[1] + ")].impactWorks[0].id", contains((int) work)));
        // Retitled and Added both count as type 19, and no works count as type 21.
        statistics(0, 2);
    }

    @Test
    void categoryDtoRemovesWhatIsNotSentAndRefusesAnotherResearcher() throws Exception {
        long[] mine = categoryWithSub("Mine");
        long[] other = categoryWithSub("Other");
        saveWork(19, mine, "Dropped");
        String tree = saveWork(19, other, "Untouched").andReturn().getResponse().getContentAsString();
        // Other's work id is taken through a filter, since the tree now has two roots and their
        // order is not asserted.
        long otherWork = id(tree, "$[?(@.category=='Other')].children[0].impactWorks[0].id");

        // the other researcher's update is refused
        ServletException refused = assertThrows(ServletException.class, () -> mockMvc.perform(post("/impact/category/save/dto")
                .contentType(MediaType.APPLICATION_JSON).content(dto(String.valueOf(mine[0]), "Mine", "").replace(
                        "\"researcherId\":" + researcherId, "\"researcherId\":" + (researcherId + 1)))));
        // replace changes only the researcherId field to researcherId + 1, while the category id
        // stays Mine's. That mismatch alone makes the controller throw IllegalArgumentException.
        assertInstanceOf(IllegalArgumentException.class, refused.getCause());

        // Sub of Mine is not sent: it goes with its work. Ids from another category give new rows.
        tree = send("/impact/category/save/dto", dto(String.valueOf(mine[0]), "Mine", "{\"impactCategoryId\":" + other[1]
                + ",\"category\":\"Mine\",\"subCategory\":\"Moved\",\"impactWorks\":[{\"id\":" + otherWork + ",\"title\":\"Copy\"}]}"))
                .andExpect(jsonPath("$[?(@.category=='Mine')].children[*]", hasSize(1)))
                .andExpect(jsonPath("$[?(@.category=='Mine')].children[*].impactCategoryId", not(hasItem((int) other[1]))))
                .andExpect(jsonPath("$[?(@.category=='Mine')].children[*].impactWorks[*].title", contains("Copy")))
                .andExpect(jsonPath("$[?(@.category=='Other')].children[*].impactWorks[*].title", contains("Untouched")))
                .andReturn().getResponse().getContentAsString();
        // Mine's old sub-category is gone from the database, not just hidden from the answer.
        assertFalse(impactCategoryRepository.existsById(mine[1]));
        // Two works remain: Dropped went with its sub-category, Copy is a new row, and Untouched
        // is still counted under Other.
        statistics(0, 2);

        // a kept sub-category sent without its works loses them
        long moved = id(tree, "$[?(@.category=='Mine')].children[0].impactCategoryId");
        // Moved is resent by its own id with an empty works list. The sub-category keeps that id,
        // but Copy is deleted.
        send("/impact/category/save/dto", dto(String.valueOf(mine[0]), "Mine", "{\"impactCategoryId\":" + moved
                + ",\"category\":\"Mine\",\"subCategory\":\"Moved\",\"impactWorks\":[]}"))
                .andExpect(jsonPath("$[?(@.category=='Mine')].children[*].impactCategoryId", contains((int) moved)));
        // Only Untouched is left, so 2 − 1 = 1.
        statistics(0, 1);
    }

    @Test
    void deletedCategoryTakesItsSubCategoriesAndWorks() throws Exception {
        long[] kept = categoryWithSub("Kept");
        long[] gone = categoryWithSub("Gone");
        saveWork(19, kept, "A");
        saveWork(19, gone, "B");
        // Deleting a sub-category by its id also removes work A and leaves Kept as a root with no
        // children.
        mockMvc.perform(delete("/impact/category/{id}", kept[1]))
                .andExpect(jsonPath("$[?(@.category=='Kept')].children[*]", hasSize(0)));
        // Only B remains counted.
        statistics(0, 1);
        // Deleting a root takes its sub-category and work B with it, leaving Kept as the only
        // root.
        mockMvc.perform(delete("/impact/category/{id}", gone[0]))
                .andExpect(jsonPath("$[*].category", contains("Kept")));
        // Gone's sub-category row is deleted as well, not merely detached from the tree.
        assertFalse(impactCategoryRepository.existsById(gone[1]));
        statistics(0, 0);
    }

    @Test
    void statisticsCountSocietalAndEconomicWorks() throws Exception {
        // Every work goes under the same type 19 category, with types 21, 21, 19 and 31.
        long[] c = categoryWithSub("Any");
        saveWork(21, c, "S");
        saveWork(21, c, "S2");
        saveWork(19, c, "E");
        saveWork(31, c, "A");
        // Counts follow each work's own type, not its category's: 2 societal and 1 economic. Type
        // 31 gets no key at all.
        statistics(2, 1).andExpect(jsonPath("$['31']").doesNotExist());
    }
}
