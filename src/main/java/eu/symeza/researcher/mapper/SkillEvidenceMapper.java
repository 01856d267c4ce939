/*
 * Declares the MapStruct mapping between skill evidence and its DTO, using ActivityMapper and
 * FundingMapper. Going out, the parent researcher skill is reduced to its id. Coming in, that id
 * is expanded into a researcher skill holding only the id. Activity and funding are cut down to
 * id-only references by the two named methods below.
 */
package eu.symeza.researcher.mapper;

import eu.symeza.researcher.dto.ActivityDTO;
import eu.symeza.researcher.dto.FundingDTO;
import eu.symeza.researcher.dto.SkillEvidenceDTO;
import eu.symeza.researcher.postgresql.Activity;
import eu.symeza.researcher.postgresql.Funding;
import eu.symeza.researcher.postgresql.SkillEvidence;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

@Mapper(
        componentModel = "spring",
        uses = {
                ActivityMapper.class,
                FundingMapper.class
        })
public interface SkillEvidenceMapper {

    @Mapping(source = "researcherSkill.id", target = "researcherSkillId")
    SkillEvidenceDTO toDTO(SkillEvidence skillEvidence);

    @Mappings({
            @Mapping(source = "researcherSkillId", target = "researcherSkill.id"),
            @Mapping(target = "activity", source = "activity", qualifiedByName = "activityRefById"),
            @Mapping(target = "funding", source = "funding", qualifiedByName = "fundingRefById")
    })
    SkillEvidence toEntity(SkillEvidenceDTO dto);

    // Returns null when the DTO or its id is missing, so evidence without a saved activity gets no
    // activity at all instead of a new one with no id; fundingRefById follows the same rule.
    @Named("activityRefById")
    default Activity activityRefById(ActivityDTO dto) {
        if (dto == null || dto.getId() == null) {
            return null;
        }
        Activity a = new Activity();
        a.setId(dto.getId());
        return a;
    }

    @Named("fundingRefById")
    default Funding fundingRefById(FundingDTO dto) {
        if (dto == null || dto.getId() == null) {
            return null;
        }
        Funding f = new Funding();
        f.setId(dto.getId());
        return f;
    }
}
