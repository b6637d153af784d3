package kd.sihc.soebs.business.queryservice;

/**
 * Queries of the researchers who survey reserve cadres.
 */
public class ResearcherQueryService {
}
