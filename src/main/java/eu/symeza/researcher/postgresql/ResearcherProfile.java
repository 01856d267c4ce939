/*
 * Maps one researcher row to a JPA entity holding identity fields, name and biography text with
 * their source labels, social handles, and owned child collections. Lombok generates accessors,
 * equality, constructors and a builder; Hibernate fills the key and timestamps when the row is
 * written.
 */
package eu.symeza.researcher.postgresql;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
@Table(name = "researcher")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ResearcherProfile {
    /**
     * The database assigns the key on insert, so a new profile has a null id until it is persisted
     * and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Long id;
    @Column(columnDefinition = "TEXT")
    String bio;
    @Column(name = "openaire_id", length = 255)
    String openaireId;
    /**
     * Hibernate sets this on insert, and updatable = false keeps later updates from overwriting
     * it.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    Instant createdAt;
    /**
     * Hibernate refreshes this each time the row is updated.
     */
    @UpdateTimestamp
    @Column(name = "updated_at")
    Instant updatedAt;
    @Column(length = 255)
    String source;
    /**
     * Starts as true when an instance comes from the no-argument constructor.
     */
    @Column(name = "profile_visibility")
    Boolean profileVisibility = true;
    @Column(length = 255)
    String orcid;
    @Column(length = 255)
    String fullname;
    @Column(length = 255)
    String firstname;
    @Column(length = 255)
    String lastname;
    @Column(name = "fullname_source", length = 255)
    String fullnameSource;
    @Column(name = "bio_source", length = 255)
    String bioSource;
    @Column(name = "title", length = 255)
    String title;
    @Column(columnDefinition = "TEXT")
    String image;
    @Column(length = 255)
    String location;
    @Column(length = 255)
    String organization;
    @Column(length = 255)
    String linkedin;
    @Column(length = 255)
    String mastodon;
    @Column(length = 255)
    String bluesky;
    @Column(length = 255)
    String twitter;
    @Column(length = 255)
    String github;
    /**
     * The child's researcher field holds the foreign key, so it must be set for the link to be
     * saved. With orphan removal, dropping an email from this list deletes its row.
     */
    @OneToMany(mappedBy = "researcher", cascade = CascadeType.ALL, orphanRemoval = true)
    List<ResearcherEmail> emails = new ArrayList<>();
    @OneToMany(mappedBy = "researcher", cascade = CascadeType.ALL, orphanRemoval = true)
    List<ResearcherPid> pids = new ArrayList<>();
    /**
     * Without orphan removal, taking an activity out of this list leaves its row in place, though
     * deleting the profile still cascades to it.
     */
    @OneToMany(mappedBy = "researcher", cascade = CascadeType.ALL, orphanRemoval = false)
    List<Activity> activities = new ArrayList<>();
    @OneToMany(mappedBy = "researcher", cascade = CascadeType.ALL, orphanRemoval = false)
    List<Funding> fundings = new ArrayList<>();
    @OneToMany(mappedBy = "researcher", cascade = CascadeType.ALL, orphanRemoval = false)
    List<TimePeriod> timeline = new ArrayList<>();
    @OneToMany(mappedBy = "researcher", cascade = CascadeType.ALL, orphanRemoval = true)
    List<ResearcherSkill> skills = new ArrayList<>();
    @Column(name = "network_job_id", length = 255)
    String networkJobId;
    @Column(name = "model_id", length = 255)
    String modelId;
}
