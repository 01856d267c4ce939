package eu.symeza.researcher.services;

import eu.symeza.researcher.dto.ResearcherSkillDTO;
import eu.symeza.researcher.dto.SkillEvidenceDTO;
import eu.symeza.researcher.mapper.ResearcherSkillMapper;
import eu.symeza.researcher.mapper.SkillEvidenceMapper;
import eu.symeza.researcher.postgresql.ResearcherSkill;
import eu.symeza.researcher.postgresql.SkillEvidence;
import eu.symeza.researcher.repositories.ResearcherProfileRepository;
import eu.symeza.researcher.repositories.ResearcherSkillRepository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityNotFoundException;
import jakarta.persistence.PersistenceContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ResearcherSkillService {

	private final ResearcherSkillRepository researcherSkillRepository;
	private final ResearcherSkillMapper researcherSkillMapper;
	private final SkillEvidenceMapper skillEvidenceMapper;
	private final ResearcherProfileRepository researcherProfileRepository;
	private final SkillEvidenceService skillEvidenceService;

	@PersistenceContext
	private EntityManager entityManager;

	public List<ResearcherSkillDTO> findAll() {
		return researcherSkillRepository.findAll().stream().map(researcherSkillMapper::toDTO).collect(Collectors.toList());
	}

	public ResearcherSkillDTO findById(Long id) {
		return researcherSkillRepository.findById(id).map(researcherSkillMapper::toDTO)
				.orElseThrow(() -> new EntityNotFoundException("ResearcherSkill not found with id: " + id));
	}

	public List<ResearcherSkillDTO> findByResearcherId(Long researcherId) {
		return researcherSkillRepository.findByResearcherId(researcherId).stream()
				.map(researcherSkillMapper::toDTO).collect(Collectors.toList());
	}

	@Transactional
	public ResearcherSkillDTO save(ResearcherSkillDTO researcherSkillDTO) {
		// A null evidence list skips both checks; the type check runs first so every entry is
		// known to be well-formed before the ownership queries run.
		if (researcherSkillDTO.getEvidence() != null) {
			researcherSkillDTO.getEvidence().forEach(SkillEvidenceService::validate);
			// Unlike update, the owner here is whatever researcherId the caller sent, so evidence
			// is checked against that id.
			skillEvidenceService.validateOwnershipBatch(researcherSkillDTO.getResearcherId(),
					researcherSkillDTO.getEvidence());
		}
		ResearcherSkill researcherSkill = researcherSkillMapper.toEntity(researcherSkillDTO);
		if (researcherSkill.getEvidence() != null) {
			for (SkillEvidence ev : researcherSkill.getEvidence()) {
				ev.setResearcherSkill(researcherSkill);
			}
		}
		researcherSkill = researcherSkillRepository.save(researcherSkill);
		return researcherSkillMapper.toDTO(researcherSkill);
	}

	/**
	 * Update an existing ResearcherSkill. The researcher link is server-authoritative; the
	 * incoming DTO's researcherId is ignored and overwritten with the parent's owner derived
	 * internally. Each linked evidence is validated and ownership-checked against the parent.
	 */
	@Transactional
	public ResearcherSkillDTO update(Long id, ResearcherSkillDTO researcherSkillDTO) {
		// Resolving the owner first makes a missing id fail before the DTO is touched, and yields
		// the researcher that evidence ownership is checked against.
		Long ownerResearcherId = researcherSkillRepository.findResearcherIdById(id)
				.orElseThrow(() -> new EntityNotFoundException("ResearcherSkill not found with id: " + id));

		researcherSkillDTO.setId(id);
		// Overwrite any caller-supplied researcherId: the link is authoritative.
		researcherSkillDTO.setResearcherId(ownerResearcherId);
		if (researcherSkillDTO.getEvidence() != null) {
			researcherSkillDTO.getEvidence().forEach(SkillEvidenceService::validate);
			skillEvidenceService.validateOwnershipBatch(ownerResearcherId, researcherSkillDTO.getEvidence());
		}
		ResearcherSkill researcherSkill = researcherSkillMapper.toEntity(researcherSkillDTO);
		if (researcherSkill.getEvidence() != null) {
			for (SkillEvidence ev : researcherSkill.getEvidence()) {
				ev.setResearcherSkill(researcherSkill);
			}
		}
		researcherSkill = researcherSkillRepository.save(researcherSkill);
		return researcherSkillMapper.toDTO(researcherSkill);
	}

	/**
	 * Attaches several new skills to a researcher in one call. Fails if the list is empty
	 * or if any of the skills is already attached to the researcher.
	 */
	@Transactional
	public List<ResearcherSkillDTO> saveAll(Long researcherId, List<ResearcherSkillDTO> dtos) {
		// A null or empty list is rejected here, while replaceAll treats null as empty and so
		// detaches every skill.
		if (dtos == null || dtos.isEmpty()) {
			throw new IllegalArgumentException("Bulk skill list cannot be empty");
		}
		if (!researcherProfileRepository.existsById(researcherId)) {
			throw new EntityNotFoundException("Researcher not found with id: " + researcherId);
		}
		validateBatch(researcherId, dtos);

		// The conflict check runs against rows that are already stored; duplicates inside the
		// payload itself are caught earlier by validateBatch.
		Set<Long> existingSkillIds = researcherSkillRepository.findByResearcherId(researcherId).stream()
				.map(rs -> rs.getSkill().getId()).collect(Collectors.toSet());
		List<Long> conflicts = dtos.stream()
				.map(d -> d.getSkill().getId()).filter(existingSkillIds::contains)
				.collect(Collectors.toList());
		if (!conflicts.isEmpty()) {
			throw new IllegalArgumentException("Skills already attached to this researcher: " + conflicts);
		}

		List<ResearcherSkill> entities = dtos.stream().map(dto -> {
			// Clearing the id forces an insert, so a caller cannot use this call to overwrite an
			// existing row through a supplied id.
			dto.setId(null);
			dto.setResearcherId(researcherId);
			ResearcherSkill rs = researcherSkillMapper.toEntity(dto);
			if (rs.getEvidence() != null) {
				// Evidence rows need their back-reference to the parent set before saving, or they
				// would be stored without a parent link.
				rs.getEvidence().forEach(ev -> ev.setResearcherSkill(rs));
			}
			return rs;
		}).collect(Collectors.toList());
		return researcherSkillRepository.saveAll(entities).stream()
				.map(researcherSkillMapper::toDTO).collect(Collectors.toList());
	}

	/**
	 * Replaces the whole set of skills attached to a researcher in one call.
	 *
	 * <p>Behavior: every entry adds or updates an attached skill (matched by {@code skill.id}).
	 * Skills attached to the researcher but omitted from the payload are detached.
	 *
	 * <p>Atomic: the whole call runs in a single transaction - failure rolls back all changes
	 * including prior upserts and deletes.
	 *
	 * @return the full skill list for the researcher after the operation, mapped to DTOs
	 */
	@Transactional
	public List<ResearcherSkillDTO> replaceAll(Long researcherId, List<ResearcherSkillDTO> dtos) {
		// A null payload is treated as an empty set, so every attached skill is detached.
		if (dtos == null) {
			dtos = List.of();
		}
		if (!researcherProfileRepository.existsById(researcherId)) {
			throw new EntityNotFoundException("Researcher not found with id: " + researcherId);
		}
		// Pre-validate batch (full DTO validation + ownership check) before any write occurs.
		validateBatch(researcherId, dtos);

		List<ResearcherSkill> existing = researcherSkillRepository.findByResearcherId(researcherId);
		// toMap would throw on two rows with the same skill id; this relies on a researcher having
		// each skill at most once.
		Map<Long, ResearcherSkill> existingBySkillId = existing.stream()
				.collect(Collectors.toMap(rs -> rs.getSkill().getId(), Function.identity()));
		Set<Long> incomingSkillIds = dtos.stream()
				.map(d -> d.getSkill().getId()).collect(Collectors.toSet());

		// Step 1: detach all rows that are not in the new set. We flush here so the delete
		// statement is sent to the DB before any save() issued below.
		List<ResearcherSkill> toDelete = existing.stream()
				.filter(rs -> !incomingSkillIds.contains(rs.getSkill().getId()))
				.collect(Collectors.toList());
		// Example: stored skills {1,2,3} and payload {2,4} delete 1 and 3, update 2 in place and
		// insert 4.
		if (!toDelete.isEmpty()) {
			researcherSkillRepository.deleteAll(toDelete);
			// The flush sends the deletes before the inserts below, so a unique constraint on
			// researcher and skill does not see an old and a new row together.
			researcherSkillRepository.flush();
		}

		// Step 2: upsert each entry - update kept skills in place, create new rows otherwise.
		List<ResearcherSkill> result = new ArrayList<>(dtos.size());
		for (ResearcherSkillDTO dto : dtos) {
			Long skillId = dto.getSkill().getId();
			ResearcherSkill kept = existingBySkillId.get(skillId);
			ResearcherSkill toSave;
			// Kept rows are updated in place rather than remapped from the DTO, so the managed
			// entity and its evidence collection stay the ones the session tracks.
			if (kept != null) {
				// Update path: keep the existing managed row, overwrite its notes, and
				// replace evidence with the declared set.
				applyToExisting(kept, dto);
				toSave = kept;
			} else {
				// Create path: safe to use the mapper because the row is fresh and not
				// currently managed.
				dto.setId(null);
				dto.setResearcherId(researcherId);
				ResearcherSkill fresh = researcherSkillMapper.toEntity(dto);
				if (fresh.getEvidence() != null) {
					fresh.getEvidence().forEach(ev -> ev.setResearcherSkill(fresh));
				}
				toSave = fresh;
			}
			result.add(researcherSkillRepository.save(toSave));
		}
		// Flushing before clear() matters: clearing first would drop the pending inserts and
		// updates unsent.
		researcherSkillRepository.flush();

		// Clear the persistence context so the subsequent fetch returns the canonical
		// post-save state from the DB instead of the now-stale in-session entities.
		// Re-fetch with evidence loaded so the response carries the evidence set per skill.
		entityManager.clear();
		List<ResearcherSkill> resultAfter = researcherSkillRepository.findByResearcherIdWithEvidence(researcherId);
		return resultAfter.stream().map(researcherSkillMapper::toDTO).collect(Collectors.toList());
	}

	/**
	 * Apply an entry of a bulk call to an existing managed ResearcherSkill.
	 *
	 * <p>Evidence is replaced with the declared set: old entries are cleared and the declared
	 * entries are added as new rows from the mapper output.
	 */
	private void applyToExisting(ResearcherSkill existing, ResearcherSkillDTO dto) {
		existing.setNotes(dto.getNotes());

		// Clearing the collection and re-adding new rows depends on the mapping removing orphaned
		// evidence; the previous rows are not deleted explicitly here.
		existing.getEvidence().clear();
		if (dto.getEvidence() != null) {
			for (SkillEvidenceDTO eDto : dto.getEvidence()) {
				SkillEvidence ev = skillEvidenceMapper.toEntity(eDto);
				// A null id makes every declared entry a new row, even if the caller sent the id
				// of an existing evidence.
				ev.setId(null);
				ev.setResearcherSkill(existing);
				existing.getEvidence().add(ev);
			}
		}
	}

	/**
	 * Pre-validates every entry of a bulk call before any DB write.
	 *
	 * <ul>
	 *   <li>skill.id required</li>
	 *   <li>no duplicate skill.id within the payload</li>
	 *   <li>per-entry evidence type-correctness (via {@link SkillEvidenceService#validate})</li>
	 *   <li>batched ownership check: every ACTIVITY/FUNDING evidence id is verified
	 *       to belong to the researcher in at most two queries, regardless of payload size</li>
	 * </ul>
	 */
	private void validateBatch(Long researcherId, List<ResearcherSkillDTO> dtos) {
		// Every entry is checked before any error is raised, so one message lists all duplicate
		// skill ids rather than only the first.
		Set<Long> seen = new LinkedHashSet<>();
		Set<Long> duplicates = new HashSet<>();
		List<SkillEvidenceDTO> allEvidence = new ArrayList<>();
		for (ResearcherSkillDTO dto : dtos) {
			// A missing skill, not just a missing id, is reported as the same error, which keeps
			// later getSkill().getId() calls in replaceAll and saveAll from failing on null.
			Long sid = dto.getSkill() == null ? null : dto.getSkill().getId();
			if (sid == null) {
				throw new IllegalArgumentException("skill.id is required for every entry");
			}
			if (!seen.add(sid)) {
				duplicates.add(sid);
			}
			if (dto.getEvidence() != null) {
				dto.getEvidence().forEach(SkillEvidenceService::validate);
				allEvidence.addAll(dto.getEvidence());
			}
		}
		if (!duplicates.isEmpty()) {
			throw new IllegalArgumentException("Duplicate skill.id in batch: " + duplicates);
		}
		// Evidence from all entries is pooled so ownership takes at most two queries for the whole
		// payload.
		skillEvidenceService.validateOwnershipBatch(researcherId, allEvidence);
	}

	@Transactional
	public void delete(Long id) {
		if (!researcherSkillRepository.existsById(id)) {
			throw new EntityNotFoundException("ResearcherSkill not found with id: " + id);
		}
		researcherSkillRepository.deleteById(id);
	}
}
