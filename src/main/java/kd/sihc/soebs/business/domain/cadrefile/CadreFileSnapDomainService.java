package kd.sihc.soebs.business.domain.cadrefile;

/**
 * Domain service of the cadre file snapshots (soebs_cadrefilesnap). The report helpers hold it; none of
 * its work is called from them yet.
 */
public class CadreFileSnapDomainService {
}
