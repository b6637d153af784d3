package kd.sihc.soebs.business.domain.bakcadre;

/**
 * The researchers who survey reserve cadres.
 */
public class ResearcherDomainService {
}
