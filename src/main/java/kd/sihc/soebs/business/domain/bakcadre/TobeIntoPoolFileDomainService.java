package kd.sihc.soebs.business.domain.bakcadre;

/**
 * The candidates waiting to enter the reserve pool (soebs_tobeintopool).
 */
public class TobeIntoPoolFileDomainService {
}
