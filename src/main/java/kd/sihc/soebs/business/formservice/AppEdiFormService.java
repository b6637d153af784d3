package kd.sihc.soebs.business.formservice;

/**
 * Form service of the appointment/removal approval form. The approval-form preview holds it; none of
 * its work is called from there.
 */
public class AppEdiFormService {
}
