package eu.symeza.researcher.services;

import eu.symeza.researcher.dto.SkillEvidenceDTO;
import eu.symeza.researcher.mapper.SkillEvidenceMapper;
import eu.symeza.researcher.postgresql.EvidenceType;
import eu.symeza.researcher.postgresql.SkillEvidence;
import eu.symeza.researcher.repositories.ActivityRepository;
import eu.symeza.researcher.repositories.FundingRepository;
import eu.symeza.researcher.repositories.ResearcherSkillRepository;
import eu.symeza.researcher.repositories.SkillEvidenceRepository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityNotFoundException;
import jakarta.persistence.PersistenceContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class SkillEvidenceService {

	private final SkillEvidenceRepository skillEvidenceRepository;
	private final SkillEvidenceMapper skillEvidenceMapper;
	private final ResearcherSkillRepository researcherSkillRepository;
	private final ActivityRepository activityRepository;
	private final FundingRepository fundingRepository;

	@PersistenceContext
	private EntityManager entityManager;

	public SkillEvidenceDTO findById(Long id) {
		return skillEvidenceRepository.findById(id).map(skillEvidenceMapper::toDTO)
				.orElseThrow(() -> new EntityNotFoundException("SkillEvidence not found with id: " + id));
	}

	public List<SkillEvidenceDTO> findByResearcherSkillId(Long researcherSkillId) {
		if (!researcherSkillRepository.existsById(researcherSkillId)) {
			throw new EntityNotFoundException("ResearcherSkill not found with id: " + researcherSkillId);
		}
		return skillEvidenceRepository.findByResearcherSkillId(researcherSkillId).stream()
				.map(skillEvidenceMapper::toDTO).collect(Collectors.toList());
	}

	@Transactional
	public SkillEvidenceDTO save(SkillEvidenceDTO skillEvidenceDTO) {
		validate(skillEvidenceDTO);
		// Ownership is checked against the researcher of the parent skill named in the DTO; an
		// unknown parent id fails before anything is saved.
		Long ownerResearcherId = researcherSkillRepository.findResearcherIdById(skillEvidenceDTO.getResearcherSkillId())
				.orElseThrow(() -> new EntityNotFoundException(
						"ResearcherSkill not found with id: " + skillEvidenceDTO.getResearcherSkillId()));
		validateOwnership(ownerResearcherId, skillEvidenceDTO);
		SkillEvidence skillEvidence = skillEvidenceMapper.toEntity(skillEvidenceDTO);
		skillEvidence = skillEvidenceRepository.save(skillEvidence);
		return toDtoWithLinks(skillEvidence);
	}

	/**
	 * Update an existing SkillEvidence. The parent ResearcherSkill link is
	 * server-authoritative; the incoming DTO's researcherSkillId is ignored and
	 * overwritten with the existing parent. Type-correctness and ownership are
	 * validated against the loaded parent.
	 */
	@Transactional
	public SkillEvidenceDTO update(Long id, SkillEvidenceDTO skillEvidenceDTO) {
		// Only the parent id is loaded, which is enough to resolve the owner without fetching the
		// full evidence row.
		Long parentSkillId = skillEvidenceRepository.findResearcherSkillIdById(id)
				.orElseThrow(() -> new EntityNotFoundException("SkillEvidence not found with id: " + id));

		skillEvidenceDTO.setId(id);
		// Overwrite any caller-supplied parent id: the link is authoritative.
		skillEvidenceDTO.setResearcherSkillId(parentSkillId);
		// Validation runs after the id and parent are overwritten, so it sees the values that will
		// actually be saved.
		validate(skillEvidenceDTO);

		Long ownerResearcherId = researcherSkillRepository.findResearcherIdById(parentSkillId).orElseThrow(
				() -> new EntityNotFoundException("ResearcherSkill not found with id: " + parentSkillId));
		validateOwnership(ownerResearcherId, skillEvidenceDTO);

		SkillEvidence skillEvidence = skillEvidenceMapper.toEntity(skillEvidenceDTO);
		skillEvidence = skillEvidenceRepository.save(skillEvidence);
		return toDtoWithLinks(skillEvidence);
	}

	/**
	 * Build a fully populated DTO for a freshly saved / updated evidence: the pending
	 * changes are flushed and the entity is refreshed from the DB so its linked
	 * activity / funding are loaded before mapping.
	 */
	private SkillEvidenceDTO toDtoWithLinks(SkillEvidence skillEvidence) {
		// The flush must come before refresh; refreshing unflushed changes would reload the old
		// database state and discard them.
		entityManager.flush();
		entityManager.refresh(skillEvidence);
		return skillEvidenceMapper.toDTO(skillEvidence);
	}

	@Transactional
	public void delete(Long id) {
		if (!skillEvidenceRepository.existsById(id)) {
			throw new EntityNotFoundException("SkillEvidence not found with id: " + id);
		}
		skillEvidenceRepository.deleteById(id);
	}

	/**
	 * Checks that an evidence's type discriminator and its links are consistent.
	 */
	public static void validate(SkillEvidenceDTO dto) {
		EvidenceType type = dto.getType();
		if (type == null) {
			throw new IllegalArgumentException("Evidence type is required (ACTIVITY, FUNDING, or TEXT)");
		}
		// A link object without an id counts as no link, so an empty activity object still fails
		// the ACTIVITY check.
		boolean hasActivity = dto.getActivity() != null && dto.getActivity().getId() != null;
		boolean hasFunding = dto.getFunding() != null && dto.getFunding().getId() != null;
		// A description made only of whitespace counts as missing for TEXT evidence.
		boolean hasDescription = dto.getDescription() != null && !dto.getDescription().isBlank();

		// ACTIVITY and FUNDING evidence may also carry a description; only TEXT evidence requires
		// one.
		switch (type) {
			case ACTIVITY -> {
				if (!hasActivity) {
					throw new IllegalArgumentException("ACTIVITY evidence requires activity.id");
				}
				if (hasFunding) {
					throw new IllegalArgumentException("ACTIVITY evidence cannot have a funding link");
				}
			}
			case FUNDING -> {
				if (!hasFunding) {
					throw new IllegalArgumentException("FUNDING evidence requires funding.id");
				}
				if (hasActivity) {
					throw new IllegalArgumentException("FUNDING evidence cannot have an activity link");
				}
			}
			case TEXT -> {
				if (hasActivity || hasFunding) {
					throw new IllegalArgumentException("TEXT evidence cannot have activity or funding links");
				}
				if (!hasDescription) {
					throw new IllegalArgumentException("TEXT evidence requires a non-empty description");
				}
			}
			default -> {
				// no-op
			}
		}
	}

	/**
	 * Verifies that the Activity / Funding linked by this evidence (if any) belongs to
	 * the same researcher that owns the parent ResearcherSkill.
	 */
	public void validateOwnership(Long ownerResearcherId, SkillEvidenceDTO dto) {
		// A missing type is skipped rather than rejected, so callers must run validate first to
		// refuse it.
		if (dto.getType() == null) {
			return;
		}
		switch (dto.getType()) {
			case ACTIVITY -> {
				Long activityId = dto.getActivity() == null ? null : dto.getActivity().getId();
				// Ownership is one existence query matching both the id and the researcher; an id
				// that does not exist fails the same way as one owned by someone else.
				if (activityId != null
						&& !activityRepository.existsByIdAndResearcherId(activityId, ownerResearcherId)) {
					throw new IllegalArgumentException(
							"Activity " + activityId + " does not belong to researcher " + ownerResearcherId);
				}
			}
			case FUNDING -> {
				Long fundingId = dto.getFunding() == null ? null : dto.getFunding().getId();
				if (fundingId != null
						&& !fundingRepository.existsByIdAndResearcherId(fundingId, ownerResearcherId)) {
					throw new IllegalArgumentException(
							"Funding " + fundingId + " does not belong to researcher " + ownerResearcherId);
				}
			}
			case TEXT -> {
				// no ownership target
			}
			default -> {
			}
		}
	}

	/**
	 * Batched ownership check for many evidences at once. Issues at most one query per
	 * entity type: for N evidences pointing at P distinct Activities and Q distinct
	 * Fundings, the total number of round-trips is at most 2 (one to load every owned
	 * Activity id, one to load every owned Funding id), independent of N.
	 */
	public void validateOwnershipBatch(Long ownerResearcherId, Collection<SkillEvidenceDTO> evidences) {
		if (evidences == null || evidences.isEmpty()) {
			return;
		}
		// Sets merge repeated ids, so ten entries that cite the same activity lead to one id in
		// the query.
		Set<Long> activityIds = new HashSet<>();
		Set<Long> fundingIds = new HashSet<>();
		for (SkillEvidenceDTO dto : evidences) {
			if (dto.getType() == null) {
				continue;
			}
			switch (dto.getType()) {
				case ACTIVITY -> {
					if (dto.getActivity() != null && dto.getActivity().getId() != null) {
						activityIds.add(dto.getActivity().getId());
					}
				}
				case FUNDING -> {
					if (dto.getFunding() != null && dto.getFunding().getId() != null) {
						fundingIds.add(dto.getFunding().getId());
					}
				}
				default -> {
				}
			}
		}
		if (!activityIds.isEmpty()) {
			// Every requested id missing from the owned result fails; the first one met in set
			// order is the one reported.
			Set<Long> owned = new HashSet<>(
					activityRepository.findOwnedIds(ownerResearcherId, activityIds));
			for (Long id : activityIds) {
				if (!owned.contains(id)) {
					throw new IllegalArgumentException(
							"Activity " + id + " does not belong to researcher " + ownerResearcherId);
				}
			}
		}
		if (!fundingIds.isEmpty()) {
			Set<Long> owned = new HashSet<>(
					fundingRepository.findOwnedIds(ownerResearcherId, fundingIds));
			for (Long id : fundingIds) {
				if (!owned.contains(id)) {
					throw new IllegalArgumentException(
							"Funding " + id + " does not belong to researcher " + ownerResearcherId);
				}
			}
		}
	}
}
