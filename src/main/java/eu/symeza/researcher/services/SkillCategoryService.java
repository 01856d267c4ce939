/*
 * Manages skill categories by fetching or saving them through the repository and converting
 * between entities and DTOs with the mapper in both directions. Reads return DTOs. A save maps the
 * incoming DTO to an entity, persists it and maps the result back. The nested variant pairs a
 * dedicated repository query with the hierarchy mapping.
 */
package eu.symeza.researcher.services;

import eu.symeza.researcher.dto.SkillCategoryDTO;
import eu.symeza.researcher.dto.SkillCategoryHierarchyDTO;
import eu.symeza.researcher.mapper.SkillCategoryMapper;
import eu.symeza.researcher.postgresql.SkillCategory;
import eu.symeza.researcher.repositories.SkillCategoryRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class SkillCategoryService {

	private final SkillCategoryRepository skillCategoryRepository;
	private final SkillCategoryMapper skillCategoryMapper;

	public List<SkillCategoryDTO> findAll() {
		return skillCategoryRepository.findAll().stream().map(skillCategoryMapper::toDTO).collect(Collectors.toList());
	}

	/**
	 * Returns all categories with their attached skills nested via
	 * {@link SkillCategoryHierarchyDTO}.
	 */
	public List<SkillCategoryHierarchyDTO> findAllWithSkills() {
		return skillCategoryRepository.findAllWithSkills().stream()
				.map(skillCategoryMapper::toHierarchyDTO).collect(Collectors.toList());
	}

	public SkillCategoryDTO findById(Long id) {
		// An empty Optional becomes EntityNotFoundException carrying the requested id.
		return skillCategoryRepository.findById(id).map(skillCategoryMapper::toDTO)
				.orElseThrow(() -> new EntityNotFoundException("SkillCategory not found with id: " + id));
	}

	@Transactional
	public SkillCategoryDTO save(SkillCategoryDTO skillCategoryDTO) {
		SkillCategory skillCategory = skillCategoryMapper.toEntity(skillCategoryDTO);
		// The response is built from the instance save returns, so an id assigned on insert
		// appears in the returned DTO.
		skillCategory = skillCategoryRepository.save(skillCategory);
		return skillCategoryMapper.toDTO(skillCategory);
	}

	@Transactional
	public void delete(Long id) {
		// Checked first so that an unknown id fails with EntityNotFoundException naming the id.
		if (!skillCategoryRepository.existsById(id)) {
			throw new EntityNotFoundException("SkillCategory not found with id: " + id);
		}
		skillCategoryRepository.deleteById(id);
	}
}
