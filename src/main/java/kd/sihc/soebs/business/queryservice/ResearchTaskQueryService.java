package kd.sihc.soebs.business.queryservice;

/**
 * Queries of the research tasks of reserve cadres.
 */
public class ResearchTaskQueryService {
}
