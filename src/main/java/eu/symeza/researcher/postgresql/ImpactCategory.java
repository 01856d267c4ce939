/*
 * Maps one row of the impact_category table to a JPA entity whose accessors, equality,
 * constructors and builder come from Lombok, while the database assigns the id and Hibernate
 * stamps creation and update times.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
@Table(name = "impact_category")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ImpactCategory {

    /**
     * Stays null until the row is inserted, because the identity column produces the value.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @NotNull
    private Long researcherId;

    @NotNull
    @Column(name = "activity_configuration")
    private Long activityConfiguration;

    @NotNull
    private String category;

    private String subCategory;

    /**
     * Held as a bare number, so JPA loads no parent entity from it.
     */
    private Long parentCategoryId;

    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private Instant createdAt;

    @UpdateTimestamp
    @Column(name = "updated_at")
    private Instant updatedAt;
}
