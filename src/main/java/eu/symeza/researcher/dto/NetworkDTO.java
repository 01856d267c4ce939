/*
 * Holds a status, a numeric progress, error messages and an untyped network payload; outside this
 * package, instances come from the Lombok builder.
 */
package eu.symeza.researcher.dto;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import net.minidev.json.annotate.JsonIgnore;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class NetworkDTO {

    String status;
    double progress;
    List<String> errors;

    @JsonIgnore
    Object networkJson;
}
