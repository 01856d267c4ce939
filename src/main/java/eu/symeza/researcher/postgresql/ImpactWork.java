/*
 * Persists one impact work as a flat row: the owning researcher as a plain id rather than a
 * relation, its impact type in activityConfiguration (the tests use 19, 21 and 31), its category
 * placement, and a title, link and year.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;

/**
 * A work filed under an impact category (categoryId) and one of its sub-categories
 * (subCategoryId); the names of both are kept beside their ids.
 */
@Entity
@Table(name = "impact_work")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ImpactWork {

    /**
     * Assigned by the database on insert, so it is null on a work built but not yet saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long researcherId;

    @Column(name = "activity_configuration")
    private Long activityConfiguration;

    private Long categoryId;

    private Long subCategoryId;

    private String category;

    private String subCategory;

    private String title;

    /**
     * A TEXT column, so long links are not bound by a varchar length.
     */
    @Column(columnDefinition = "TEXT")
    private String url;

    private Integer year;

    /**
     * Hibernate fills this on the first insert, and updatable = false keeps later saves from
     * changing it.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private Instant createdAt;
}
