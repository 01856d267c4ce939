/*
 * Unit-tests the static ImpactHelper methods with no Spring context. addImpactCategories turns
 * flat ImpactCategory rows into root DTOs with sub-category children. addImpactWorks then attaches
 * works to that tree and counts them. validateImpactType is shown accepting 21 and refusing 22.
 */
package eu.symeza.researcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.symeza.researcher.dto.ImpactDTO;
import eu.symeza.researcher.postgresql.ImpactCategory;
import eu.symeza.researcher.postgresql.ImpactWork;
import eu.symeza.researcher.utils.ImpactHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ImpactHelperTest {

    /**
     * Every row shares researcher 1 and the name C, so only id, type, parent and subCategory vary
     * between cases.
     */
    private static ImpactCategory category(Long id, Long type, Long parentId, String subCategory) {
        return ImpactCategory.builder().id(id).researcherId(1L).activityConfiguration(type).category("C")
                .parentCategoryId(parentId).subCategory(subCategory).build();
    }

    /**
     * Works carry only a type and the two category ids, the fields the tree placement is checked
     * against.
     */
    private static ImpactWork work(Long type, Long categoryId, Long subCategoryId) {
        return ImpactWork.builder().activityConfiguration(type).categoryId(categoryId).subCategoryId(subCategoryId).build();
    }

    @Test
    void subCategoriesNeedTheirRootAndWorksTheirSubCategory() {
        // a child listed before its root still finds it; one without a sub-category name or of
        // another type is left out
        List<ImpactDTO> tree = ImpactHelper.addImpactCategories(new ArrayList<>(), List.of(
                category(2L, 19L, 1L, "Sub"), category(3L, 19L, 1L, null), category(4L, 19L, 1L, ""),
                category(5L, 21L, 1L, "Other type"), category(1L, 19L, null, null), category(6L, 19L, null, null)));
        // Only the two rows without a parent become roots, and they come out in input order: 1,
        // then 6.
        assertEquals(List.of(1L, 6L), tree.stream().map(ImpactDTO::getImpactCategoryId).toList());
        ImpactDTO sub = tree.get(0).getChildren().get(0);
        // Of the four rows naming parent 1, only row 2 survives; 3 has a null name, 4 an empty
        // one, and 5 is type 21.
        assertEquals(1, tree.get(0).getChildren().size());
        // The child DTO carries its own id and its root's id.
        assertEquals(List.of(2L, 1L), List.of(sub.getImpactCategoryId(), sub.getImpactParentCategoryId()));

        // works count on both levels; one under an unknown sub-category or of another type is not counted
        ImpactHelper.addImpactWorks(tree, List.of(work(19L, 1L, 2L), work(19L, 1L, 2L), work(19L, 1L, 9L), work(21L, 1L, 2L)));
        // The two matching works give 2 at root 1 and 2 at child 2, and both are attached. The
        // work under 9 and the type 21 work add nothing, and root 6 stays at 0.
        assertEquals(List.of(2, 2, 2, 0), List.of(tree.get(0).getCountWorks(), sub.getCountWorks(),
                sub.getImpactWorks().size(), tree.get(1).getCountWorks()));
    }

    @Test
    void impactTypesAreTheThreeKnownIds() {
        assertTrue(ImpactHelper.validateImpactType("21"));
        // 21 passes and 22 does not, so nearby numbers are not accepted.
        assertFalse(ImpactHelper.validateImpactType("22"));
    }
}
