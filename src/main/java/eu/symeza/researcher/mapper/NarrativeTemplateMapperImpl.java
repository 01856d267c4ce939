/*
 * Converts narrative templates between the DTO and the persistence entity in both directions, and
 * applies partial updates from a DTO onto an existing entity. Whole-template conversions pass
 * their author lists to the list helpers. Those call the single-author converters, which pass
 * affiliation lists to the affiliation list helpers, so a template, its authors and their
 * affiliations are converted in one nested pass. Each method returns null, or does nothing for the
 * update, when its main argument is null. Non-null string lists are copied into new ArrayLists
 * rather than shared between the two objects.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.NarrativeTemplateDTO;
import eu.symeza.researcher.postgresql.NarrativeTemplate;
import eu.symeza.researcher.postgresql.NarrativeTemplateAffiliation;
import eu.symeza.researcher.postgresql.NarrativeTemplateAuthor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so it can be injected wherever NarrativeTemplateMapper is required;
 * it has no fields, so calls share no mutable state.
 */
@Component
public class NarrativeTemplateMapperImpl implements NarrativeTemplateMapper {

    /**
     * Builds a new entity from a DTO. The DTO's id, registeredAt and modifiedAt are not passed to
     * the builder, so a client-supplied id or timestamp does not reach the built entity through
     * this method.
     */
    @Override
    public NarrativeTemplate toNarrativeTemplate(NarrativeTemplateDTO dto) {
        if ( dto == null ) {
            return null;
        }

        NarrativeTemplate.NarrativeTemplateBuilder narrativeTemplate = NarrativeTemplate.builder();

        // Scalar properties go to the builder unchanged, nulls included; no value is checked or
        // converted.
        narrativeTemplate.modelId( dto.getModelId() );
        narrativeTemplate.title( dto.getTitle() );
        narrativeTemplate.doi( dto.getDoi() );
        narrativeTemplate.version( dto.getVersion() );
        narrativeTemplate.language( dto.getLanguage() );
        narrativeTemplate.accessRights( dto.getAccessRights() );
        narrativeTemplate.license( dto.getLicense() );
        narrativeTemplate.trl( dto.getTrl() );
        narrativeTemplate.description( dto.getDescription() );
        narrativeTemplate.geographicalScope( dto.getGeographicalScope() );
        narrativeTemplate.downloadUrl( dto.getDownloadUrl() );
        narrativeTemplate.publicationDate( dto.getPublicationDate() );
        // A null list is skipped instead of being passed as null, so the builder keeps its own
        // value for that field. A non-null list is copied, so later changes to the DTO's list do
        // not show up in the entity. The same pattern repeats for all nine string lists below.
        List<String> list = dto.getKeywords();
        if ( list != null ) {
            narrativeTemplate.keywords( new ArrayList<String>( list ) );
        }
        List<String> list1 = dto.getDisciplines();
        if ( list1 != null ) {
            narrativeTemplate.disciplines( new ArrayList<String>( list1 ) );
        }
        List<String> list2 = dto.getProducts();
        if ( list2 != null ) {
            narrativeTemplate.products( new ArrayList<String>( list2 ) );
        }
        List<String> list3 = dto.getEvidence();
        if ( list3 != null ) {
            narrativeTemplate.evidence( new ArrayList<String>( list3 ) );
        }
        List<String> list4 = dto.getFields();
        if ( list4 != null ) {
            narrativeTemplate.fields( new ArrayList<String>( list4 ) );
        }
        List<String> list5 = dto.getIntendedUse();
        if ( list5 != null ) {
            narrativeTemplate.intendedUse( new ArrayList<String>( list5 ) );
        }
        List<String> list6 = dto.getTargetAudience();
        if ( list6 != null ) {
            narrativeTemplate.targetAudience( new ArrayList<String>( list6 ) );
        }
        List<String> list7 = dto.getCareerStage();
        if ( list7 != null ) {
            narrativeTemplate.careerStage( new ArrayList<String>( list7 ) );
        }
        List<String> list8 = dto.getTemporalCoverage();
        if ( list8 != null ) {
            narrativeTemplate.temporalCoverage( new ArrayList<String>( list8 ) );
        }
        // Unlike the string lists, authors is always passed to the builder. toAuthors returns null
        // for a null list, so a DTO without authors sets authors to null explicitly.
        narrativeTemplate.authors( toAuthors( dto.getAuthors() ) );

        return narrativeTemplate.build();
    }

