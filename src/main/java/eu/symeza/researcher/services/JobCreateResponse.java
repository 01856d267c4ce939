package eu.symeza.researcher.services;

import lombok.Data;

/**
 * The network jobs service's answer to a started job.
 */
@Data
public class JobCreateResponse {
    /**
     * The id the jobs service assigned to the started job.
     */
    private String jobId;
}
