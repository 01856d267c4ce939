/*
 * Talks synchronously to a network-building service. createNetwork starts a job for an ORCID and
 * returns its job id, and getNetwork later returns either the finished network JSON or the job's
 * progress. Both methods call block on their WebClient requests, so they hold the calling thread
 * until the service replies.
 */
package eu.symeza.researcher.services;

import eu.symeza.researcher.dto.NetworkDTO;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatusCode;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientResponseException;

import reactor.core.publisher.Mono;

@Service
public class NetworkService {
    private static final Logger log = LogManager.getLogger(NetworkService.class);
    @Autowired
    @Qualifier("networkClient")
    private WebClient networkClient;

    /**
     * Tries the result endpoint first, addressed by orcid. Only when that reply has no body, or
     * its text is empty, is the progress endpoint asked, using jobId. An error status from either
     * call is thrown from block as a WebClientResponseException, so a failed result lookup does
     * not fall back to the progress endpoint.
     */
    public NetworkDTO getNetwork(String jobId, String orcid){
        NetworkDTO networkDTO = null;

        Object json = networkClient.get()
                    .uri(uriBuilder -> uriBuilder
                        .path("/process/result/network/{id}")
                        .build(orcid))
                    .retrieve()
                    .onStatus(HttpStatusCode::isError, clientResponse ->
                    clientResponse.bodyToMono(String.class)
                            .defaultIfEmpty("")
                            .flatMap(errorMessage -> Mono.error(
                                    new WebClientResponseException(
                                            clientResponse.statusCode().value(),
                                            "Error from Network Service",
                                            clientResponse.headers().asHttpHeaders(),
                                            errorMessage.getBytes(),
                                            null
                                    )
                            ))
                    )
                .bodyToMono(Object.class)
                .block();


        // An empty JSON object or array still prints as {} or [], so only a missing body or an
        // empty string reaches the progress branch. Any other body is returned as FINISHED with
        // progress 1.0.
        if(json != null && !json.toString().isEmpty()){
            networkDTO = NetworkDTO.builder()
                .status("FINISHED")
                .progress(1.0)
                .errors(null)
                .networkJson(json)
                .build();
        }
        else{
            JobResponse jobResponse = networkClient.get()
                    .uri(uriBuilder -> uriBuilder
                        .path("/process/progress/{jobId}")
                        .build(jobId))
                    .retrieve()
                    .onStatus(HttpStatusCode::isError, clientResponse ->
                    clientResponse.bodyToMono(String.class)
                            .defaultIfEmpty("")
                            .flatMap(errorMessage -> Mono.error(
                                    new WebClientResponseException(
                                            clientResponse.statusCode().value(),
                                            "Error from Network Service",
                                            clientResponse.headers().asHttpHeaders(),
                                            errorMessage.getBytes(),
                                            null
                                    )
                            ))
                )
                .bodyToMono(JobResponse.class)
                .block();

            // The job's status, progress and errors are copied as reported, and the network is
            // left null until the result endpoint returns one.
            networkDTO = NetworkDTO.builder()
                .status(jobResponse.status)
                .progress(jobResponse.progress)
                .errors(jobResponse.errors)
                .networkJson(null)
                .build();
        }

        return networkDTO;
    }

    /**
     * Starts a job whose parameters map holds only the orcid, and Map.of rejects a null orcid with
     * a NullPointerException before any request is made. There is no onStatus hook here, so a 4xx
     * or 5xx reply raises WebClient's default WebClientResponseException from block. The returned
     * job id is what getNetwork later needs for progress polling.
     */
    public String createNetwork(String orcid){
        NetworkServiceHelper requestBody = new NetworkServiceHelper();
        requestBody.setParameters(Map.of("orcid", orcid));

        log.info("Creating Network Service");
        JobCreateResponse jobResponse = networkClient.post()
                .uri("/process/start")
                .bodyValue(requestBody)
                .retrieve()
                .bodyToMono(JobCreateResponse.class)
                .doOnNext(response -> System.out.println("Response: " + response))
                .block();

        log.info("After block... Network Service");

        return jobResponse.getJobId();
    }
}