    /**
     * Builds a DTO from an entity, including the id, registeredAt and modifiedAt values that the
     * reverse conversion leaves out.
     */
    @Override
    public NarrativeTemplateDTO toNarrativeTemplateDTO(NarrativeTemplate entity) {
        if ( entity == null ) {
            return null;
        }

        NarrativeTemplateDTO narrativeTemplateDTO = new NarrativeTemplateDTO();

        // The id is turned into text only when present, e.g. an id of 42 becomes "42". A null id
        // leaves the DTO id unset instead of becoming the text "null", which String.valueOf gives
        // for a null object.
        if ( entity.getId() != null ) {
            narrativeTemplateDTO.setId( String.valueOf( entity.getId() ) );
        }
        narrativeTemplateDTO.setModelId( entity.getModelId() );
        narrativeTemplateDTO.setTitle( entity.getTitle() );
        narrativeTemplateDTO.setDoi( entity.getDoi() );
        narrativeTemplateDTO.setVersion( entity.getVersion() );
        // Each string list is copied when present; a null entity list leaves the matching DTO
        // field unset.
        List<String> list = entity.getKeywords();
        if ( list != null ) {
            narrativeTemplateDTO.setKeywords( new ArrayList<String>( list ) );
        }
        narrativeTemplateDTO.setLanguage( entity.getLanguage() );
        narrativeTemplateDTO.setAccessRights( entity.getAccessRights() );
        narrativeTemplateDTO.setLicense( entity.getLicense() );
        narrativeTemplateDTO.setTrl( entity.getTrl() );
        narrativeTemplateDTO.setDescription( entity.getDescription() );
        narrativeTemplateDTO.setPublicationDate( entity.getPublicationDate() );
        narrativeTemplateDTO.setRegisteredAt( entity.getRegisteredAt() );
        narrativeTemplateDTO.setModifiedAt( entity.getModifiedAt() );
        List<String> list1 = entity.getDisciplines();
        if ( list1 != null ) {
            narrativeTemplateDTO.setDisciplines( new ArrayList<String>( list1 ) );
        }
        List<String> list2 = entity.getProducts();
        if ( list2 != null ) {
            narrativeTemplateDTO.setProducts( new ArrayList<String>( list2 ) );
        }
        List<String> list3 = entity.getEvidence();
        if ( list3 != null ) {
            narrativeTemplateDTO.setEvidence( new ArrayList<String>( list3 ) );
        }
        List<String> list4 = entity.getFields();
        if ( list4 != null ) {
            narrativeTemplateDTO.setFields( new ArrayList<String>( list4 ) );
        }
        narrativeTemplateDTO.setGeographicalScope( entity.getGeographicalScope() );
        List<String> list5 = entity.getIntendedUse();
        if ( list5 != null ) {
            narrativeTemplateDTO.setIntendedUse( new ArrayList<String>( list5 ) );
        }
        List<String> list6 = entity.getTargetAudience();
        if ( list6 != null ) {
            narrativeTemplateDTO.setTargetAudience( new ArrayList<String>( list6 ) );
        }
        List<String> list7 = entity.getCareerStage();
        if ( list7 != null ) {
            narrativeTemplateDTO.setCareerStage( new ArrayList<String>( list7 ) );
        }
        List<String> list8 = entity.getTemporalCoverage();
        if ( list8 != null ) {
            narrativeTemplateDTO.setTemporalCoverage( new ArrayList<String>( list8 ) );
        }
        narrativeTemplateDTO.setDownloadUrl( entity.getDownloadUrl() );
        // toAuthorDTOs also converts each author's affiliations; a null author list gives a null
        // DTO author list.
        narrativeTemplateDTO.setAuthors( toAuthorDTOs( entity.getAuthors() ) );

        return narrativeTemplateDTO;
    }

