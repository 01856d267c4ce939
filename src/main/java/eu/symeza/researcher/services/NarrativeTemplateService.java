/*
 * Stores narrative templates through a repository, converting between DTOs and entities with the
 * mapper, and turns missing rows into NOT_FOUND ResponseStatusExceptions. Before each save,
 * createTemplate and updateTemplate call wireChildBackReferences, so every author and affiliation
 * points back at its parent.
 */
package eu.symeza.researcher.services;

import eu.symeza.researcher.dto.NarrativeTemplateDTO;
import eu.symeza.researcher.mapper.NarrativeTemplateMapper;
import eu.symeza.researcher.postgresql.NarrativeTemplate;
import eu.symeza.researcher.postgresql.NarrativeTemplateAuthor;
import eu.symeza.researcher.repositories.NarrativeTemplateRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class NarrativeTemplateService {

    @Autowired
    NarrativeTemplateRepository narrativeTemplateRepository;

    @Autowired
    NarrativeTemplateMapper narrativeTemplateMapper;

    public NarrativeTemplateDTO createTemplate(NarrativeTemplateDTO dto) {
        NarrativeTemplate entity = narrativeTemplateMapper.toNarrativeTemplate(dto);
        wireChildBackReferences(entity);
        return narrativeTemplateMapper.toNarrativeTemplateDTO(narrativeTemplateRepository.save(entity));
    }

    /**
     * Copies fields from the DTO onto the loaded entity through the mapper, then handles authors
     * separately. A null author list leaves the stored authors untouched, while any non-null list,
     * including an empty one, replaces all of them.
     */
    public NarrativeTemplateDTO updateTemplate(Long id, NarrativeTemplateDTO dto) {
        NarrativeTemplate entity = narrativeTemplateRepository.findById(id)
                .orElseThrow(() -> new ResponseStatusException(
                        HttpStatus.NOT_FOUND, "NarrativeTemplate " + id + " not found"));

        narrativeTemplateMapper.updateNarrativeTemplateFromDto(dto, entity);

        if (dto.getAuthors() != null) {
            // The existing collection is cleared and refilled rather than replaced, so the entity
            // keeps the same collection instance.
            entity.getAuthors().clear();
            List<NarrativeTemplateAuthor> mappedAuthors = narrativeTemplateMapper.toAuthors(dto.getAuthors());
            if (mappedAuthors != null) {
                entity.getAuthors().addAll(mappedAuthors);
            }
        }

        wireChildBackReferences(entity);
        return narrativeTemplateMapper.toNarrativeTemplateDTO(narrativeTemplateRepository.save(entity));
    }

    public NarrativeTemplateDTO getTemplate(Long id) {
        return narrativeTemplateRepository.findById(id)
                .map(narrativeTemplateMapper::toNarrativeTemplateDTO)
                .orElseThrow(() -> new ResponseStatusException(
                        HttpStatus.NOT_FOUND, "NarrativeTemplate " + id + " not found"));
    }

    public List<NarrativeTemplateDTO> getAllTemplates() {
        return narrativeTemplateRepository.findAll().stream()
                .map(narrativeTemplateMapper::toNarrativeTemplateDTO)
                .toList();
    }

    /**
     * When several templates share a modelId, the first one the repository returns is used, and no
     * order is requested here.
     */
    public NarrativeTemplateDTO getByModelId(String modelId) {
        List<NarrativeTemplate> matches = narrativeTemplateRepository.findByModelId(modelId);
        if (matches.isEmpty()) {
            throw new ResponseStatusException(
                    HttpStatus.NOT_FOUND, "NarrativeTemplate with modelId " + modelId + " not found");
        }
        return narrativeTemplateMapper.toNarrativeTemplateDTO(matches.get(0));
    }

    /**
     * Checking existence first turns an unknown id into a NOT_FOUND error instead of leaving its
     * handling to deleteById.
     */
    public void deleteTemplate(Long id) {
        if (!narrativeTemplateRepository.existsById(id)) {
            throw new ResponseStatusException(
                    HttpStatus.NOT_FOUND, "NarrativeTemplate " + id + " not found");
        }
        narrativeTemplateRepository.deleteById(id);
    }

    /**
     * Sets the parent link on each author and on each of that author's affiliations, so newly
     * mapped children refer to this template before it is saved. Null author or affiliation lists
     * are skipped.
     */
    private void wireChildBackReferences(NarrativeTemplate template) {
        if (template.getAuthors() == null) {
            return;
        }
        for (NarrativeTemplateAuthor author : template.getAuthors()) {
            author.setNarrativeTemplate(template);
            if (author.getAffiliations() != null) {
                author.getAffiliations().forEach(aff -> aff.setAuthor(author));
            }
        }
    }
}
