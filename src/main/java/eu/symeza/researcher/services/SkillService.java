/*
 * Serves skills as DTOs through the skill repository and mapper, with lookups by id and by
 * category, plus save and delete. A separate read gathers skill evidence across all researchers
 * for one skill, using the evidence repository and evidence mapper. Writes map the DTO to an
 * entity, persist it and map the saved instance back.
 */
package eu.symeza.researcher.services;

import eu.symeza.researcher.dto.SkillDTO;
import eu.symeza.researcher.dto.SkillEvidenceDTO;
import eu.symeza.researcher.mapper.SkillEvidenceMapper;
import eu.symeza.researcher.mapper.SkillMapper;
import eu.symeza.researcher.postgresql.Skill;
import eu.symeza.researcher.repositories.SkillEvidenceRepository;
import eu.symeza.researcher.repositories.SkillRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class SkillService {

	private final SkillRepository skillRepository;
	private final SkillMapper skillMapper;
	private final SkillEvidenceRepository skillEvidenceRepository;
	private final SkillEvidenceMapper skillEvidenceMapper;

	public List<SkillDTO> findAll() {
		return skillRepository.findAll().stream().map(skillMapper::toDTO).collect(Collectors.toList());
	}

	/**
	 * The category id is not checked, so an unknown category yields an empty list rather than an
	 * exception.
	 */
	public List<SkillDTO> findByCategoryId(Long categoryId) {
		return skillRepository.findByCategoryId(categoryId).stream().map(skillMapper::toDTO)
				.collect(Collectors.toList());
	}

	public SkillDTO findById(Long id) {
		return skillRepository.findById(id).map(skillMapper::toDTO)
				.orElseThrow(() -> new EntityNotFoundException("Skill not found with id: " + id));
	}

	/**
	 * Returns the evidence of every researcher_skill whose skill is the one requested,
	 * across all researchers.
	 */
	public List<SkillEvidenceDTO> findEvidenceBySkillId(Long skillId) {
		// Separates a missing skill, which throws, from a known skill with no evidence, which
		// returns an empty list.
		if (!skillRepository.existsById(skillId)) {
			throw new EntityNotFoundException("Skill not found with id: " + skillId);
		}
		// Evidence is looked up through its parent researcher skill's skill id, so rows from every
		// researcher holding this skill are included.
		return skillEvidenceRepository.findByResearcherSkillSkillId(skillId).stream()
				.map(skillEvidenceMapper::toDTO).collect(Collectors.toList());
	}

	@Transactional
	public SkillDTO save(SkillDTO skillDTO) {
		Skill skill = skillMapper.toEntity(skillDTO);
		// The DTO is built from the saved instance, so an id assigned on insert is returned.
		skill = skillRepository.save(skill);
		return skillMapper.toDTO(skill);
	}

	@Transactional
	public void delete(Long id) {
		// Checked first so that an unknown id fails with EntityNotFoundException naming the id.
		if (!skillRepository.existsById(id)) {
			throw new EntityNotFoundException("Skill not found with id: " + id);
		}
		skillRepository.deleteById(id);
	}
}