    /**
     * Applies a partial update: any DTO property that is null leaves the entity's value unchanged.
     * The entity must be non-null whenever the DTO is non-null, because its setters are called
     * directly. Id, timestamps and authors are not read from the DTO here.
     */
    @Override
    public void updateNarrativeTemplateFromDto(NarrativeTemplateDTO dto, NarrativeTemplate entity) {
        if ( dto == null ) {
            return;
        }

        if ( dto.getModelId() != null ) {
            entity.setModelId( dto.getModelId() );
        }
        if ( dto.getTitle() != null ) {
            entity.setTitle( dto.getTitle() );
        }
        if ( dto.getDoi() != null ) {
            entity.setDoi( dto.getDoi() );
        }
        if ( dto.getVersion() != null ) {
            entity.setVersion( dto.getVersion() );
        }
        if ( dto.getLanguage() != null ) {
            entity.setLanguage( dto.getLanguage() );
        }
        if ( dto.getAccessRights() != null ) {
            entity.setAccessRights( dto.getAccessRights() );
        }
        if ( dto.getLicense() != null ) {
            entity.setLicense( dto.getLicense() );
        }
        if ( dto.getTrl() != null ) {
            entity.setTrl( dto.getTrl() );
        }
        if ( dto.getDescription() != null ) {
            entity.setDescription( dto.getDescription() );
        }
        if ( dto.getGeographicalScope() != null ) {
            entity.setGeographicalScope( dto.getGeographicalScope() );
        }
        if ( dto.getDownloadUrl() != null ) {
            entity.setDownloadUrl( dto.getDownloadUrl() );
        }
        if ( dto.getPublicationDate() != null ) {
            entity.setPublicationDate( dto.getPublicationDate() );
        }
        // An existing entity list is cleared and refilled in place rather than replaced, so the
        // entity keeps the same list object; when the entity has none yet, a copy of the DTO list
        // is set. A null DTO list leaves the entity list alone, while an empty one empties it. For
        // example, entity keywords [a, b] with DTO keywords [c] become [c]; with [] they become
        // []; with null they stay [a, b].
        if ( entity.getKeywords() != null ) {
            List<String> list = dto.getKeywords();
            if ( list != null ) {
                entity.getKeywords().clear();
                entity.getKeywords().addAll( list );
            }
        }
        else {
            List<String> list = dto.getKeywords();
            if ( list != null ) {
                entity.setKeywords( new ArrayList<String>( list ) );
            }
        }
        // Disciplines and each list after it follow the same clear-and-refill rule.
        if ( entity.getDisciplines() != null ) {
            List<String> list1 = dto.getDisciplines();
            if ( list1 != null ) {
                entity.getDisciplines().clear();
                entity.getDisciplines().addAll( list1 );
            }
        }
        else {
            List<String> list1 = dto.getDisciplines();
            if ( list1 != null ) {
                entity.setDisciplines( new ArrayList<String>( list1 ) );
            }
        }
        if ( entity.getProducts() != null ) {
            List<String> list2 = dto.getProducts();
            if ( list2 != null ) {
                entity.getProducts().clear();
                entity.getProducts().addAll( list2 );
            }
        }
        else {
            List<String> list2 = dto.getProducts();
            if ( list2 != null ) {
                entity.setProducts( new ArrayList<String>( list2 ) );
            }
        }
        if ( entity.getEvidence() != null ) {
            List<String> list3 = dto.getEvidence();
            if ( list3 != null ) {
                entity.getEvidence().clear();
                entity.getEvidence().addAll( list3 );
            }
        }
        else {
            List<String> list3 = dto.getEvidence();
            if ( list3 != null ) {
                entity.setEvidence( new ArrayList<String>( list3 ) );
            }
        }
        if ( entity.getFields() != null ) {
            List<String> list4 = dto.getFields();
            if ( list4 != null ) {
                entity.getFields().clear();
                entity.getFields().addAll( list4 );
            }
        }
        else {
            List<String> list4 = dto.getFields();
            if ( list4 != null ) {
                entity.setFields( new ArrayList<String>( list4 ) );
            }
        }
        if ( entity.getIntendedUse() != null ) {
            List<String> list5 = dto.getIntendedUse();
            if ( list5 != null ) {
                entity.getIntendedUse().clear();
                entity.getIntendedUse().addAll( list5 );
            }
        }
        else {
            List<String> list5 = dto.getIntendedUse();
            if ( list5 != null ) {
                entity.setIntendedUse( new ArrayList<String>( list5 ) );
            }
        }
        if ( entity.getTargetAudience() != null ) {
            List<String> list6 = dto.getTargetAudience();
            if ( list6 != null ) {
                entity.getTargetAudience().clear();
                entity.getTargetAudience().addAll( list6 );
            }
        }
        else {
            List<String> list6 = dto.getTargetAudience();
            if ( list6 != null ) {
                entity.setTargetAudience( new ArrayList<String>( list6 ) );
            }
        }
        if ( entity.getCareerStage() != null ) {
            List<String> list7 = dto.getCareerStage();
            if ( list7 != null ) {
                entity.getCareerStage().clear();
                entity.getCareerStage().addAll( list7 );
            }
        }
        else {
            List<String> list7 = dto.getCareerStage();
            if ( list7 != null ) {
                entity.setCareerStage( new ArrayList<String>( list7 ) );
            }
        }
        if ( entity.getTemporalCoverage() != null ) {
            List<String> list8 = dto.getTemporalCoverage();
            if ( list8 != null ) {
                entity.getTemporalCoverage().clear();
                entity.getTemporalCoverage().addAll( list8 );
            }
        }
        else {
            List<String> list8 = dto.getTemporalCoverage();
            if ( list8 != null ) {
                entity.setTemporalCoverage( new ArrayList<String>( list8 ) );
            }
        }
    }

