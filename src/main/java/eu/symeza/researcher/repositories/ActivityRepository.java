/*
 * Spring Data JPA access to Activity rows with Long ids, mostly filtered by researcher id and by
 * date windows. Methods without @Query get their query from the method name, while annotated
 * methods run the JPQL shown.
 */
package eu.symeza.researcher.repositories;

import eu.symeza.researcher.postgresql.Activity;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ActivityRepository extends JpaRepository<Activity, Long> {
    List<Activity> findByResearcherId(Long researcherId);

    boolean existsByIdAndResearcherId(Long id, Long researcherId);

    /**
     * Returns only those of the given ids that belong to the researcher, so a caller can compare
     * the result with its input to find foreign or unknown ids, which are simply absent.
     */
    @Query("SELECT a.id FROM Activity a WHERE a.researcher.id = :researcherId AND a.id IN :ids")
    List<Long> findOwnedIds(Long researcherId, Collection<Long> ids);

    List<Activity> findByActivityConfigurationAndResearcherId(Long activityConfigurationId, Long researcherId);

    /**
     * Plain interval overlap: an activity counts when it starts by endDate and ends on or after
     * startDate, so a row with either date null never matches here.
     */
    @Query("SELECT a FROM Activity a WHERE (a.fromDate <= :endDate AND a.toDate >= :startDate)")
    List<Activity> findActivitiesByYearRange(LocalDate startDate, LocalDate endDate);

    /**
     * Three cases: both dates set and overlapping the window, only fromDate set and inside it, or
     * only toDate set and inside it. For a window of 2020-01-01 to 2020-12-31, an open-ended row
     * starting 2019-06-01 is dropped because its fromDate is before startDate.
     */
    @Query("SELECT a FROM Activity a WHERE ((a.fromDate <= :endDate AND a.toDate >= :startDate) OR (a.toDate IS NULL and a.fromDate >= :startDate and a.fromDate <= :endDate) OR (a.fromDate IS NULL and a.toDate >= :startDate and a.toDate <= :endDate))" +
            " AND (a.researcher.id = :researcherId)")
    List<Activity> findByResearcherIdAndYearRange(Long researcherId, LocalDate startDate, LocalDate endDate);

    @Query("SELECT a FROM Activity a WHERE ((a.fromDate <= :endDate AND a.toDate >= :startDate) OR (a.toDate IS NULL and a.fromDate >= :startDate and a.fromDate <= :endDate) OR (a.fromDate IS NULL and a.toDate >= :startDate and a.toDate <= :endDate))" +
            " AND (a.researcher.id = :researcherId AND a.activityConfiguration = :activityConfigurationId)")
    List<Activity> findByActivityConfigurationAndResearcherIdAndYearRange(Long activityConfigurationId, Long researcherId, LocalDate startDate, LocalDate endDate);

    @Query("SELECT MIN(a.fromDate) FROM Activity a WHERE a.researcher.id = :researcherId")
    LocalDate findEarliestFromDateByResearcher(Long researcherId);

    @Query("SELECT DISTINCT YEAR(a.fromDate) FROM Activity a WHERE a.researcher.id = :researcherId AND a.fromDate IS NOT NULL ORDER BY YEAR(a.fromDate)")
    List<Integer> findAllYears(Long researcherId);

    @Query("SELECT MIN(a.fromDate) FROM Activity a")
    LocalDate findEarliestFromDate();

    @Query("SELECT a.fromDate FROM Activity a")
    List<LocalDate> findAllFromDates();
}
