/*
 * Implements SkillEvidenceMapper with injected ActivityMapper and FundingMapper beans. toDTO
 * expands activity and funding through those mappers and reduces the parent researcher skill to
 * its id. toEntity uses the interface's default reference methods, so only the activity and
 * funding ids survive. Going from a DTO to an entity and back therefore drops any activity and
 * funding details that were sent in.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.SkillEvidenceDTO;
import eu.symeza.researcher.postgresql.ResearcherSkill;
import eu.symeza.researcher.postgresql.SkillEvidence;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SkillEvidenceMapperImpl implements SkillEvidenceMapper {

    @Autowired
    private ActivityMapper activityMapper;
    @Autowired
    private FundingMapper fundingMapper;

    @Override
    public SkillEvidenceDTO toDTO(SkillEvidence skillEvidence) {
        if ( skillEvidence == null ) {
            return null;
        }

        SkillEvidenceDTO.SkillEvidenceDTOBuilder skillEvidenceDTO = SkillEvidenceDTO.builder();

        // Null-safe, so evidence not yet attached to a researcher skill gives a null
        // researcherSkillId.
        skillEvidenceDTO.researcherSkillId( skillEvidenceResearcherSkillId( skillEvidence ) );
        skillEvidenceDTO.id( skillEvidence.getId() );
        skillEvidenceDTO.type( skillEvidence.getType() );
        skillEvidenceDTO.activity( activityMapper.toActivityDTO( skillEvidence.getActivity() ) );
        skillEvidenceDTO.funding( fundingMapper.toFundingDTO( skillEvidence.getFunding() ) );
        skillEvidenceDTO.description( skillEvidence.getDescription() );

        return skillEvidenceDTO.build();
    }

    @Override
    public SkillEvidence toEntity(SkillEvidenceDTO dto) {
        if ( dto == null ) {
            return null;
        }

        SkillEvidence.SkillEvidenceBuilder skillEvidence = SkillEvidence.builder();

        // A researcher skill holding only the id is always built, even when researcherSkillId is
        // null, because the helper only checks the DTO.
        skillEvidence.researcherSkill( skillEvidenceDTOToResearcherSkill( dto ) );
        // These calls go to the default methods in the interface, not to the injected mappers, so
        // a missing activity id results in no activity.
        skillEvidence.activity( activityRefById( dto.getActivity() ) );
        skillEvidence.funding( fundingRefById( dto.getFunding() ) );
        skillEvidence.id( dto.getId() );
        skillEvidence.type( dto.getType() );
        skillEvidence.description( dto.getDescription() );

        return skillEvidence.build();
    }

    /**
     * Returns null as soon as the evidence, its researcher skill or that skill's id is missing.
     */
    private Long skillEvidenceResearcherSkillId(SkillEvidence skillEvidence) {
        if ( skillEvidence == null ) {
            return null;
        }
        ResearcherSkill researcherSkill = skillEvidence.getResearcherSkill();
        if ( researcherSkill == null ) {
            return null;
        }
        Long id = researcherSkill.getId();
        if ( id == null ) {
            return null;
        }
        return id;
    }

    protected ResearcherSkill skillEvidenceDTOToResearcherSkill(SkillEvidenceDTO skillEvidenceDTO) {
        if ( skillEvidenceDTO == null ) {
            return null;
        }

        ResearcherSkill.ResearcherSkillBuilder researcherSkill = ResearcherSkill.builder();

        researcherSkill.id( skillEvidenceDTO.getResearcherSkillId() );

        return researcherSkill.build();
    }
}