    /**
     * The DTO's id field is copied into the entity's orcid property, so whatever id the author DTO
     * carries becomes the ORCID. A null affiliation list stays null through toAffiliations.
     */
    @Override
    public NarrativeTemplateAuthor toAuthor(NarrativeTemplateDTO.AuthorDTO dto) {
        if ( dto == null ) {
            return null;
        }

        NarrativeTemplateAuthor.NarrativeTemplateAuthorBuilder narrativeTemplateAuthor = NarrativeTemplateAuthor.builder();

        narrativeTemplateAuthor.orcid( dto.getId() );
        narrativeTemplateAuthor.name( dto.getName() );
        narrativeTemplateAuthor.affiliations( toAffiliations( dto.getAffiliations() ) );

        return narrativeTemplateAuthor.build();
    }

    /**
     * Mirror of toAuthor: orcid goes back into the DTO's id field, so a round trip through both
     * methods keeps the value in the same place.
     */
    @Override
    public NarrativeTemplateDTO.AuthorDTO toAuthorDTO(NarrativeTemplateAuthor entity) {
        if ( entity == null ) {
            return null;
        }

        NarrativeTemplateDTO.AuthorDTO authorDTO = new NarrativeTemplateDTO.AuthorDTO();

        authorDTO.setId( entity.getOrcid() );
        authorDTO.setName( entity.getName() );
        authorDTO.setAffiliations( toAffiliationDTOs( entity.getAffiliations() ) );

        return authorDTO;
    }

