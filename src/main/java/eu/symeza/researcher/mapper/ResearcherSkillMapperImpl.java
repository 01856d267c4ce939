/*
 * Converts researcher-skill entities to DTOs and back, handing the nested skill to SkillMapper on
 * the way out and each evidence item to SkillEvidenceMapper in both directions. Going out, the
 * owning researcher is reduced to its id and the evidence set becomes a list. Coming in, the
 * researcher and skill are rebuilt as objects that carry only an id, and the evidence list becomes
 * an insertion-ordered set. A null input at any level gives null, not an empty object.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.ResearcherSkillDTO;
import eu.symeza.researcher.dto.SkillDTO;
import eu.symeza.researcher.dto.SkillEvidenceDTO;
import eu.symeza.researcher.postgresql.ResearcherProfile;
import eu.symeza.researcher.postgresql.ResearcherSkill;
import eu.symeza.researcher.postgresql.Skill;
import eu.symeza.researcher.postgresql.SkillEvidence;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResearcherSkillMapperImpl implements ResearcherSkillMapper {

    @Autowired
    private SkillEvidenceMapper skillEvidenceMapper;
    @Autowired
    private SkillMapper skillMapper;

    @Override
    public ResearcherSkillDTO toDTO(ResearcherSkill researcherSkill) {
        if ( researcherSkill == null ) {
            return null;
        }

        ResearcherSkillDTO.ResearcherSkillDTOBuilder researcherSkillDTO = ResearcherSkillDTO.builder();

        // The researcher id comes from a null-safe walk, so a skill with no researcher yields a
        // DTO whose researcherId is null instead of throwing.
        researcherSkillDTO.researcherId( researcherSkillResearcherId( researcherSkill ) );
        researcherSkillDTO.id( researcherSkill.getId() );
        // The skill is mapped in full here, but toEntity keeps only its id, so a DTO sent back
        // loses the skill's other fields.
        researcherSkillDTO.skill( skillMapper.toDTO( researcherSkill.getSkill() ) );
        researcherSkillDTO.notes( researcherSkill.getNotes() );
        researcherSkillDTO.evidence( skillEvidenceSetToSkillEvidenceDTOList( researcherSkill.getEvidence() ) );

        return researcherSkillDTO.build();
    }

    @Override
    public ResearcherSkill toEntity(ResearcherSkillDTO researcherSkillDTO) {
        if ( researcherSkillDTO == null ) {
            return null;
        }

        ResearcherSkill.ResearcherSkillBuilder researcherSkill = ResearcherSkill.builder();

        // A profile object is always built here, even when researcherId is null, because the
        // helper only checks the DTO, which is already known to be non-null.
        researcherSkill.researcher( researcherSkillDTOToResearcherProfile( researcherSkillDTO ) );
        researcherSkill.id( researcherSkillDTO.getId() );
        // Only the skill id is copied, so the entity points to a skill by id and carries none of
        // the other fields from the DTO.
        researcherSkill.skill( skillDTOToSkill( researcherSkillDTO.getSkill() ) );
        researcherSkill.notes( researcherSkillDTO.getNotes() );
        researcherSkill.evidence( skillEvidenceDTOListToSkillEvidenceSet( researcherSkillDTO.getEvidence() ) );

        return researcherSkill.build();
    }

    /**
     * Returns null as soon as the skill, its researcher or the researcher's id is missing.
     */
    private Long researcherSkillResearcherId(ResearcherSkill researcherSkill) {
        if ( researcherSkill == null ) {
            return null;
        }
        ResearcherProfile researcher = researcherSkill.getResearcher();
        if ( researcher == null ) {
            return null;
        }
        Long id = researcher.getId();
        if ( id == null ) {
            return null;
        }
        return id;
    }

    protected List<SkillEvidenceDTO> skillEvidenceSetToSkillEvidenceDTOList(Set<SkillEvidence> set) {
        if ( set == null ) {
            return null;
        }

        // The list is sized to the set, and its order is whatever order the set iterates in.
        List<SkillEvidenceDTO> list = new ArrayList<SkillEvidenceDTO>( set.size() );
        for ( SkillEvidence skillEvidence : set ) {
            list.add( skillEvidenceMapper.toDTO( skillEvidence ) );
        }

        return list;
    }

    protected ResearcherProfile researcherSkillDTOToResearcherProfile(ResearcherSkillDTO researcherSkillDTO) {
        if ( researcherSkillDTO == null ) {
            return null;
        }

        ResearcherProfile.ResearcherProfileBuilder researcherProfile = ResearcherProfile.builder();

        researcherProfile.id( researcherSkillDTO.getResearcherId() );

        return researcherProfile.build();
    }

    protected Skill skillDTOToSkill(SkillDTO skillDTO) {
        if ( skillDTO == null ) {
            return null;
        }

        Skill.SkillBuilder skill = Skill.builder();

        skill.id( skillDTO.getId() );

        return skill.build();
    }

    protected Set<SkillEvidence> skillEvidenceDTOListToSkillEvidenceSet(List<SkillEvidenceDTO> list) {
        if ( list == null ) {
            return null;
        }

        // The capacity is size / 0.75 + 1, with a floor of 16, so the set need not grow while it
        // is filled: 20 items give 27 and 5 items give 16. Items that are equal as SkillEvidence
        // collapse into one entry, so the set can end up smaller than the list.
        Set<SkillEvidence> set = new LinkedHashSet<SkillEvidence>( Math.max( (int) ( list.size() / .75f ) + 1, 16 ) );
        for ( SkillEvidenceDTO skillEvidenceDTO : list ) {
            set.add( skillEvidenceMapper.toEntity( skillEvidenceDTO ) );
        }

        return set;
    }
}
