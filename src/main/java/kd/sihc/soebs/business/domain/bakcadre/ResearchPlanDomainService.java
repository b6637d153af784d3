package kd.sihc.soebs.business.domain.bakcadre;

/**
 * The research plans of reserve cadres (soebs_researchplan).
 */
public class ResearchPlanDomainService {
}
