/*
 * Builds a fixed catalogue of impact categories for three impact types and assembles a two-level
 * tree of ImpactDTOs from stored categories and works. Each type constant has an ordered map from
 * top-level category names to subcategory names. Callers first create the top-level ImpactCategory
 * rows. Once those rows carry ids, the callers pass them to initializeImpactSubCategories, so that
 * each subcategory can reference its parent. addImpactCategories then turns the stored rows into
 * parent DTOs with children, and addImpactWorks hangs works on those children and counts them on
 * both levels.
 */
package eu.symeza.researcher.utils;

import eu.symeza.researcher.dto.ImpactDTO;
import eu.symeza.researcher.postgresql.ImpactCategory;
import eu.symeza.researcher.postgresql.ImpactWork;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImpactHelper {

    /**
     * Impact type ids, stored as activityConfiguration on categories and compared as decimal
     * strings in validateImpactType.
     */
    public static final Long SOCIETAL = 21L;
    public static final Long ECONOMICAL = 19L;
    public static final Long ACADEMIC = 31L;

    public static Boolean validateImpactType(String impactType) {
        // Only an exact decimal string of a constant passes. For example, "21" is accepted, while
        // "021" or " 21" return false.
        if (List.of(SOCIETAL, ECONOMICAL, ACADEMIC).stream().map(String::valueOf).toList().indexOf(impactType) != -1)
            return true;
        return false;
    }

    /**
     * LinkedHashMap keeps insertion order, which fixes the order in which top-level rows are
     * created. The keys are also matched by exact text against stored category names when
     * subcategories are built.
     */
    public static Map<String, List<String>> initializeSocietalMap() {
        Map<String, List<String>> map = new LinkedHashMap<>();
        map.put("Contribution to policies", List.of("Drafting and developing policies", "Reviewing policies", "Implementing policies"));
        map.put("Collaboration and engagement with the public", List.of("Public consultations", "Public awareness campaigns", "Public reports & press releases"));
        map.put("Contribution to SDGs", List.of("Environmental Sustainability", "Economic Growth & Employment", "Social Impact & Well-being", "Partnerships & Global Collaboration"));
        map.put("Technological advancements", List.of("AI & Machine learning", "Data Science & Analytics", "Green & Sustainable Tech", "Engineering & Manufacturing", "Healthcare & Biotech"));
        map.put("Uptake in citizen science", List.of("Environmental / Climate conservation", "Public health & Epidemiology", "Cultural Heritage & Archaeology", "Resource Conservation & Management"));
        map.put("Uptake in education", List.of("Conducted workshops and training sessions", "Design of educational programs", "Creation of educational materials", "E-learning adoption "));
        // The key text, including its trailing characters, must equal the stored category name
        // exactly, or this category gets no subcategories.
        map.put("Promote diversity, equity, and Inclusion (DEI)) ", List.of("Design a gender equality program", "Organized DEI workshops", "AI ethics framework", "Creation of synergies promoting DEI"));
        map.put("Volunteering", List.of("International & Humanitarian Work", "Community volunteering", "Healthcare volunteering", "Environmental volunteering"));
        return map;
    }

    public static Map<String, List<String>> initializeEconomicalMap() {
        Map<String, List<String>> map = new LinkedHashMap<>();
        map.put("Innovation outputs", List.of("Patents", "TRL", "New products and services"));
        map.put("Science - industry collaborations", List.of("Funds", "Products"));
        map.put("Economic growth of companies", List.of("Technology transfer to commercial vector", "Start-ups", "Spin off"));
        // An empty list yields a top-level row with no subcategories.
        map.put("Attracting Foreign Direct Investment (FDI)", List.of());
        return map;
    }

    public static Map<String, List<String>> initializeAcademicMap() {
        Map<String, List<String>> map = new LinkedHashMap<>();
        map.put("Citations & Recognition", List.of("Total Citations", "h-index", "i10-index", "Field Citation Ratio"));
        map.put("Awards & Honors", List.of("Open Science Champion Award", "Excellence in Research Impact", "Best Paper Award", "IEEE Fellow"));
        map.put("Research Leadership", List.of("PhD Students Supervised", "Postdoctoral Researchers", "Research Team Size"));
        map.put("Influence on Field", List.of("Keynote Presentations", "Invited Talks Given", "Field-Defining Publications"));
        map.put("Editorial Impact", List.of("Editor-in-Chief, VLDB Journal", "Associate Editor, ACM TODS", "Program Committee Chair, ICDE", "Papers Reviewed"));
        map.put("Research Collaboration Impact", List.of("International Collaborators", "Co-authored Publications", "Joint Research Projects"));
        return map;
    }


    /**
     * A null activityConfiguration builds all three types in SOCIETAL, ECONOMICAL, ACADEMIC order.
     * Otherwise only the matching type is built, and a value matching none gives an empty list.
     */
    public static List<ImpactCategory> initializeImpactCategories(Long researcherId, Long activityConfiguration) {
        List<ImpactCategory> list = new ArrayList<>();
        if(activityConfiguration == null || activityConfiguration == SOCIETAL)
            list.addAll(initializeImpactCategoriesByImpactType(SOCIETAL, ImpactHelper.initializeSocietalMap(), researcherId));
        if(activityConfiguration == null || activityConfiguration == ECONOMICAL)
            list.addAll(initializeImpactCategoriesByImpactType(ECONOMICAL, ImpactHelper.initializeEconomicalMap(), researcherId));
        if(activityConfiguration == null || activityConfiguration == ACADEMIC)
            list.addAll(initializeImpactCategoriesByImpactType(ACADEMIC, ImpactHelper.initializeAcademicMap(), researcherId));
        return list;
    }

    private static List<ImpactCategory> initializeImpactCategoriesByImpactType(Long activityConfiguration, Map<String, List<String>> map, Long researcherId) {
        List<ImpactCategory> list = new ArrayList<>();
        map.keySet().forEach((type) -> {
            // The id and parent-id arguments stay null, so these are new rows, and
            // addImpactCategories treats them as top level.
            ImpactCategory level1 = new ImpactCategory(null, researcherId, activityConfiguration, type, null, null, null, null);
            list.add(level1);
        });
        return list;
    }

    public static List<ImpactCategory> initializeImpactSubCategories(Long researcherId, List<ImpactCategory> categories, Long activityConfiguration) {
        List<ImpactCategory> list = new ArrayList<>();
        if(activityConfiguration == null || activityConfiguration == SOCIETAL)
            list = initializeImpactSubCategoriesByImpactType(SOCIETAL, initializeSocietalMap(), researcherId, categories);
        if(activityConfiguration == null || activityConfiguration == ECONOMICAL)
            list.addAll(initializeImpactSubCategoriesByImpactType(ECONOMICAL, initializeEconomicalMap(), researcherId, categories));
        if(activityConfiguration == null || activityConfiguration == ACADEMIC)
            list.addAll(initializeImpactSubCategoriesByImpactType(ACADEMIC, initializeAcademicMap(), researcherId, categories));
        return list;
    }

    private static List<ImpactCategory> initializeImpactSubCategoriesByImpactType(Long activityConfiguration, Map<String, List<String>> map, Long researcherId, List<ImpactCategory> categoryList) {
        List<ImpactCategory> list = new ArrayList<>();
        categoryList.forEach(category -> {
            // Categories are matched only by name against this type's map. Rows of other types, or
            // rows with unknown names, get null and are skipped, so the whole category list can be
            // passed once per type. For example, an "Innovation outputs" row yields three
            // ECONOMICAL subcategories.
            List<String> subcategories = map.get(category.getCategory());
            if (subcategories != null) {
                subcategories.forEach(subType -> {
                    // The parent's id becomes the subcategory's parent reference, so the parents
                    // must already have ids.
                    ImpactCategory level2 = new ImpactCategory(null, researcherId, activityConfiguration, category.getCategory(), subType, category.getId(), null, null);
                    list.add(level2);
                });
            }
        });
        return list;
    }
    /**
     * Two passes over the rows: parents first, so every parent DTO exists before children are
     * placed, whatever the row order. DTOs are appended to and returned in the passed-in impact
     * list.
     */
    public static List<ImpactDTO> addImpactCategories(List<ImpactDTO> impact, List<ImpactCategory> categories) {

        List<ImpactDTO> response = new ArrayList<>();

        // parent categories
        for (ImpactCategory category : categories) {
            if (category.getParentCategoryId() != null)
                continue;

            ImpactDTO impactDTO = new ImpactDTO(category.getId(),
                    null,
                    category.getActivityConfiguration(),
                    category.getResearcherId(),
                    category.getCategory(),
                    null,
                    0,
                    new ArrayList<>(),
                    null);
            impact.add(impactDTO);
        }

        // sub categories
        for (ImpactCategory category : categories) {
            if (category.getParentCategoryId() == null)
                continue;

            for (ImpactDTO level1 : impact) {
                // A child goes under the first parent with the same type whose category id equals
                // its parent id. Rows with a null or empty subCategory, or with no matching
                // parent, are dropped.
                if (category.getActivityConfiguration().equals(level1.getActivityConfiguration()) &&
                        category.getParentCategoryId().equals(level1.getImpactCategoryId()) &&
                        (category.getSubCategory() != null && !category.getSubCategory().isEmpty())
                ) {
                    level1.getChildren()
                            .add(new ImpactDTO(category.getId(),
                                    level1.getImpactCategoryId(),
                                    category.getActivityConfiguration(),
                                    category.getResearcherId(),
                                    category.getCategory(),
                                    category.getSubCategory(),
                                    0,
                                    new ArrayList<>(),
                                    null));
                    break;
                }
            }
        }

        return impact;
    }

    /**
     * Each work is matched to a parent by type and category id, then to a child by subcategory id.
     * The parent count rises only on a child match. For example, two works in one subcategory give
     * that child a count of 2 and add 2 to the parent. A null type or id on a work throws
     * NullPointerException.
     */
    public static List<ImpactDTO> addImpactWorks(List<ImpactDTO> impact, List<ImpactWork> impactWorks) {
        for (ImpactWork work : impactWorks) {
            for (ImpactDTO level1 : impact) {
                if (work.getActivityConfiguration().equals(level1.getActivityConfiguration()) &&
                        work.getCategoryId().equals(level1.getImpactCategoryId())) {
                    for (ImpactDTO level2 : level1.getChildren()) {
                        if (work.getSubCategoryId().equals(level2.getImpactCategoryId())) {
                            level1.setCountWorks(level1.getCountWorks() + 1);
                            // Children built by addImpactCategories pass null here, so the list is
                            // created on first use.
                            if (level2.getImpactWorks() == null)
                                level2.setImpactWorks(new ArrayList<>());
                            level2.getImpactWorks().add(work);
                            level2.setCountWorks(level2.getCountWorks()+1);
                            break;
                        }
                    }
                    // Stops at the first matching parent even if no child matched, so each work
                    // counts at most once.
                    break;
                }
            }
        }
        return impact;
    }
}
