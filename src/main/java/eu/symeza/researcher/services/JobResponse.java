package eu.symeza.researcher.services;

import java.util.List;

import lombok.Data;

/**
 * The network jobs service's progress of a job.
 */
@Data
public class JobResponse {
    String status;
    double progress;
    List<String> errors;
}