    /**
     * Copies affiliationId, affiliationName and department one-to-one; null properties are passed
     * through as null.
     */
    @Override
    public NarrativeTemplateAffiliation toAffiliation(NarrativeTemplateDTO.AffiliationDTO dto) {
        if ( dto == null ) {
            return null;
        }

        NarrativeTemplateAffiliation.NarrativeTemplateAffiliationBuilder narrativeTemplateAffiliation = NarrativeTemplateAffiliation.builder();

        narrativeTemplateAffiliation.affiliationId( dto.getAffiliationId() );
        narrativeTemplateAffiliation.affiliationName( dto.getAffiliationName() );
        narrativeTemplateAffiliation.department( dto.getDepartment() );

        return narrativeTemplateAffiliation.build();
    }

    /**
     * Reverse of toAffiliation, copying the same three properties unchanged.
     */
    @Override
    public NarrativeTemplateDTO.AffiliationDTO toAffiliationDTO(NarrativeTemplateAffiliation entity) {
        if ( entity == null ) {
            return null;
        }

        NarrativeTemplateDTO.AffiliationDTO affiliationDTO = new NarrativeTemplateDTO.AffiliationDTO();

        affiliationDTO.setAffiliationId( entity.getAffiliationId() );
        affiliationDTO.setAffiliationName( entity.getAffiliationName() );
        affiliationDTO.setDepartment( entity.getDepartment() );

        return affiliationDTO;
    }

    /**
     * Converts each element in input order into a new list presized to the input. A null element
     * becomes a null entry, because toAuthor returns null for it, so the result has the same size
     * as the input.
     */
    @Override
    public List<NarrativeTemplateAuthor> toAuthors(List<NarrativeTemplateDTO.AuthorDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<NarrativeTemplateAuthor> list = new ArrayList<NarrativeTemplateAuthor>( dtos.size() );
        for ( NarrativeTemplateDTO.AuthorDTO authorDTO : dtos ) {
            list.add( toAuthor( authorDTO ) );
        }

        return list;
    }

    /**
     * Same per-element rule as toAuthors, in the entity-to-DTO direction, with null elements kept
     * as null entries.
     */
    @Override
    public List<NarrativeTemplateDTO.AuthorDTO> toAuthorDTOs(List<NarrativeTemplateAuthor> entities) {
        if ( entities == null ) {
            return null;
        }

        List<NarrativeTemplateDTO.AuthorDTO> list = new ArrayList<NarrativeTemplateDTO.AuthorDTO>( entities.size() );
        for ( NarrativeTemplateAuthor narrativeTemplateAuthor : entities ) {
            list.add( toAuthorDTO( narrativeTemplateAuthor ) );
        }

        return list;
    }

    /**
     * Called from toAuthor for each author's affiliations; order and size are kept, and null
     * elements stay null.
     */
    @Override
    public List<NarrativeTemplateAffiliation> toAffiliations(List<NarrativeTemplateDTO.AffiliationDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<NarrativeTemplateAffiliation> list = new ArrayList<NarrativeTemplateAffiliation>( dtos.size() );
        for ( NarrativeTemplateDTO.AffiliationDTO affiliationDTO : dtos ) {
            list.add( toAffiliation( affiliationDTO ) );
        }

        return list;
    }

    /**
     * Called from toAuthorDTO; a null input list gives null instead of an empty list.
     */
    @Override
    public List<NarrativeTemplateDTO.AffiliationDTO> toAffiliationDTOs(List<NarrativeTemplateAffiliation> entities) {
        if ( entities == null ) {
            return null;
        }

        List<NarrativeTemplateDTO.AffiliationDTO> list = new ArrayList<NarrativeTemplateDTO.AffiliationDTO>( entities.size() );
        for ( NarrativeTemplateAffiliation narrativeTemplateAffiliation : entities ) {
            list.add( toAffiliationDTO( narrativeTemplateAffiliation ) );
        }

        return list;
    }
}
